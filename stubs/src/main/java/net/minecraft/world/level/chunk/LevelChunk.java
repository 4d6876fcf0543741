// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/**
 * Holds no blocks, unlike Minecraft's.
 */
public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int x, int z) { super(level, x, z); }
}
