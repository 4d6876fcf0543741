// Stand-in for Minecraft's net.minecraft.world.level.block.AnvilBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Extends plain Block here, whereas Minecraft's anvil is a falling block.
 */
public class AnvilBlock extends Block {
    public AnvilBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** use: on the server, the anvil's menu ("container.repair") opens for the player, working on this block */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // No use statistic is awarded here, unlike Minecraft's anvil, which also counts the use
        // for the player.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_5893_(new MenuProvider() {
                public Component m_5446_() { return Component.m_237115_("container.repair"); }

                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player p) { return new AnvilMenu(id, inventory, ContainerLevelAccess.m_39289_(level, pos)); }
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
