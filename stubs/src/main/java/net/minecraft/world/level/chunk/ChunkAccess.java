// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/**
 * Holds only the level and coordinates and no blocks, unlike Minecraft's chunks.
 */
public class ChunkAccess {
    private final Level level;
    private final int x;
    private final int z;

    public ChunkAccess(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }
}
