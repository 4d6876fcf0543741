package com.example.template.network;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.config.ModConfig;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * An empty request from the client (LootBoxItem use) to open one loot box from the player's hand.
 */
public class OpenLootBoxPacket {

    /**
     * The packet carries no payload: the server looks for the box in the main hand, then the off
     * hand, the order in which the client tries the hands.
     */
    public static void encode(OpenLootBoxPacket pkt, FriendlyByteBuf buf) {}

    public static OpenLootBoxPacket decode(FriendlyByteBuf buf) {
        return new OpenLootBoxPacket();
    }

    public static void apply(OpenLootBoxPacket pkt, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            if (!(context.get().getPlayer() instanceof ServerPlayer player)) return;
            // Main hand first: with a box in each hand, only the main-hand one is opened.
            ItemStack box = player.m_21205_();
            if (!box.m_150930_(ModItems.LOOT_BOX.get())) {
                box = player.m_21206_();
                if (!box.m_150930_(ModItems.LOOT_BOX.get())) return;
            }
            // Consumed unless in creative, like the mod's other used-up items.
            if (!player.m_150110_().f_35937_) box.m_41774_(1);

            // The dungeon chests' rich loot roll, at the highest dungeon tier
            ItemStack reward = CommonClass.rollRichVanillaLoot(ModConfig.DUNGEON_MAX_TIER, player.m_9236_().f_46441_);
            // Copied first: adding to the inventory shrinks the stack it is given.
            ItemStack shown = reward.m_41777_();
            // Whatever does not fit in the inventory is dropped at the player.
            if (!player.m_150109_().m_36054_(reward)) {
                player.m_36176_(reward, false);
            }
            // The message uses the copy, so it shows the full count even when part was dropped.
            NetworkHandler.sendToPlayer(new LootBoxResultPacket(shown), player);
        });
    }
}
