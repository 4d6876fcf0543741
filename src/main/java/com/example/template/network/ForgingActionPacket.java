package com.example.template.network;

import com.example.template.CommonClass;
import com.example.template.block.menu.ForgingTableMenu;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sent by the forging table screen's button. The server forges with the block entity of the
 * forging menu the player has open, so a player without that menu open does nothing.
 */
public class ForgingActionPacket {
    private final int actionType;

    public ForgingActionPacket(int actionType) { this.actionType = actionType; }

    /**
     * Written as a varint and passed on unchecked. processForgingAction decides what each value
     * means.
     */
    public static void encode(ForgingActionPacket packet, FriendlyByteBuf buf) { buf.m_130130_(packet.actionType); }
    public static ForgingActionPacket decode(FriendlyByteBuf buf) { return new ForgingActionPacket(buf.m_130242_()); }

    public static void apply(ForgingActionPacket packet, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            // The table comes from the menu the player has open, not from the packet, so a client
            // cannot name another table.
            if (context.get().getPlayer() instanceof ServerPlayer player
                    && player.f_36096_ instanceof ForgingTableMenu menu) {
                CommonClass.processForgingAction(player, menu.getBlockEntity(), packet.actionType);
            }
        });
    }
}
