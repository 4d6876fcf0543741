package com.example.template.talent;

import com.example.template.extension.PlayerExtension;
import com.example.template.network.NetworkHandler;
import com.example.template.network.TalentSyncPacket;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-side talent storage: the ids of the unlocked nodes, kept as a list of strings in the
 * player's persistent data (copied to the new player on clone by NetworkHandler).
 */
public class TalentData {
    private static final String NODES_KEY = "template_mod_talent_nodes";

    /**
     * The number of unlocked nodes of this type. On the client side (mining speed and crit are
     * also computed there) the synced copy in ClientTalentData is used instead.
     */
    private static int getLevel(Player player, TalentType type) {
        // The client has no persistent data of its own player, so it reads the synced copy.
        if (player.m_9236_().f_46443_) {
            return ClientTalentData.getTalentLevel(type);
        }
        int level = 0;
        // Ids not in the tree are skipped. In the current table each type sits on a single counted
        // node, so the level is 0 or 1.
        for (String id : readNodes(player)) {
            if (id.equals(TalentTreeRegistry.ADVANCED_START)) continue; // the starting node carries no talent
            TalentNode node = TalentTreeRegistry.getNode(id);
            if (node != null && node.getType() == type) level++;
        }
        return level;
    }

    public static boolean hasTalent(Player player, TalentType type) {
        return getLevel(player, type) > 0;
    }

    /** The type's value once per unlocked node carrying it; 0 when the player has none. */
    public static float getTalentValue(Player player, TalentType type) {
        // With a type value of 0.05 and a level of 1, this gives 0.05. With no node it gives 0.
        return getLevel(player, type) * type.getValue();
    }

    public static boolean isNodeUnlocked(ServerPlayer player, String nodeId) {
        return readNodes(player).contains(nodeId);
    }

    /** Ids no longer in the tree count on no page. */
    public static int getUnlockedCountByPage(ServerPlayer player, int page) {
        int count = 0;
        for (String id : readNodes(player)) {
            TalentNode node = TalentTreeRegistry.getNode(id);
            if (node != null && node.getPage() == page) count++;
        }
        return count;
    }

    /**
     * Returns a fresh set built from the stored list. Changing it stores nothing.
     */
    public static Set<String> getUnlockedNodes(ServerPlayer player) {
        return readNodes(player);
    }

    /**
     * Adds the node without any check (TalentUnlockPacket checks first). A page-1 ultimate also
     * opens the page-2 starting node, as the packet announces.
     */
    public static void unlockNode(ServerPlayer player, String nodeId) {
        Set<String> nodes = readNodes(player);
        // The set ignores a repeat, so unlocking an owned node again changes nothing stored.
        nodes.add(nodeId);
        TalentNode node = TalentTreeRegistry.getNode(nodeId);
        // Unlocking a page-1 ultimate gives ADVANCED_START for free, and it costs nothing.
        if (node != null && node.getPage() == 1 && node.getType().isUltimate()) {
            nodes.add(TalentTreeRegistry.ADVANCED_START);
        }
        // Written before syncing, since syncTalents reads the stored list back.
        writeNodes(player, nodes);
        syncTalents(player);
    }

    /** Removes every unlocked node of this page; unknown ids are kept. */
    public static void clearTalentsByPage(ServerPlayer player, int page) {
        Set<String> nodes = readNodes(player);
        // On page 2 this also removes ADVANCED_START, since it is a page-2 node.
        nodes.removeIf(id -> {
            TalentNode node = TalentTreeRegistry.getNode(id);
            return node != null && node.getPage() == page;
        });
        writeNodes(player, nodes);
        syncTalents(player);
    }

    public static void syncTalents(ServerPlayer player) {
        NetworkHandler.CHANNEL.sendToPlayer(player, new TalentSyncPacket(readNodes(player)));
    }

    private static Set<String> readNodes(Player player) {
        // 8 = string tag
        ListTag list = ((PlayerExtension) player).getPersistentData().m_128437_(NODES_KEY, Tag.TAG_STRING);
        Set<String> nodes = new LinkedHashSet<>();
        for (int i = 0; i < list.size(); i++) {
            nodes.add(list.m_128778_(i));
        }
        return nodes;
    }

    private static void writeNodes(Player player, Set<String> nodes) {
        ListTag list = new ListTag();
        for (String id : nodes) {
            list.add(StringTag.m_129297_(id));
        }
        CompoundTag data = ((PlayerExtension) player).getPersistentData();
        // Replaces the whole list. A node left out of the set is gone.
        data.m_128365_(NODES_KEY, list);
    }
}
