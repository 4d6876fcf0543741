// Stand-in for Minecraft's net.minecraft.world.level.BaseSpawner.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class BaseSpawner {
    @Nullable
    private EntityType<?> entityType;

    /** setEntityId */
    public void m_253197_(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) { this.entityType = type; }

    /** The entity type this spawner makes. */
    @Nullable
    public EntityType<?> entityType() { return entityType; }
}
