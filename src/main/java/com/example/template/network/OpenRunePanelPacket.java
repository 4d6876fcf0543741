/*
 * Carries an empty request that makes the server open the rune panel menu for the sender. When it
 * arrives, the handler queues work that builds a menu provider with a fixed title and a menu from
 * RUNE_PANEL_MENU. Non-server players are ignored.
 */
package com.example.template.network;

import com.example.template.ModMenuTypes;

import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.menu.MenuRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class OpenRunePanelPacket {

    /**
     * The packet has no fields, so encoding writes nothing and decoding just returns a fresh
     * instance.
     */
    public static void encode(OpenRunePanelPacket pkt, FriendlyByteBuf buf) {}

    public static OpenRunePanelPacket decode(FriendlyByteBuf buf) {
        return new OpenRunePanelPacket();
    }

    public static void apply(OpenRunePanelPacket pkt, Supplier<NetworkManager.PacketContext> context) {
        // The body is queued through the packet context instead of running on the network thread.
        context.get().queue(() -> {
            Player player = context.get().getPlayer();
            // If the sender is not a ServerPlayer, nothing happens.
            if (player instanceof ServerPlayer sp) {
                MenuRegistry.openMenu(sp, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237113_("符文玉板栏");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
                        // The menu is created from the registered RUNE_PANEL_MENU type with the
                        // window id and inventory supplied by the menu system.
                        return ModMenuTypes.RUNE_PANEL_MENU.get().m_39985_(id, inventory);
                    }
                });
            }
        });
    }
}
