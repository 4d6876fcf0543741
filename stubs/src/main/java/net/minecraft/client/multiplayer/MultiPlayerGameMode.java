// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the client side of the player's clicks, which then reach the server.
package net.minecraft.client.multiplayer;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.events.common.InteractionEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private BlockPos destroyBlockPos = BlockPos.f_121853_;
    private float destroyProgress;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * useItem: the client fires RIGHT_CLICK_ITEM and uses the item on its side, and the use reaches
     * the server either way, as the game's use-item packet does.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        // No spectator check; Minecraft returns PASS for spectators first.
        if (!player.m_36335_().m_41519_(stack.m_41720_())) {
            CompoundEventResult<ItemStack> event = InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand);
            result = event.interruptsFurtherEvaluation() ? (event.isTrue() ? InteractionResult.SUCCESS : InteractionResult.FAIL)
                    : stack.m_41682_(player.m_9236_(), player, hand).m_19089_();
        }
        ServerPlayer server = minecraft.serverPlayer();
        if (server != null) server.f_8941_.useItem(hand);
        return result;
    }

    /** useItemOn: the click on a block, client side first (RIGHT_CLICK_BLOCK), then the server's. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockPos pos) {
        // The face is always UP, where Minecraft passes the clicked face.
        InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, hand, pos, Direction.UP);
        ServerPlayer server = minecraft.serverPlayer();
        return server == null ? InteractionResult.PASS
                : server.f_8941_.useItemOn(hand, new BlockHitResult(Vec3.m_82512_(pos), HitResult.Type.BLOCK, pos));
    }

    /**
     * startDestroyBlock: the left click on a block, client side first (LEFT_CLICK_BLOCK), then the
     * server's, which breaks it when it goes at once; otherwise the client starts digging it.
     */
    public boolean startDestroyBlock(BlockPos pos) {
        InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(minecraft.f_91074_, InteractionHand.MAIN_HAND, pos, Direction.UP);
        ServerPlayer server = minecraft.serverPlayer();
        if (server == null) return false;
        BlockState state = minecraft.f_91073_.m_8055_(pos);
        boolean atOnce = minecraft.f_91074_.m_7500_() || !state.m_60795_() && state.m_60625_(minecraft.f_91074_, minecraft.f_91073_, pos) >= 1.0F;
        isDestroying = !atOnce && !state.m_60795_();
        destroyBlockPos = pos;
        destroyProgress = 0.0F;
        return server.f_8941_.startDestroyBlock(pos);
    }

    /**
     * continueDestroyBlock: one client tick of holding the attack key on that block (another block
     * starts over); when the digging adds up to the whole block the server is told to break it.
     */
    public boolean continueDestroyBlock(BlockPos pos) {
        // No five-tick delay between breaks, unlike Minecraft.
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos);
        BlockState state = minecraft.f_91073_.m_8055_(pos);
        if (state.m_60795_()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.m_60625_(minecraft.f_91074_, minecraft.f_91073_, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            destroyProgress = 0.0F;
            ServerPlayer server = minecraft.serverPlayer();
            if (server != null) server.f_8941_.stopDestroyBlock(pos);
        }
        return true;
    }
}
