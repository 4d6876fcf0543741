package com.example.template.network;

import com.example.template.talent.TalentEventHandler;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Client to server, no payload: the Ctrl + right-click fireball of the arcane god talent. The
 * client sends it only when its synced talents hold LEGEND_ARCANE_GOD (ClientInputHandler); the
 * server (TalentEventHandler.handleArcaneGodFire) checks and stamps the skill's 60-second cooldown
 * and spawns the fireball, without checking the talent again.
 */
public class ArcaneGodFireballPacket {

    /**
     * Nothing is written. The server acts only on who sent the packet.
     */
    public static void encode(ArcaneGodFireballPacket packet, FriendlyByteBuf buf) {}

    public static ArcaneGodFireballPacket decode(FriendlyByteBuf buf) {
        return new ArcaneGodFireballPacket();
    }

    public static void apply(ArcaneGodFireballPacket packet, Supplier<NetworkManager.PacketContext> context) {
        // Queued so the handler runs on the server thread, where the world and the player's
        // cooldowns may be touched.
        context.get().queue(() -> {
            Player player = context.get().getPlayer();
            // On the server the sender is a ServerPlayer; any other player object is ignored.
            if (player instanceof ServerPlayer sp) {
                TalentEventHandler.handleArcaneGodFire(sp);
            }
        });
    }
}
