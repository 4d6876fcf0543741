package com.example.template.talent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The client's copy of the local player's unlocked nodes, replaced by every TalentSyncPacket.
 */
public class ClientTalentData {
    /**
     * Empty until the first sync, so every node reads as locked and every level as 0.
     */
    private static Set<String> unlockedNodes = Collections.emptySet();

    public static void setUnlockedNodes(Set<String> nodeIds) {
        // Copied and wrapped, so later changes to the packet's set do not reach it and readers
        // cannot change it.
        unlockedNodes = Collections.unmodifiableSet(new LinkedHashSet<>(nodeIds));
    }

    public static boolean isNodeUnlocked(String nodeId) {
        return unlockedNodes.contains(nodeId);
    }

    /** The number of unlocked nodes of this type; above 0 means the player has the talent. */
    public static int getTalentLevel(TalentType type) {
        int level = 0;
        for (String id : unlockedNodes) {
            if (id.equals(TalentTreeRegistry.ADVANCED_START)) continue; // the starting node carries no talent
            TalentNode node = TalentTreeRegistry.getNode(id);
            if (node != null && node.getType() == type) level++;
        }
        return level;
    }
}
