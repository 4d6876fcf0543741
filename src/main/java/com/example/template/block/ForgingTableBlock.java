package com.example.template.block;

import com.example.template.block.entity.ForgingTableBlockEntity;

import dev.architectury.registry.menu.MenuRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The forging table block. Its block entity holds the four slots; using the block opens the
 * forging menu, and breaking or replacing it spills the slots into the world.
 */
public class ForgingTableBlock extends BaseEntityBlock {

    public ForgingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Each placed table gets its own block entity, which owns the four slots.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ForgingTableBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default; the table uses its block model.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu is opened on the server only; on the client this call just returns its result.
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            // The extended menu sends the block position (saveExtraData), which the client-side
            // ForgingTableMenu reads back to find this block entity.
            if (be instanceof ForgingTableBlockEntity table && player instanceof ServerPlayer serverPlayer) {
                MenuRegistry.openExtendedMenu(serverPlayer, table);
            }
        }
        // Returned whether or not a menu opened, for example when the block entity is missing.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * super removes the block entity when the block changes, so the contents are dropped before
     * calling it.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to another block drops the contents; a state change of this block keeps
        // them.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ForgingTableBlockEntity table) {
                table.drops();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
