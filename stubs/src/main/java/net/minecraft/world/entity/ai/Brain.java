// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import org.jetbrains.annotations.Nullable;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    /** setMemoryWithExpiry */
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttl) {
        memories.put(type, value);
        expiries.put(type, ttl);
    }

    /** setMemory */
    public <U> void m_21879_(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) m_21936_(type);
        else memories.put(type, value);
    }

    /** eraseMemory */
    public <U> void m_21936_(MemoryModuleType<U> type) {
        memories.remove(type);
        expiries.remove(type);
    }

    /** getMemory */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }

    /** hasMemoryValue */
    public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }
}
