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

    /** startDestroyBlock: the left click on a block, which Architectury's LEFT_CLICK_BLOCK may take. */
    public boolean startDestroyBlock(BlockPos pos) {
        return !InteractionEvent.LEFT_CLICK_BLOCK.invoker().click(player, InteractionHand.MAIN_HAND, pos, Direction.UP).isFalse();
    }

    /** destroyBlock: Architectury's BREAK may refuse it; otherwise the block is removed. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.m_9236_().m_8055_(pos);
        int[] xp = {0};
        IntValue value = new IntValue() {
            public int getAsInt() { return xp[0]; }

            public void accept(int v) { xp[0] = v; }
        };
        if (BlockEvent.BREAK.invoker().breakBlock(player.m_9236_(), pos, state, player, value).isFalse()) return false;
        return player.m_9236_().m_7471_(pos, false);
    }
}
