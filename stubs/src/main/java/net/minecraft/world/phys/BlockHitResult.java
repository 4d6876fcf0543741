// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final HitResult.Type type;
    private final BlockPos pos;

    /**
     * Here the caller passes the hit type in, while Minecraft's BlockHitResult works out BLOCK or
     * MISS itself.
     */
    public BlockHitResult(Vec3 location, HitResult.Type type, BlockPos pos) {
        super(location);
        this.type = type;
        this.pos = pos;
    }

    /** getBlockPos */
    public BlockPos m_82425_() { return pos; }

    public HitResult.Type m_6662_() { return type; }
}
