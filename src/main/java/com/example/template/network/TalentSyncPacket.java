package com.example.template.network;

import com.example.template.talent.ClientTalentData;

import dev.architectury.networking.NetworkManager;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server to client: the ids of every node the player has unlocked, replacing the client's copy.
 */
public class TalentSyncPacket {
    private final Set<String> nodeIds;

    public TalentSyncPacket(Set<String> nodeIds) { this.nodeIds = nodeIds; }

    /** The ids hold no commas, so they travel as one comma-separated string. */
    public static void encode(TalentSyncPacket packet, FriendlyByteBuf buf) { buf.m_130070_(String.join(",", packet.nodeIds)); }

    public static TalentSyncPacket decode(FriendlyByteBuf buf) {
        // Keeps the server's order.
        Set<String> ids = new LinkedHashSet<>();
        // An empty set is sent as "", which splits into one empty string. Skipping empties gives
        // an empty set back.
        for (String id : buf.m_130277_().split(",")) {
            if (!id.isEmpty()) ids.add(id);
        }
        return new TalentSyncPacket(ids);
    }

    public static void apply(TalentSyncPacket packet, Supplier<NetworkManager.PacketContext> context) {
        // Runs on the client thread and replaces the whole local copy.
        context.get().queue(() -> ClientTalentData.setUnlockedNodes(packet.nodeIds));
    }
}
