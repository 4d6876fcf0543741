package com.example.template.item;

import com.example.template.network.NetworkHandler;
import com.example.template.network.OpenLootBoxPacket;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 传说宝箱 (legendary_loot_box). Using it asks the server to open one: the server takes the box
 * from the hand, rolls the reward and reports it back (OpenLootBoxPacket, LootBoxResultPacket).
 */
public class LootBoxItem extends Item {

    public LootBoxItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The stack is not shrunk here; the server removes the box when it handles
        // OpenLootBoxPacket.
        ItemStack stack = player.m_21120_(hand);
        // Only the client sends the request; the server side of this call does nothing.
        if (level.f_46443_) {
            // The packet carries no slot or hand, so the server has to find the box in the
            // player's hand.
            NetworkHandler.sendToServer(new OpenLootBoxPacket());
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
