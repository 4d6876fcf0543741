// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    /** setMemoryWithExpiry */
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttl) {
        // Keeps any memory, never expiring it; the game's Brain ignores unregistered types.
        memories.put(type, value);
        expiries.put(type, ttl);
    }

    /** eraseMemory */
    public <U> void m_21936_(MemoryModuleType<U> type) {
        memories.remove(type);
        expiries.remove(type);
    }
}
