// Stand-in for Architectury API's dev.architectury.event.events.common.InteractionEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface InteractionEvent {
    Event<InteractionEvent.LeftClickBlock> LEFT_CLICK_BLOCK = EventFactory.createLoop();
    Event<InteractionEvent.RightClickBlock> RIGHT_CLICK_BLOCK = EventFactory.createLoop();
    Event<InteractionEvent.RightClickItem> RIGHT_CLICK_ITEM = EventFactory.createLoop();

    interface RightClickBlock {
        EventResult click(Player player, InteractionHand hand, BlockPos pos, Direction face);
    }

    interface LeftClickBlock {
        EventResult click(Player player, InteractionHand hand, BlockPos pos, Direction face);
    }

    interface RightClickItem {
        CompoundEventResult<ItemStack> click(Player player, InteractionHand hand);
    }
}
