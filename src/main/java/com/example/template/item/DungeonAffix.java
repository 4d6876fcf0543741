package com.example.template.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Dungeon stone affixes, stored by name() in "DungeonAffixes" / "ActiveDungeonAffixes". Whether
 * an affix is positive follows its effect in the code that reads it (noted per constant).
 */
public enum DungeonAffix {
    /**
     * Stored by name(), so renaming or removing a constant leaves saved names that match nothing.
     * The display text and the positive flag can change freely.
     */
    TREASURE("宝藏丰盈", true),           // more chest loot (CommonClass populateDenseLoot)
    ROYAL_LEGACY("王室遗产", true),       // chance of a blade in chests (CommonClass)
    GOLD_RUSH("淘金热", true),            // extra golden stone (CommonClass)
    DIVINE("神圣", true),                 // +30% damage to undead (TalentEventHandler)
    PAIN("痛苦", false),                  // nausea when hurt (TalentEventHandler)
    HEART("不屈之心", true),              // survive one lethal hit (TalentEventHandler)
    RESURRECTION("回魂", true),           // revive at the death spot (TalentEventHandler)
    ENDURANCE("持久", true),              // +15 minutes of dungeon time (TalentEventHandler)
    HEALING_FOUNTAIN("治愈之泉", true),   // regeneration (TalentEventHandler)
    HEAVY("沉重", false),                 // slowness (TalentEventHandler)
    DARK_VISION("黑暗视野", false),       // periodic blindness (TalentEventHandler)
    FULL_MEAL("饱餐", true),              // food restored over time (TalentEventHandler)
    GLUTTONY("暴食", false),              // hunger drained (TalentEventHandler)
    CORRUPTED("腐化", false),             // beneficial effects halved (TalentEventHandler)
    VOID_DROPS("虚空吞噬", false),        // 30% of kills drop nothing (MixinLivingEntity)
    VERMIN("虫患", false),                // silverfish from deaths (MonsterLevelHandler)
    RAGE("狂怒", false),                  // mobs +20% health and damage (MonsterLevelHandler)
    BERSERK("狂暴", false);               // mobs +25% attack speed (MonsterLevelHandler)

    private final String displayName;
    private final boolean positive;

    DungeonAffix(String displayName, boolean positive) {
        this.displayName = displayName;
        this.positive = positive;
    }

    /** Green for positive, red for negative affixes. */
    public String getDisplayName() {
        // §a and §c are the green and red formatting codes; the name follows in that colour.
        return (positive ? "§a" : "§c") + displayName;
    }

    /** A fresh mutable list; callers shuffle it. */
    public static List<DungeonAffix> getPositives() {
        return byKind(true);
    }

    /** A fresh mutable list; callers shuffle it. */
    public static List<DungeonAffix> getNegatives() {
        return byKind(false);
    }

    /**
     * Walks values() in declaration order, so an unshuffled list follows the order above.
     */
    private static List<DungeonAffix> byKind(boolean positive) {
        List<DungeonAffix> list = new ArrayList<>();
        for (DungeonAffix affix : values()) {
            if (affix.positive == positive) list.add(affix);
        }
        return list;
    }
}
