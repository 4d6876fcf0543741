// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * getChunk builds a new chunk on every call and ignores status and load.
 */
public class ChunkSource {
    private final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** getChunk(x, z, status, load) */
    @Nullable
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) { return new LevelChunk(level, x, z); }
}
