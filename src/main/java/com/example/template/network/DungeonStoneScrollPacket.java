package com.example.template.network;

import com.example.template.ModItems;
import com.example.template.config.ModConfig;

import dev.architectury.networking.NetworkManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Creative Shift + mouse wheel on a held dungeon stone: moves its DungeonLevel by the direction
 * (+1 or -1), kept within 1..ModConfig.DUNGEON_MAX_TIER.
 */
public class DungeonStoneScrollPacket {
    private final int direction;

    public DungeonStoneScrollPacket(int direction) { this.direction = direction; }

    /**
     * Written as a varint. The server does not limit it to +1 or -1; the clamp below bounds any
     * value.
     */
    public static void encode(DungeonStoneScrollPacket packet, FriendlyByteBuf buf) { buf.m_130130_(packet.direction); }
    public static DungeonStoneScrollPacket decode(FriendlyByteBuf buf) { return new DungeonStoneScrollPacket(buf.m_130242_()); }

    public static void apply(DungeonStoneScrollPacket packet, Supplier<NetworkManager.PacketContext> context) {
        context.get().queue(() -> {
            // Creative only, as the client checks before sending.
            if (!(context.get().getPlayer() instanceof ServerPlayer player) || !player.m_7500_()) return;
            // Main hand first, then off hand, as the client checks them.
            ItemStack stone = player.m_21205_();
            if (!stone.m_150930_(ModItems.DUNGEON_STONE.get())) {
                stone = player.m_21206_();
                if (!stone.m_150930_(ModItems.DUNGEON_STONE.get())) return;
            }
            // The held stack's own tag is edited in place, so the item changes without being set
            // back into the hand.
            CompoundTag tag = stone.m_41784_();
            // A stone with no DungeonLevel reads 0, so scrolling up gives 1, and scrolling down
            // also ends at 1.
            int level = tag.m_128451_("DungeonLevel") + packet.direction;
            // With a max tier of 10, a stone at 10 scrolled by +1 reaches 11 and stays at 10.
            tag.m_128405_("DungeonLevel", Math.max(1, Math.min(ModConfig.DUNGEON_MAX_TIER, level)));
        });
    }
}
