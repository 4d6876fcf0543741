// Stand-in for Minecraft's net.minecraft.world.level.BaseSpawner.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class BaseSpawner {
    /** setEntityId: block entities do not tick in the stand-in, so a spawner spawns nothing and keeps no type */
    public void m_253197_(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {}
}
