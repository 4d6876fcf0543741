// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: the server side of a player's clicks.
package net.minecraft.server.level;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.utils.value.IntValue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private boolean isDestroyingBlock;
    private BlockPos destroyPos = BlockPos.f_121853_;
    private long destroyProgressStart;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** useItem: Architectury's RIGHT_CLICK_ITEM may take the click; otherwise the item is used. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        CompoundEventResult<ItemStack> event = InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(player, hand);
        if (event.interruptsFurtherEvaluation()) return event.isTrue() ? InteractionResult.SUCCESS : event.isFalse() ? InteractionResult.FAIL : InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack || result.m_19095_().m_41619_()) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /**
     * useItemOn: Architectury's RIGHT_CLICK_BLOCK may take the click; otherwise the block is used,
     * then the item on the block.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        // The face is always UP here, whatever side the hit names, unlike the game, which gives
        // the hit's own face to the event and to the item's use.
        EventResult event = InteractionEvent.RIGHT_CLICK_BLOCK.invoker().click(player, hand, pos, Direction.UP);
        if (event.interruptsFurtherEvaluation()) return event.isFalse() ? InteractionResult.FAIL : InteractionResult.SUCCESS;
        BlockState state = player.m_9236_().m_8055_(pos);
        if (!(player.m_6144_() && !player.m_21205_().m_41619_())) {
            InteractionResult used = state.m_60664_(player.m_9236_(), player, hand, hit);
            if (used.m_19077_()) return used;
        }
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(player.m_9236_(), player, hand, pos, Direction.UP));
    }

    /**
     * startDestroyBlock (the START_DESTROY_BLOCK action): Architectury's LEFT_CLICK_BLOCK may take the
     * click; a creative player's click breaks the block, as does one whose tick of digging takes the
     * whole block; otherwise the player starts digging it.
     */
    public boolean startDestroyBlock(BlockPos pos) {
        if (InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(player, InteractionHand.MAIN_HAND, pos, Direction.UP).interruptsFurtherEvaluation()) return false;
        BlockState state = player.m_9236_().m_8055_(pos);
        if (state.m_60795_()) return false; // the game's client cannot aim at air
        if (player.m_7500_() || state.m_60625_(player, player.m_9236_(), pos) >= 1.0F) return destroyBlock(pos);
        isDestroyingBlock = true;
        destroyPos = pos.m_7949_();
        destroyProgressStart = player.m_9236_().m_46467_();
        return true;
    }

    /**
     * stopDestroyBlock (the STOP_DESTROY_BLOCK action, sent when the client's digging is done): the
     * block breaks when the ticks since the start, one more counted, dig at least 0.7 of it.
     */
    public boolean stopDestroyBlock(BlockPos pos) {
        if (!isDestroyingBlock || !pos.equals(destroyPos)) return false;
        isDestroyingBlock = false;
        BlockState state = player.m_9236_().m_8055_(pos);
        long ticks = player.m_9236_().m_46467_() - destroyProgressStart;
        return !state.m_60795_() && state.m_60625_(player, player.m_9236_(), pos) * (ticks + 1) >= 0.7F && destroyBlock(pos);
    }

    /**
     * destroyBlock: Architectury's BREAK may refuse it; otherwise the held item mines the block (its
     * wear) and the block is removed (the stand-in rolls no block drops).
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.m_9236_().m_8055_(pos);
        int[] xp = {0};
        IntValue value = new IntValue() {
            public int getAsInt() { return xp[0]; }

            public void accept(int v) { xp[0] = v; }
        };
        if (BlockEvent.BREAK.invoker().breakBlock(player.m_9236_(), pos, state, player, value).isFalse()) return false;
        // The held item takes its wear even for a creative player here, unlike the game, which
        // skips the tool's mining and the drops in creative.
        player.m_21205_().m_41720_().m_6813_(player.m_21205_(), player.m_9236_(), state, pos, player);
        return player.m_9236_().m_7471_(pos, false);
    }
}
