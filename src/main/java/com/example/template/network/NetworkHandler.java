/*
 * Sets up the mod's single network channel and its player lifecycle hooks, and must be initialised
 * through init before any packet is sent. init binds ten packet classes to their encode, decode
 * and apply methods on that channel. It also hooks player join, respawn and clone. On join and
 * respawn a ServerPlayer has its talent attributes recomputed and its talents synced, and respawn
 * also sets m_21153_ from m_21233_. Cloning carries the "template_mod_talent_nodes" entry from the
 * old player's persistent tag to the new one. The two send methods are thin wrappers over the
 * channel.
 */
package com.example.template.network;

import com.example.template.extension.PlayerExtension;
import com.example.template.talent.TalentAttributeHandler;
import com.example.template.talent.TalentData;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkChannel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class NetworkHandler {
    /**
     * Every packet in this mod goes through this one channel, identified by "puyu:main_channel".
     */
    public static final NetworkChannel CHANNEL = NetworkChannel.create(new ResourceLocation("puyu", "main_channel"));

    public static void init() {
        // Each registration ties a class to the static method that writes it, the one that
        // rebuilds it from the buffer, and the handler run on the receiving side.
        CHANNEL.register(TalentUnlockPacket.class, TalentUnlockPacket::encode, TalentUnlockPacket::decode, TalentUnlockPacket::apply);
        CHANNEL.register(TalentSyncPacket.class, TalentSyncPacket::encode, TalentSyncPacket::decode, TalentSyncPacket::apply);
        CHANNEL.register(TalentResetPacket.class, TalentResetPacket::encode, TalentResetPacket::decode, TalentResetPacket::apply);
        CHANNEL.register(ExitDungeonPacket.class, ExitDungeonPacket::encode, ExitDungeonPacket::decode, ExitDungeonPacket::apply);
        CHANNEL.register(DungeonStoneScrollPacket.class, DungeonStoneScrollPacket::encode, DungeonStoneScrollPacket::decode, DungeonStoneScrollPacket::apply);
        CHANNEL.register(ForgingActionPacket.class, ForgingActionPacket::encode, ForgingActionPacket::decode, ForgingActionPacket::apply);
        CHANNEL.register(ArcaneGodFireballPacket.class, ArcaneGodFireballPacket::encode, ArcaneGodFireballPacket::decode, ArcaneGodFireballPacket::apply);
        CHANNEL.register(OpenLootBoxPacket.class, OpenLootBoxPacket::encode, OpenLootBoxPacket::decode, OpenLootBoxPacket::apply);
        CHANNEL.register(LootBoxResultPacket.class, LootBoxResultPacket::encode, LootBoxResultPacket::decode, LootBoxResultPacket::apply);
        CHANNEL.register(OpenRunePanelPacket.class, OpenRunePanelPacket::encode, OpenRunePanelPacket::decode, OpenRunePanelPacket::apply);

        PlayerEvent.PLAYER_JOIN.register(player -> {
            // Only ServerPlayer instances are handled, so client-side player objects that reach
            // this hook are ignored.
            if (player instanceof ServerPlayer) {
                TalentAttributeHandler.updateAttributes(player);
                TalentData.syncTalents(player);
            }
        });

        PlayerEvent.PLAYER_RESPAWN.register((player, endConquered) -> {
            if (player instanceof ServerPlayer) {
                TalentAttributeHandler.updateAttributes(player);
                // This comes after updateAttributes, so the value read from m_21233_ is the one
                // left by the talent update.
                player.m_21153_(player.m_21233_());
                TalentData.syncTalents(player);
            }
        });

        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> {
            if (oldPlayer instanceof PlayerExtension && newPlayer instanceof PlayerExtension) {
                CompoundTag oldData = ((PlayerExtension) oldPlayer).getPersistentData();
                CompoundTag newData = ((PlayerExtension) newPlayer).getPersistentData();
                // Only the talent node entry is carried across; any other keys in the old player's
                // tag are not copied by this hook.
                if (oldData.m_128441_("template_mod_talent_nodes")) {
                    newData.m_128365_("template_mod_talent_nodes", oldData.m_128423_("template_mod_talent_nodes"));
                }
            }
        });
    }

    // 客户端发往服务端
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }
    
    // 服务端发往客户端
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        // Note the argument order is swapped relative to the channel method, which takes the
        // player first.
        CHANNEL.sendToPlayer(player, packet);
    }
}
