// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * This holds only its block and no property values, unlike Minecraft's block states.
 */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block m_60734_() { return block; }

    /** is(Block) */
    public boolean m_60713_(Block other) { return block == other; }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) { return TagManager.contains(tag, block); }

    /** isAir */
    public boolean m_60795_() { return block.f_60439_.air; }

    /** isSolid */
    public boolean m_280296_() { return block.f_60439_.solid; }

    /** canBeReplaced */
    public boolean m_247087_() { return block.f_60439_.replaceable; }

    /** getFluidState */
    public FluidState m_60819_() { return block.f_60439_.fluid; }

    /** getLightEmission */
    public int m_60791_() { return block.f_60439_.lightEmission; }

    /** getDestroySpeed */
    public float m_60800_(Level level, BlockPos pos) { return block.f_60439_.destroyTime; }

    /**
     * getDestroyProgress: the part of the block one tick of digging takes, the player's destroy
     * speed over the hardness over 30 (the stand-in's blocks need no special tool); an unbreakable
     * block (hardness -1) takes none.
     */
    public float m_60625_(Player player, Level level, BlockPos pos) {
        float hardness = m_60800_(level, pos);
        return hardness == -1.0F ? 0.0F : player.m_36281_(this) / hardness / 30.0F;
    }

    /** hasBlockEntity */
    public boolean m_155947_() { return block instanceof EntityBlock; }

    /** use */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** onRemove */
    public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moving) {
        block.m_6810_(this, level, pos, newState, moving);
    }

    public String toString() { return block.toString(); }
}
