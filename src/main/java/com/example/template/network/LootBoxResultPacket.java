package com.example.template.network;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Server to client: what came out of an opened loot box, shown to the player in chat.
 */
public class LootBoxResultPacket {
    private final ItemStack stack;

    public LootBoxResultPacket(ItemStack stack) { this.stack = stack; }

    /**
     * Sends the whole stack, with item, count and tag, so the chat line can show its name.
     */
    public static void encode(LootBoxResultPacket packet, FriendlyByteBuf buf) { buf.m_130055_(packet.stack); }
    public static LootBoxResultPacket decode(FriendlyByteBuf buf) { return new LootBoxResultPacket(buf.m_130267_()); }

    public static void apply(LootBoxResultPacket packet, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            // On the client the context's player is the local player.
            Player player = context.get().getPlayer();
            // The local player can be null while no world is loaded. The message is then dropped.
            if (player != null) {
                // The line is gold: the stack's name followed by its count, e.g. "获得: <name> x3".
                player.m_5661_(Component.m_237113_("§6获得: ")
                        .m_7220_(packet.stack.m_41786_())
                        .m_130946_(" x" + packet.stack.m_41613_()), false);
            }
        });
    }
}
