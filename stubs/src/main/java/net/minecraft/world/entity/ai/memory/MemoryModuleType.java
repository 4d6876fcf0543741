// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unregistered here; Minecraft registers each under a name.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_148194_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Unit> f_217786_ = new MemoryModuleType<>();
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
    public static final MemoryModuleType<DamageSource> f_26381_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_26382_ = new MemoryModuleType<>();
}
