// Stand-in plumbing (no host class): how a level's untouched blocks look, the layers of a flat generator.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** How a level's untouched blocks look: flat layers up from the bottom, as a flat or void generator makes them; whether its dimension type has sky light. */
public record LevelGenerator(int minY, int height, int seaLevel, List<BlockState> layers, Holder<Biome> biome, boolean skyLight) {
    /** The block at a place nobody has changed. */
    public BlockState stateAt(BlockPos pos) {
        int i = pos.m_123342_() - minY;
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.f_50016_.m_49966_();
    }
}
