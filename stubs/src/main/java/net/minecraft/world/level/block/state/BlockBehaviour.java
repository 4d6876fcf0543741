// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;

    protected BlockBehaviour(BlockBehaviour.Properties properties) { this.f_60439_ = properties; }

    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** onRemove: a block entity goes away with its block */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    /** Stand-in for Minecraft's BlockBehaviour.Properties. */
    public static class Properties {
        float destroyTime;
        boolean air;
        boolean solid = true;
        boolean replaceable;
        int lightEmission;
        FluidState fluid = FluidState.EMPTY;

        /** of */
        public static BlockBehaviour.Properties m_284310_() { return new BlockBehaviour.Properties(); }

        /** strength */
        public BlockBehaviour.Properties m_60978_(float strength) {
            // Sets only the hardness, where Minecraft's strength also sets the explosion
            // resistance to the same value.
            this.destroyTime = strength;
            return this;
        }

        /** air */
        public BlockBehaviour.Properties m_280627_() {
            // Minecraft's air only marks the block as air and leaves collision and replacing to
            // their own calls, whereas here it also makes the block non-solid and replaceable.
            this.air = true;
            this.solid = false;
            this.replaceable = true;
            return this;
        }

        /** noCollission */
        public BlockBehaviour.Properties m_60910_() {
            this.solid = false;
            return this;
        }

        /** replaceable */
        public BlockBehaviour.Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        /** lightLevel, one value for the block */
        public BlockBehaviour.Properties light(int level) {
            this.lightEmission = level;
            return this;
        }

        /** liquid: a source block of that fluid */
        public BlockBehaviour.Properties fluid(FluidState fluid) {
            this.fluid = fluid;
            this.solid = false;
            this.replaceable = true;
            return this;
        }
    }
}
