package com.example.template.talent;

/**
 * Every talent a tree node can carry. Plain talents give the value below per unlocked node
 * (TalentData.getTalentValue); ULTIMATE_* (page 1) and LEGEND_* (page 2) talents are only tested
 * for presence and give 1.0.
 */
public enum TalentType {
    ATTACK(2.0F), // flat attack damage (TalentAttributeHandler, ADDITION)
    ATTACK_SPEED(0.1F), // attack speed, MULTIPLY_BASE
    CRIT_DAMAGE(0.3F), // added to the 1.5 crit multiplier (MixinPlayer: 0.3 gives 1.8)
    DEFENSE(2.0F), // flat armor (ADDITION)
    DODGE(0.1F), // chance to avoid a hit
    HASTE(0.2F), // mining speed x(1 + value) (CommonClass: 0.2 gives 1.2)
    HEALTH(4.0F), // flat max health (ADDITION)
    INVISIBILITY(1.0F), // only tested > 0
    KNOCKBACK_RES(0.2F), // knockback resistance (ADDITION, range 0-1)
    LIFESTEAL(0.2F), // fraction of the damage healed (MixinLivingEntity: 0.2 heals 2 of 10)
    NIGHT_VISION(1.0F), // only tested > 0
    PALADIN_SHIELD(0.15F), // chance to block a hit (MixinLivingEntity: 0.15 is about 15%)
    PROJECTILE_SPEED(0.25F), // arrow velocity x(1 + value) (TalentEventHandler: 0.25 gives 1.25)
    REGEN(1.0F), // health healed every 40 ticks
    SPEED(0.1F), // movement speed, MULTIPLY_BASE
    STEP_HEIGHT(0.5F), // added to the 0.6 step height
    THORNS(0.1F), // damage reflected = amount x value x 2
    /**
     * From here on every constant uses the no-argument constructor, so each gives 1.0 and only its
     * presence counts.
     */
    ULTIMATE_ARCHMAGE,
    ULTIMATE_ASSASSIN,
    ULTIMATE_BERSERKER,
    ULTIMATE_DRAGON_BLOOD,
    ULTIMATE_EXPLORER,
    ULTIMATE_MINER,
    ULTIMATE_NECROMANCER,
    ULTIMATE_NINJA,
    ULTIMATE_PALADIN,
    ULTIMATE_RANGER,
    ULTIMATE_SNIPER,
    ULTIMATE_STORM_CALLER,
    ULTIMATE_TANK,
    ULTIMATE_TITAN,
    ULTIMATE_VAMPIRE,
    ULTIMATE_VOID_WALKER,
    ULTIMATE_WARLOCK,
    LEGEND_ABYSS_GUARD,
    LEGEND_ANCIENT_CALLER,
    LEGEND_ARCANE_GOD,
    LEGEND_ASURA,
    LEGEND_BATTLE_GOD,
    LEGEND_BEAST_SOUL,
    LEGEND_BLOOD_ANCESTOR,
    LEGEND_BLOOD_DEMON,
    LEGEND_CRYSTAL_KING,
    LEGEND_CURSE_KING,
    LEGEND_DEATH_GOD,
    LEGEND_DIMENSION_TRAVELER,
    LEGEND_DRAGON_GOD_SOUL,
    LEGEND_DRAGON_MASTER,
    LEGEND_DRAGON_SLAYER,
    LEGEND_EARTH_MASTER,
    LEGEND_ELEMENT_SOVEREIGN,
    LEGEND_ETERNAL_COLOSSUS,
    LEGEND_FIRE_EMPEROR,
    LEGEND_FORTRESS_COMMANDER,
    LEGEND_GHOST_SNIPER,
    LEGEND_GOD_EYE,
    LEGEND_HOLY_JUDGE,
    LEGEND_IMMORTAL_LORD,
    LEGEND_JUSTICE_BLADE,
    LEGEND_KALEIDOSCOPE,
    LEGEND_LEGION_GOD,
    LEGEND_LICH_KING,
    LEGEND_LIFE_CRAFTER,
    LEGEND_LIGHT_GUARDIAN,
    LEGEND_MINE_GOD,
    LEGEND_MOUNTAIN_GIANT,
    LEGEND_NATURE_SPIRIT,
    LEGEND_NIGHT_STALKER,
    LEGEND_PHILOSOPHER_KING,
    LEGEND_PLAGUE_DOCTOR,
    LEGEND_SCARLET_DEVIL,
    LEGEND_SEA_SOVEREIGN,
    LEGEND_SHADOW_DANCER,
    LEGEND_SHADOW_SOVEREIGN,
    LEGEND_SHADOW_WALKER,
    LEGEND_SOUL_EATER,
    LEGEND_SOUL_HARVESTER,
    LEGEND_SPACE_MASTER,
    LEGEND_STAR_CRUSHER,
    LEGEND_STORM_LORD,
    LEGEND_THUNDER_FLASH,
    LEGEND_THUNDER_GOD,
    LEGEND_TIME_WEAVER,
    LEGEND_TREASURE_HUNTER,
    LEGEND_UNYIELDING_SHIELD,
    LEGEND_VALKYRIE,
    LEGEND_VOID_ALCHEMIST,
    LEGEND_VOID_GOD,
    LEGEND_VOID_PIERCER,
    LEGEND_VOID_REAPER,
    LEGEND_WIND_WALKER,
    LEGEND_WORLD_EXPLORER,
    LEGEND_WORLD_WALL;

    /**
     * The value one node gives; ULTIMATE_ and LEGEND_ constants get 1.0 through the no-argument
     * constructor.
     */
    private final float value;

    TalentType() {
        this(1.0F);
    }

    TalentType(float value) {
        this.value = value;
    }

    /** The value one unlocked node of this type gives. */
    public float getValue() {
        return value;
    }

    /**
     * Goes by the constant's name, so a constant renamed without the ULTIMATE_ prefix leaves this
     * group. Plain talents are in neither group.
     */
    public boolean isUltimate() {
        return name().startsWith("ULTIMATE_");
    }

    /**
     * The prefixes differ, so no type is both ultimate and legendary.
     */
    public boolean isLegendary() {
        return name().startsWith("LEGEND_");
    }
}
