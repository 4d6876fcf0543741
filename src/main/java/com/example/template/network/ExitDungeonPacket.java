package com.example.template.network;

import com.example.template.CommonClass;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * An empty request from the client (L pressed twice in the dungeon) to leave the dungeon.
 */
public class ExitDungeonPacket {

    /**
     * Nothing is written: the request carries no data.
     */
    public static void encode(ExitDungeonPacket pkt, FriendlyByteBuf buf) {}

    public static ExitDungeonPacket decode(FriendlyByteBuf buf) {
        return new ExitDungeonPacket();
    }

    public static void apply(ExitDungeonPacket pkt, Supplier<NetworkManager.PacketContext> context) {
        // Queued so the teleport runs on the server thread.
        context.get().queue(() -> {
            // The same condition the client checks before sending: the player is in the dungeon.
            if (context.get().getPlayer() instanceof ServerPlayer player
                    && player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                // A request sent from any other dimension does nothing.
                CommonClass.returnFromDungeon(player);
            }
        });
    }
}
