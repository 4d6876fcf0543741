/*
 * Builds, once at class load, a fixed table of 94 talent nodes keyed by id: 34 on page 1 and 60 on
 * page 2, each with its page, type, parent id and cost. The static block first adds every node in
 * table order. It then walks the finished map and registers each node as a child of its parent.
 * Entries are put into NODES only by the private add, which only the static block calls. getNode
 * turns the ids saved in player data back into nodes for TalentData and ClientTalentData, while
 * getNodesByPage scans the whole table for one page.
 */
package com.example.template.talent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The talent tree of both pages, as checked by TalentUnlockPacket.
 *
 * Page 1 (基础天赋树, paid in upgrade stones): four branches, each starting at a plain talent with
 * no parent. Every plain talent leads to one ultimate talent, so an ultimate needs its branch
 * root, at most one more plain talent, and itself.
 *
 * Page 2 (进阶天赋树, paid in golden stones): the starting node ADVANCED_START, which
 * TalentData.unlockNode opens for free when a page-1 ultimate is unlocked, and every legendary
 * talent as its child.
 *
 * The table order is also the order TalentScreen lays the nodes out in.
 */
public class TalentTreeRegistry {
    /**
     * The page-2 starting node. It has no parent, so TalentResetPacket never refunds it; like any
     * parentless node it can also be bought for its cost. Its type is never counted: the talent
     * levels skip it.
     */
    public static final String ADVANCED_START = "advanced_start";

    /**
     * Each page-1 plain node costs 2 and each ultimate 8. A root's own ultimate therefore costs 2
     * + 8 = 10 in all, and an ultimate one level deeper costs 2 + 2 + 8 = 12. All 17 plain and 17
     * ultimate nodes together cost 17 × 2 + 17 × 8 = 170.
     */
    private static final int PLAIN = 2;
    private static final int ULTIMATE = 8;
    /**
     * Every page-2 node costs 4. Once a page-1 ultimate has opened ADVANCED_START for free, all 59
     * legendary nodes cost 59 × 4 = 236.
     */
    private static final int LEGEND = 4;

    /**
     * The LinkedHashMap keeps insertion order. That order is the table order that getNodesByPage,
     * the children lists and TalentScreen's layout follow.
     */
    private static final Map<String, TalentNode> NODES = new LinkedHashMap<>();

    static {
        // page, id, type, parent, cost
        add(1, "attack",             TalentType.ATTACK,                     null,               PLAIN);
        // Attack branch of 8 nodes. The root's own ultimate comes right after it, then three plain
        // children, each followed by its ultimate. On TalentScreen these fill rows 0 to 7 of the
        // first column.
        add(1, "dragon_blood",       TalentType.ULTIMATE_DRAGON_BLOOD,      "attack",           ULTIMATE);
        add(1, "crit_damage",        TalentType.CRIT_DAMAGE,                "attack",           PLAIN);
        add(1, "assassin",           TalentType.ULTIMATE_ASSASSIN,          "crit_damage",      ULTIMATE);
        add(1, "attack_speed",       TalentType.ATTACK_SPEED,               "attack",           PLAIN);
        add(1, "berserker",          TalentType.ULTIMATE_BERSERKER,         "attack_speed",     ULTIMATE);
        add(1, "lifesteal",          TalentType.LIFESTEAL,                  "attack",           PLAIN);
        add(1, "vampire",            TalentType.ULTIMATE_VAMPIRE,           "lifesteal",        ULTIMATE);

        // Health branch, the largest at 10 nodes, with five plain talents and five ultimates. A
        // parentless node starts a new column on TalentScreen, so this branch takes rows 0 to 9 of
        // the second column. One more node would still fit under ROWS = 11; a twelfth would spill
        // into an extra column.
        add(1, "health",             TalentType.HEALTH,                     null,               PLAIN);
        add(1, "tank",               TalentType.ULTIMATE_TANK,              "health",           ULTIMATE);
        add(1, "defense",            TalentType.DEFENSE,                    "health",           PLAIN);
        add(1, "titan",              TalentType.ULTIMATE_TITAN,             "defense",          ULTIMATE);
        add(1, "knockback_res",      TalentType.KNOCKBACK_RES,              "health",           PLAIN);
        add(1, "storm_caller",       TalentType.ULTIMATE_STORM_CALLER,      "knockback_res",    ULTIMATE);
        add(1, "thorns",             TalentType.THORNS,                     "health",           PLAIN);
        add(1, "warlock",            TalentType.ULTIMATE_WARLOCK,           "thorns",           ULTIMATE);
        add(1, "paladin_shield",     TalentType.PALADIN_SHIELD,             "health",           PLAIN);
        add(1, "paladin",            TalentType.ULTIMATE_PALADIN,           "paladin_shield",   ULTIMATE);

        // Speed branch of 8 nodes, laid out like the attack branch and shown as the third column.
        add(1, "speed",              TalentType.SPEED,                      null,               PLAIN);
        add(1, "ranger",             TalentType.ULTIMATE_RANGER,            "speed",            ULTIMATE);
        add(1, "dodge",              TalentType.DODGE,                      "speed",            PLAIN);
        add(1, "ninja",              TalentType.ULTIMATE_NINJA,             "dodge",            ULTIMATE);
        add(1, "step_height",        TalentType.STEP_HEIGHT,                "speed",            PLAIN);
        add(1, "explorer",           TalentType.ULTIMATE_EXPLORER,          "step_height",      ULTIMATE);
        add(1, "projectile_speed",   TalentType.PROJECTILE_SPEED,           "speed",            PLAIN);
        add(1, "sniper",             TalentType.ULTIMATE_SNIPER,            "projectile_speed", ULTIMATE);

        // Haste branch of 8 nodes, shown as the fourth and last page-1 column.
        add(1, "haste",              TalentType.HASTE,                      null,               PLAIN);
        add(1, "miner",              TalentType.ULTIMATE_MINER,             "haste",            ULTIMATE);
        add(1, "regen",              TalentType.REGEN,                      "haste",            PLAIN);
        add(1, "necromancer",        TalentType.ULTIMATE_NECROMANCER,       "regen",            ULTIMATE);
        add(1, "night_vision",       TalentType.NIGHT_VISION,               "haste",            PLAIN);
        add(1, "archmage",           TalentType.ULTIMATE_ARCHMAGE,          "night_vision",     ULTIMATE);
        add(1, "invisibility",       TalentType.INVISIBILITY,               "haste",            PLAIN);
        add(1, "void_walker",        TalentType.ULTIMATE_VOID_WALKER,       "invisibility",     ULTIMATE);

        // First node of page 2 and its only parentless node, so TalentScreen starts page 2's first
        // column with it. Bought directly, it costs LEGEND like the rest of the page.
        add(2, ADVANCED_START,       TalentType.HEALTH,                     null,               LEGEND);
        // The 59 legendary nodes, listed alphabetically by id, all hang directly off
        // ADVANCED_START, so each needs only that node. With ADVANCED_START they make 60 page-2
        // nodes. In columns of 11, the first column holds the start node and 10 legends, then four
        // full columns follow and a sixth holds the last 5.
        add(2, "abyss_guard",        TalentType.LEGEND_ABYSS_GUARD,         ADVANCED_START,     LEGEND);
        add(2, "ancient_caller",     TalentType.LEGEND_ANCIENT_CALLER,      ADVANCED_START,     LEGEND);
        add(2, "arcane_god",         TalentType.LEGEND_ARCANE_GOD,          ADVANCED_START,     LEGEND);
        add(2, "asura",              TalentType.LEGEND_ASURA,               ADVANCED_START,     LEGEND);
        add(2, "battle_god",         TalentType.LEGEND_BATTLE_GOD,          ADVANCED_START,     LEGEND);
        add(2, "beast_soul",         TalentType.LEGEND_BEAST_SOUL,          ADVANCED_START,     LEGEND);
        add(2, "blood_ancestor",     TalentType.LEGEND_BLOOD_ANCESTOR,      ADVANCED_START,     LEGEND);
        add(2, "blood_demon",        TalentType.LEGEND_BLOOD_DEMON,         ADVANCED_START,     LEGEND);
        add(2, "crystal_king",       TalentType.LEGEND_CRYSTAL_KING,        ADVANCED_START,     LEGEND);
        add(2, "curse_king",         TalentType.LEGEND_CURSE_KING,          ADVANCED_START,     LEGEND);
        add(2, "death_god",          TalentType.LEGEND_DEATH_GOD,           ADVANCED_START,     LEGEND);
        add(2, "dimension_traveler", TalentType.LEGEND_DIMENSION_TRAVELER,  ADVANCED_START,     LEGEND);
        add(2, "dragon_god_soul",    TalentType.LEGEND_DRAGON_GOD_SOUL,     ADVANCED_START,     LEGEND);
        add(2, "dragon_master",      TalentType.LEGEND_DRAGON_MASTER,       ADVANCED_START,     LEGEND);
        add(2, "dragon_slayer",      TalentType.LEGEND_DRAGON_SLAYER,       ADVANCED_START,     LEGEND);
        add(2, "earth_master",       TalentType.LEGEND_EARTH_MASTER,        ADVANCED_START,     LEGEND);
        add(2, "element_sovereign",  TalentType.LEGEND_ELEMENT_SOVEREIGN,   ADVANCED_START,     LEGEND);
        add(2, "eternal_colossus",   TalentType.LEGEND_ETERNAL_COLOSSUS,    ADVANCED_START,     LEGEND);
        add(2, "fire_emperor",       TalentType.LEGEND_FIRE_EMPEROR,        ADVANCED_START,     LEGEND);
        add(2, "fortress_commander", TalentType.LEGEND_FORTRESS_COMMANDER,  ADVANCED_START,     LEGEND);
        add(2, "ghost_sniper",       TalentType.LEGEND_GHOST_SNIPER,        ADVANCED_START,     LEGEND);
        add(2, "god_eye",            TalentType.LEGEND_GOD_EYE,             ADVANCED_START,     LEGEND);
        add(2, "holy_judge",         TalentType.LEGEND_HOLY_JUDGE,          ADVANCED_START,     LEGEND);
        add(2, "immortal_lord",      TalentType.LEGEND_IMMORTAL_LORD,       ADVANCED_START,     LEGEND);
        add(2, "justice_blade",      TalentType.LEGEND_JUSTICE_BLADE,       ADVANCED_START,     LEGEND);
        add(2, "kaleidoscope",       TalentType.LEGEND_KALEIDOSCOPE,        ADVANCED_START,     LEGEND);
        add(2, "legion_god",         TalentType.LEGEND_LEGION_GOD,          ADVANCED_START,     LEGEND);
        add(2, "lich_king",          TalentType.LEGEND_LICH_KING,           ADVANCED_START,     LEGEND);
        add(2, "life_crafter",       TalentType.LEGEND_LIFE_CRAFTER,        ADVANCED_START,     LEGEND);
        add(2, "light_guardian",     TalentType.LEGEND_LIGHT_GUARDIAN,      ADVANCED_START,     LEGEND);
        add(2, "mine_god",           TalentType.LEGEND_MINE_GOD,            ADVANCED_START,     LEGEND);
        add(2, "mountain_giant",     TalentType.LEGEND_MOUNTAIN_GIANT,      ADVANCED_START,     LEGEND);
        add(2, "nature_spirit",      TalentType.LEGEND_NATURE_SPIRIT,       ADVANCED_START,     LEGEND);
        add(2, "night_stalker",      TalentType.LEGEND_NIGHT_STALKER,       ADVANCED_START,     LEGEND);
        add(2, "philosopher_king",   TalentType.LEGEND_PHILOSOPHER_KING,    ADVANCED_START,     LEGEND);
        add(2, "plague_doctor",      TalentType.LEGEND_PLAGUE_DOCTOR,       ADVANCED_START,     LEGEND);
        add(2, "scarlet_devil",      TalentType.LEGEND_SCARLET_DEVIL,       ADVANCED_START,     LEGEND);
        add(2, "sea_sovereign",      TalentType.LEGEND_SEA_SOVEREIGN,       ADVANCED_START,     LEGEND);
        add(2, "shadow_dancer",      TalentType.LEGEND_SHADOW_DANCER,       ADVANCED_START,     LEGEND);
        add(2, "shadow_sovereign",   TalentType.LEGEND_SHADOW_SOVEREIGN,    ADVANCED_START,     LEGEND);
        add(2, "shadow_walker",      TalentType.LEGEND_SHADOW_WALKER,       ADVANCED_START,     LEGEND);
        add(2, "soul_eater",         TalentType.LEGEND_SOUL_EATER,          ADVANCED_START,     LEGEND);
        add(2, "soul_harvester",     TalentType.LEGEND_SOUL_HARVESTER,      ADVANCED_START,     LEGEND);
        add(2, "space_master",       TalentType.LEGEND_SPACE_MASTER,        ADVANCED_START,     LEGEND);
        add(2, "star_crusher",       TalentType.LEGEND_STAR_CRUSHER,        ADVANCED_START,     LEGEND);
        add(2, "storm_lord",         TalentType.LEGEND_STORM_LORD,          ADVANCED_START,     LEGEND);
        add(2, "thunder_flash",      TalentType.LEGEND_THUNDER_FLASH,       ADVANCED_START,     LEGEND);
        add(2, "thunder_god",        TalentType.LEGEND_THUNDER_GOD,         ADVANCED_START,     LEGEND);
        add(2, "time_weaver",        TalentType.LEGEND_TIME_WEAVER,         ADVANCED_START,     LEGEND);
        add(2, "treasure_hunter",    TalentType.LEGEND_TREASURE_HUNTER,     ADVANCED_START,     LEGEND);
        add(2, "unyielding_shield",  TalentType.LEGEND_UNYIELDING_SHIELD,   ADVANCED_START,     LEGEND);
        add(2, "valkyrie",           TalentType.LEGEND_VALKYRIE,            ADVANCED_START,     LEGEND);
        add(2, "void_alchemist",     TalentType.LEGEND_VOID_ALCHEMIST,      ADVANCED_START,     LEGEND);
        add(2, "void_god",           TalentType.LEGEND_VOID_GOD,            ADVANCED_START,     LEGEND);
        add(2, "void_piercer",       TalentType.LEGEND_VOID_PIERCER,        ADVANCED_START,     LEGEND);
        add(2, "void_reaper",        TalentType.LEGEND_VOID_REAPER,         ADVANCED_START,     LEGEND);
        add(2, "wind_walker",        TalentType.LEGEND_WIND_WALKER,         ADVANCED_START,     LEGEND);
        add(2, "world_explorer",     TalentType.LEGEND_WORLD_EXPLORER,      ADVANCED_START,     LEGEND);
        add(2, "world_wall",         TalentType.LEGEND_WORLD_WALL,          ADVANCED_START,     LEGEND);

        // Runs only after every add, so a parent may be listed after its child. Iterating in
        // insertion order gives each parent its children in table order; for example, health gets
        // tank, defense, knockback_res, thorns and paladin_shield.
        for (TalentNode node : NODES.values()) {
            if (node.getParentId() != null) {
                // If a parent id is missing from the table, get returns null and this call throws
                // NullPointerException. That fails class initialization, so every parent must be
                // added under exactly the id its children name.
                NODES.get(node.getParentId()).addChild(node.getId());
            }
        }
    }

    private static void add(int page, String id, TalentType type, String parentId, int cost) {
        // A repeated id replaces the earlier node. The LinkedHashMap keeps the key's first
        // position, so the new node takes over the old node's place in table order.
        NODES.put(id, new TalentNode(id, page, type, parentId, cost));
    }

    /** Null when no node has this id. */
    public static TalentNode getNode(String id) {
        // TalentData and ClientTalentData skip a null result. A saved id no longer in the table
        // therefore counts toward no type and no page, and clearing a page leaves it in place.
        return NODES.get(id);
    }

    /** The nodes of one page, in table order. */
    public static List<TalentNode> getNodesByPage(int page) {
        // Scans all 94 nodes on every call and returns a new mutable list. A page with no nodes,
        // such as 0 or 3, gives an empty list; TalentScreen then still computes one column.
        List<TalentNode> result = new ArrayList<>();
        for (TalentNode node : NODES.values()) {
            if (node.getPage() == page) {
                result.add(node);
            }
        }
        return result;
    }
}
