package com.example.template.item;

import com.example.template.TestGame;

import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What the item tests share: filling a player's hands and right-clicking as the client does. */
final class Hands {
    private Hands() {}

    static ItemStack stack(RegistrySupplier<Item> item, int count) {
        return new ItemStack(item.get(), count);
    }

    /** Puts these stacks in the player's hands (the main hand is hotbar slot 0). */
    static void hold(ServerPlayer player, ItemStack main, ItemStack off) {
        player.m_21008_(InteractionHand.MAIN_HAND, main);
        player.m_21008_(InteractionHand.OFF_HAND, off);
    }

    /** The client's right click, after the client has seen the hands; then the stones' 4-tick cooldown runs out. */
    static void rightClick(MinecraftServer server) {
        // One tick first so the client sees the new hands before it clicks.
        TestGame.tick(server, 1);
        Minecraft.m_91087_().m_91277_();
        // 5 ticks outlast the 4-tick cooldown, so a following rightClick is not swallowed.
        TestGame.tick(server, 5);
    }

    /** How many of that item the player carries. */
    static int count(ServerPlayer player, RegistrySupplier<Item> item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // Sums counts across every slot holding the item, not just the first match.
            if (stack.m_150930_(item.get())) n += stack.m_41613_();
        }
        return n;
    }

    /** The latest line the player was shown. */
    static String lastMessage(ServerPlayer player) {
        // With no message shown yet, index -1 fails.
        return player.messages().get(player.messages().size() - 1).getString();
    }
}
