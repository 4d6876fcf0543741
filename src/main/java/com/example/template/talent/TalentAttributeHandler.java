/*
 * Recomputes a server player's stat modifiers from talent data, legend counters kept in the
 * player's persistent data, the player's surroundings, the upgrade levels on held and worn items,
 * and the contents of a stored rune panel. updateAttributes totals each stat into local
 * accumulators and passes every total to updateAttribute, which keeps one modifier per fixed UUID
 * and replaces it only when its value changes. Several legend bonuses feed shared accumulators, so
 * one counter can raise health, defense, attack and speed together. applyEmeraldUpgrades runs at
 * the end of updateAttributes, and repeated calls settle on the same modifiers for the same
 * inputs. Two legend talents also apply mob effects as a side effect of the same pass.
 */
package com.example.template.talent;

import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;
import com.example.template.item.ItemTypeUtils;
import com.example.template.menu.RunePanelMenu;

import java.util.UUID;

import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

@SuppressWarnings("null")
public class TalentAttributeHandler {
    
    // UUIDs for attribute modifiers
    private static final UUID HEALTH_MODIFIER_ID = UUID.fromString("78901234-5678-9012-3456-789012345678");
    /**
     * Each constant names one modifier slot on one attribute; two slots on the same attribute must
     * not share an ID, or updateAttribute would have each slot remove the other's modifier on
     * every pass.
     */
    private static final UUID HEALTH_MULTIPLIER_ID = UUID.fromString("78901234-5678-9012-3456-789012345679");
    private static final UUID DEFENSE_MODIFIER_ID = UUID.fromString("89012345-6789-0123-4567-890123456789");
    private static final UUID DEFENSE_MULTIPLIER_ID = UUID.fromString("89012345-6789-0123-4567-890123456790");
    private static final UUID ATTACK_MODIFIER_ID = UUID.fromString("90123456-7890-1234-5678-901234567890");
    private static final UUID ATTACK_MULTIPLIER_ID = UUID.fromString("90123456-7890-1234-5678-901234567891");
    private static final UUID SPEED_MODIFIER_ID = UUID.fromString("01234567-8901-2345-6789-012345678901");
    private static final UUID LEGEND_SPEED_MULTIPLIER_ID = UUID.fromString("01234567-8901-2345-6789-012345678902");
    private static final UUID KNOCKBACK_RES_MODIFIER_ID = UUID.fromString("12345678-9012-3456-7890-123456789012");
    private static final UUID TOUGHNESS_MODIFIER_ID = UUID.fromString("23456789-0123-4567-8901-234567890123");
    private static final UUID ATTACK_SPEED_MODIFIER_ID = UUID.fromString("34567890-1234-5678-9012-345678901234");
    private static final UUID LEGEND_ATTACK_SPEED_MULTIPLIER_ID = UUID.fromString("34567890-1234-5678-9012-345678901235");
    private static final UUID JUMP_STRENGTH_MODIFIER_ID = UUID.fromString("45678901-2345-6789-0123-456789012345");
    private static final UUID LUCK_MODIFIER_ID = UUID.fromString("56789012-3456-7890-1234-567890123456");
    private static final UUID LEGEND_HEALTH_MULTIPLIER_ID = UUID.fromString("67890123-4567-8901-2345-678901234567");
    private static final UUID LEGEND_ATTACK_MULTIPLIER_ID = UUID.fromString("78901234-5678-9012-3456-789012345680");
    private static final UUID LEGEND_DEFENSE_MULTIPLIER_ID = UUID.fromString("89012345-6789-0123-4567-890123456791");

    /**
     * Update player attributes based on their talents and runes
     */
    public static void updateAttributes(ServerPlayer player) {
        // 1. Health Calculation
        // Base Health Flat
        float healthFlat = TalentData.getTalentValue(player, TalentType.HEALTH);
        // The talent's flat value goes in as an ADDITION modifier; if the value is zero or less,
        // updateAttribute leaves no modifier in this slot.
        updateAttribute(player, Attributes.f_22276_, HEALTH_MODIFIER_ID, "Talent Health Flat", 
                healthFlat, AttributeModifier.Operation.ADDITION);

        // Health Multiplier (Base + Legends)
        float healthMulti = 0.0f;
        
        // Ultimate bonuses
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TANK)) healthMulti += 0.5f;
        // The two ultimates stack, so a player with both starts at 0.75 before the legend bonuses
        // below are added at the health multiplier step.
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TITAN)) healthMulti += 0.25f;
        
        // Legend Health Flat
        {
            // Legend flat health uses its own inline UUID rather than HEALTH_MODIFIER_ID, so it
            // sits beside the talent flat modifier instead of overwriting it.
            float legendHealthFlat = 0.0f;
            if (TalentData.hasTalent(player, TalentType.LEGEND_MOUNTAIN_GIANT)) {
                legendHealthFlat += ModConfig.LEGEND_MOUNTAIN_GIANT_HP;
            }
            if (TalentData.hasTalent(player, TalentType.LEGEND_SCARLET_DEVIL)) {
                // Players that do not implement PlayerExtension get nothing from this or any other
                // counter-based legend, because the persistent data is only reachable through that
                // interface.
                if (player instanceof PlayerExtension ext) {
                    legendHealthFlat += ext.getPersistentData().m_128457_("ScarletDevilHP");
                }
            }
            updateAttribute(player, Attributes.f_22276_, 
                    UUID.fromString("67890123-4567-8901-2345-678901234568"), "Legend Health Flat", 
                    legendHealthFlat, AttributeModifier.Operation.ADDITION);
        }

        // Legend bonuses shared by several stats
        float allStatMulti = 0.0f;
        // allStatMulti is added to the health, defense, attack and speed multipliers but not to
        // attack speed or flying speed; the extra* values each feed exactly one stat further down.
        float extraAttackMulti = 0.0f;
        float extraDefenseMulti = 0.0f;
        float extraFlySpeedMulti = 0.0f;
        float extraRainSpeed = 0.0f;
        float extraRainAttackSpeed = 0.0f;
        if (TalentData.hasTalent(player, TalentType.LEGEND_STORM_LORD)) {
            extraFlySpeedMulti += ModConfig.LEGEND_STORM_LORD_FLY_SPEED;
            // Extra speed and attack speed while it rains
            if (player.m_9236_().m_46471_()) {
                // The same 0.3 goes to movement speed and to attack speed; the flying-speed part
                // above applies whether or not the check passes.
                extraRainSpeed += 0.3f;
                extraRainAttackSpeed += 0.3f;
            }
        }
        // Both sea bonuses depend on m_20069_ at the moment of this call, so they disappear on the
        // first recomputation after that check turns false.
        if (TalentData.hasTalent(player, TalentType.LEGEND_SEA_SOVEREIGN) && player.m_20069_()) {
            extraAttackMulti += ModConfig.LEGEND_SEA_SOVEREIGN_ATTACK;
            extraDefenseMulti += ModConfig.LEGEND_SEA_SOVEREIGN_DEFENSE;
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_BATTLE_GOD)) {
            if (player instanceof PlayerExtension ext) {
                allStatMulti += ext.getPersistentData().m_128457_("BattleGodStackBonus");
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_DRAGON_SLAYER)) {
            if (player instanceof PlayerExtension ext) {
                allStatMulti += ext.getPersistentData().m_128457_("StolenStats");
            }
        }
        // The light level at the player's block position is compared with a config threshold;
        // values below it grant the bonus.
        if (TalentData.hasTalent(player, TalentType.LEGEND_NIGHT_STALKER)
                && player.m_9236_().m_46803_(player.m_20183_()) < ModConfig.TALENT_STORM_LORD_FLIGHT_BRIGHTNESS) {
            allStatMulti += ModConfig.LEGEND_NIGHT_STALKER_ALL_STATS;
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player instanceof PlayerExtension ext) {
                long flyTime = ext.getPersistentData().m_128454_("ValkyrieFlyTime");
                // ValkyrieFlyTime is a stored timestamp; the bonus holds while the m_46467_ value
                // minus that timestamp stays under the configured duration, and it lapses on the
                // first pass after that.
                if (player.m_9236_().m_46467_() - flyTime < ModConfig.TALENT_VALKYRIE_FLIGHT_DURATION) {
                    allStatMulti += ModConfig.LEGEND_VALKYRIE_ALL_STATS;
                }
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_EXPLORER)) {
            if (player instanceof PlayerExtension ext) {
                int biomeCount = ext.getPersistentData().m_128451_("ExploredBiomesCount");
                // The per-biome bonus is capped; for instance, with a per-biome value of 0.02 and
                // a cap of 0.5, 30 biomes would give 0.6, which is cut to 0.5.
                allStatMulti += Math.min(biomeCount * ModConfig.LEGEND_WORLD_EXPLORER_PER_BIOME,
                        ModConfig.LEGEND_WORLD_EXPLORER_MAX_BIOME);
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_DIMENSION_TRAVELER)) {
            if (player instanceof PlayerExtension ext) {
                long lastTeleport = ext.getPersistentData().m_128454_("LastDimTravelTime");
                // Same timestamp pattern as Valkyrie, with a fixed window of 600 instead of a
                // config value.
                if (player.m_9236_().m_46467_() - lastTeleport < 600L) {
                    allStatMulti += ModConfig.LEGEND_DIMENSION_TRAVELER_STATS;
                }
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_THUNDER_FLASH)) {
            if (player instanceof PlayerExtension ext) {
                extraAttackMulti += ext.getPersistentData().m_128457_("ThunderFlashAttackBonus");
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_SOUL_HARVESTER)) {
            if (player instanceof PlayerExtension ext) {
                int souls = ext.getPersistentData().m_128451_("SoulHarvesterCount");
                // Uncapped: the bonus grows linearly with the stored soul count, so a large count
                // can push every shared multiplier very high.
                allStatMulti += souls * ModConfig.LEGEND_SOUL_HARVESTER_PER_SOUL;
            }
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_EARTH_MASTER) && player.m_20096_()) {
            // The effect lasts 40 and is reapplied on each pass while m_20096_ holds, so it runs
            // out on its own once passes stop reapplying it.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, false));
        }
        // Once per second: apply effect and remove one harmful effect
        if (TalentData.hasTalent(player, TalentType.LEGEND_LIGHT_GUARDIAN) && player.m_9236_().m_46467_() % 20L == 0L) {
            // This branch fires only when the m_46467_ value is a multiple of 20, so it depends on
            // this method running on that exact value.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false));
            // Only the first active effect whose type fails m_19486_ is removed per firing; any
            // others wait for later firings.
            player.m_21220_().stream().filter(effect -> !effect.m_19544_().m_19486_()).findFirst()
                    .ifPresent(effect -> player.m_21195_(effect.m_19544_()));
        }
        // The match is a substring test on the string form of the biome lookup, so any biome whose
        // text contains "forest" or "plains" anywhere qualifies.
        String biome = player.m_9236_().m_204166_(player.m_20183_()).toString();
        if (TalentData.hasTalent(player, TalentType.LEGEND_NATURE_SPIRIT)
                && (biome.contains("forest") || biome.contains("plains"))) {
            allStatMulti += ModConfig.LEGEND_NATURE_SPIRIT_STATS;
        }
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_EXPLORER)) {
            if (player instanceof PlayerExtension ext) {
                int explored = ext.getPersistentData().m_128451_("ExploredChunks");
                // The per-chunk bonus is 0.00001 with a cap of 0.5: 20000 chunks give 0.2, and
                // 50000 or more give 0.5.
                allStatMulti += Math.min(explored * 1e-05f, 0.5f);
            }
        }

        // The shared legend total is added only after all contributions are gathered, so every
        // counter above lands in the health multiplier as well.
        healthMulti += allStatMulti;
        // MULTIPLY_BASE scales the attribute's base value, so the flat modifiers applied earlier
        // are not multiplied by this slot.
        updateAttribute(player, Attributes.f_22276_, HEALTH_MULTIPLIER_ID, "Talent Health Multiplier", 
                healthMulti, AttributeModifier.Operation.MULTIPLY_BASE);
        
        // Defense Calculation
        // Base Defense Flat
        float defenseFlat = TalentData.getTalentValue(player, TalentType.DEFENSE);
        if (TalentData.hasTalent(player, TalentType.LEGEND_BLOOD_DEMON)) {
            // Bloodthirsty Demon: flat defense grows with missing health
            float missingPercent = (player.m_21233_() - player.m_21223_()) / player.m_21233_();
            defenseFlat += missingPercent * 100.0f;
        }
        
        float defenseMulti = 0.0f;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TITAN)) defenseMulti += 0.25f;

        // Defense gets the shared legend total plus the sea bonus, on top of Titan's 0.25.
        defenseMulti += allStatMulti + extraDefenseMulti;
        
        // Flat and multiplier slots are written separately so each can be added or removed on its
        // own as its total crosses zero.
        updateAttribute(player, Attributes.f_22284_, DEFENSE_MODIFIER_ID, "Talent Defense Flat", 
                defenseFlat, AttributeModifier.Operation.ADDITION);
        updateAttribute(player, Attributes.f_22284_, DEFENSE_MULTIPLIER_ID, "Talent Defense Multiplier", 
                defenseMulti, AttributeModifier.Operation.MULTIPLY_BASE);

        // Attack Calculation
        // Base Attack Flat
        float attackFlat = TalentData.getTalentValue(player, TalentType.ATTACK);
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_DRAGON_BLOOD)) {
            // A fixed 6 points is added to the talent's flat attack.
            attackFlat += 6.0f;
        }
        updateAttribute(player, Attributes.f_22281_, ATTACK_MODIFIER_ID, "Talent Attack Flat", 
                attackFlat, AttributeModifier.Operation.ADDITION);
                
        float attackMulti = 0.0f;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TITAN)) attackMulti += 0.25f;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_BERSERKER)) {
            float missingHp = (player.m_21233_() - player.m_21223_()) / player.m_21233_();
            // The factor 100 times 0.01 cancels out, so the bonus equals the missing fraction
            // times the config ratio; at half health with a ratio of 2 it adds 1.0 to the
            // multiplier.
            float bonusPercent = missingHp * 100.0f * 0.01f * ModConfig.LEGEND_BERSERKER_HP_DAMAGE_RATIO;
            attackMulti += bonusPercent;
        }
        // Legend Wind Walker: current movement speed adds to attack multiplier
        if (TalentData.hasTalent(player, TalentType.LEGEND_WIND_WALKER)) {
            // This reads the current value of f_22279_, which still carries the speed modifiers
            // from the previous pass because the speed slot is only updated further down.
            attackMulti += (float) player.m_21133_(Attributes.f_22279_);
        }
        // Valkyrie: attack is suppressed shortly after becoming invulnerable
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            if (player instanceof PlayerExtension ext) {
                long invulTime = ext.getPersistentData().m_128454_("ValkyrieInvulTime");
                if (player.m_9236_().m_46467_() - invulTime < 60) {
                    // Subtracting 100 makes attackMulti negative unless the other bonuses exceed
                    // 100, and updateAttribute then removes the attack multiplier modifier instead
                    // of applying a negative one.
                    extraAttackMulti -= 100.0f;
                }
            }
        }
        // Legend bonuses for attack
        
        attackMulti += allStatMulti + extraAttackMulti;
        
        // Together with the flat slot above and the Emerald slots applied later, this is one of
        // several modifiers this class keeps on f_22281_.
        updateAttribute(player, Attributes.f_22281_, ATTACK_MULTIPLIER_ID, "Talent Attack Multiplier", 
                attackMulti, AttributeModifier.Operation.MULTIPLY_BASE);

        // Speed Calculation (Movement)
        // Base Speed Multi
        float speedMulti = TalentData.getTalentValue(player, TalentType.SPEED);
        // These fixed and config bonuses stack with the talent's own speed value, which here is
        // used directly as a multiplier rather than a flat amount.
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_RANGER)) speedMulti += 0.3f;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_EXPLORER)) speedMulti += 0.5f;
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_ARCHMAGE)) speedMulti += ModConfig.ULTIMATE_ARCHMAGE_SPEED;
        // The rune check is delegated to TalentEventHandler; a matching rune adds 0.35.
        if (TalentEventHandler.hasYuban9InAgileSlots(player)) speedMulti += 0.35f;
        // Legend Asura speed bonus (stacking)
        if (TalentData.hasTalent(player, TalentType.LEGEND_ASURA)) {
            if (player instanceof PlayerExtension ext) {
                // AsuraStackBonus is also read for attack speed below, so one stored value raises
                // both stats.
                speedMulti += ext.getPersistentData().m_128457_("AsuraStackBonus");
            }
        }
        
        speedMulti += allStatMulti + extraRainSpeed;
        // Movement speed has only this multiplier slot in this method; there is no flat speed
        // modifier.
        updateAttribute(player, Attributes.f_22279_, SPEED_MODIFIER_ID, "Talent Speed Bonus", 
                speedMulti, AttributeModifier.Operation.MULTIPLY_BASE);

        // Knockback Resistance
        float kbValue = TalentData.getTalentValue(player, TalentType.KNOCKBACK_RES);
        // Ultimate Titan or Fortress Commander: full knockback resistance
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TITAN) || 
                TalentData.hasTalent(player, TalentType.LEGEND_FORTRESS_COMMANDER)) {
            // Titan or Fortress Commander adds 1.0 on top of the talent value, and either one
            // alone is enough.
            kbValue += 1.0f; // 100% KB resistance
        }
        updateAttribute(player, Attributes.f_22278_, KNOCKBACK_RES_MODIFIER_ID, "Talent Knockback Res Bonus", 
                kbValue, AttributeModifier.Operation.ADDITION);

        // Attack Speed
        float attackSpeedMulti = TalentData.getTalentValue(player, TalentType.ATTACK_SPEED);
        
        if (TalentData.hasTalent(player, TalentType.LEGEND_VALKYRIE)) {
            // Valkyrie adds a fixed 0.5 here, separate from its timed all-stat bonus, which attack
            // speed does not receive.
            attackSpeedMulti += 0.50f; // +50% base attack speed
        }
        
        attackSpeedMulti += extraRainAttackSpeed;
        
        // Attack speed uses two multiplier slots: this one for talent, Valkyrie and weather
        // bonuses, and a second one for stored stacking bonuses.
        updateAttribute(player, Attributes.f_22283_, ATTACK_SPEED_MODIFIER_ID, "Talent Attack Speed Bonus", 
                attackSpeedMulti, AttributeModifier.Operation.MULTIPLY_BASE);

        // Dynamic Attack Speed Multipliers (separate modifier)
        {
            float legendAttackSpeedMulti = 0.0f;
            if (TalentData.hasTalent(player, TalentType.LEGEND_ASURA)) {
                if (player instanceof PlayerExtension ext) {
                    legendAttackSpeedMulti += ext.getPersistentData().m_128457_("AsuraStackBonus");
                }
            }
            // Yuban21 attack speed bonus
            if (player instanceof PlayerExtension ext) {
                // Unlike the other counters, this key is read for every PlayerExtension player
                // without a talent check.
                legendAttackSpeedMulti += ext.getPersistentData().m_128457_("Yuban21AttackSpeedBonus");
            }
            updateAttribute(player, Attributes.f_22283_, LEGEND_ATTACK_SPEED_MULTIPLIER_ID, "Legend Attack Speed Multiplier", 
                    legendAttackSpeedMulti, AttributeModifier.Operation.MULTIPLY_BASE);
        }

        // Flying speed (separate modifier)
        {
            // The fly-speed total comes only from the Storm Lord config value; without that talent
            // it is zero, and any existing modifier in this slot is removed.
            updateAttribute(player, Attributes.f_22280_, 
                    UUID.fromString("45678901-2345-6789-0123-456789012346"), "Talent Flying Speed Bonus",
                    extraFlySpeedMulti, AttributeModifier.Operation.MULTIPLY_BASE);
        }

        // Apply Emerald upgrade attribute bonuses
        applyEmeraldUpgrades(player);
    }
    
    /**
     * Keeps at most one modifier per ID on the given attribute: an unchanged value is left alone,
     * a changed one is removed and re-added, and a value of zero or less leaves the slot empty.
     * Float totals are widened to double before the exact equality test.
     */
    private static void updateAttribute(ServerPlayer player, net.minecraft.world.entity.ai.attributes.Attribute attribute, 
                                      UUID modifierId, String name, double value, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        // Attributes the player does not have are skipped without error.
        if (instance == null) return;
        
        AttributeModifier existing = instance.m_22111_(modifierId);
        // Check if value changed or if we need to update
        if (existing != null) {
            // Exact equality is enough because identical inputs yield identical totals; any
            // difference, however small, forces a replace.
            if (existing.m_22218_() == value) return; // No change
            // The old modifier is removed before adding so the reused ID never appears twice on
            // the instance, and so a drop to zero or below also clears the slot.
            instance.m_22120_(modifierId);
        }
        
        // Only positive values are applied
        if (value > 0) {
            // New modifiers are created only for positive totals; negative totals, such as the
            // Valkyrie attack penalty, produce removal only.
            instance.m_22118_(new AttributeModifier(modifierId, name, value, operation));
        }
    }

    // Emerald Upgrade Modifiers
    private static final UUID EMERALD_ATTACK_MAINHAND_ID = UUID.fromString("11111111-1111-1111-1111-111111111111");
    private static final UUID EMERALD_ATTACK_OFFHAND_ID = UUID.fromString("22222222-2222-2222-2222-222222222222");
    private static final UUID EMERALD_ATTACK_MAINHAND_PCT_ID = UUID.fromString("33333333-3333-3333-3333-333333333333");
    private static final UUID EMERALD_ARMOR_HEAD_ID = UUID.fromString("44444444-4444-4444-4444-444444444441");
    private static final UUID EMERALD_ARMOR_CHEST_ID = UUID.fromString("44444444-4444-4444-4444-444444444442");
    private static final UUID EMERALD_ARMOR_LEGS_ID = UUID.fromString("44444444-4444-4444-4444-444444444443");
    private static final UUID EMERALD_ARMOR_FEET_ID = UUID.fromString("44444444-4444-4444-4444-444444444444");
    private static final UUID EMERALD_TOUGHNESS_HEAD_ID = UUID.fromString("55555555-5555-5555-5555-555555555551");
    private static final UUID EMERALD_TOUGHNESS_CHEST_ID = UUID.fromString("55555555-5555-5555-5555-555555555552");
    private static final UUID EMERALD_TOUGHNESS_LEGS_ID = UUID.fromString("55555555-5555-5555-5555-555555555553");
    private static final UUID EMERALD_TOUGHNESS_FEET_ID = UUID.fromString("55555555-5555-5555-5555-555555555554");
    private static final UUID EMERALD_SHIELD_ARMOR_MAINHAND_ID = UUID.fromString("66666666-6666-6666-6666-666666666661");
    private static final UUID EMERALD_SHIELD_ARMOR_OFFHAND_ID = UUID.fromString("66666666-6666-6666-6666-666666666662");

    /**
     * Applies upgrade-level bonuses from the two hands and four armor slots, then the rune-panel
     * bonus; each slot either gets a positive value or is passed 0 so a stale modifier is cleared.
     */
    private static void applyEmeraldUpgrades(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();

        // Items without a tag count as level 0.
        int mainLevel = main.m_41782_() ? main.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0;
        int offLevel = off.m_41782_() ? off.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0;

        boolean mainIsWeapon = ItemTypeUtils.isWeapon(main);
        boolean mainIsRanged = ItemTypeUtils.isRangedWeapon(main);
        boolean offIsWeapon = ItemTypeUtils.isWeapon(off);
        boolean offIsRanged = ItemTypeUtils.isRangedWeapon(off);
        boolean mainIsTool = ItemTypeUtils.isTool(main);
        boolean offIsTool = ItemTypeUtils.isTool(off);

        // Attack bonus
        double mainAttackBonus = 0;
        // The tool test runs first, so an item that counts as both tool and weapon gets half per
        // level; level 6 gives 3.0 as a tool and 6.0 as a weapon or ranged weapon, and negative
        // levels give 0.
        if (mainIsTool) {
            mainAttackBonus = Math.max(0, mainLevel) * 0.5;
        } else if (mainIsWeapon || mainIsRanged) {
            mainAttackBonus = Math.max(0, mainLevel);
        }

        double offAttackBonus = 0;
        if (offIsTool) {
            offAttackBonus = Math.max(0, offLevel) * 0.5;
        } else if (offIsWeapon || offIsRanged) {
            offAttackBonus = Math.max(0, offLevel);
        }

        updateAttribute(player, Attributes.f_22281_, EMERALD_ATTACK_MAINHAND_ID, "Emerald Attack Mainhand", mainAttackBonus, AttributeModifier.Operation.ADDITION);
        updateAttribute(player, Attributes.f_22281_, EMERALD_ATTACK_OFFHAND_ID, "Emerald Attack Offhand", offAttackBonus, AttributeModifier.Operation.ADDITION);

        // +10% attack at level 24
        double mainAttackPct = (mainIsWeapon && mainLevel >= 24) ? 0.10 : 0.0;
        // Only a main-hand item that passes isWeapon qualifies, not a ranged-only one;
        // MULTIPLY_TOTAL applies after the base-multiplier slots set earlier.
        updateAttribute(player, Attributes.f_22281_, EMERALD_ATTACK_MAINHAND_PCT_ID, "Emerald Attack Mainhand Percent", mainAttackPct, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Armor bonus
        for (int i = 0; i < 4; i++) {
            // Loop index 0 to 3 is mapped below with 3 as head, 2 chest, 1 legs and 0 (the default
            // branch) feet.
            ItemStack armorStack = player.m_150109_().f_35975_.get(i);
            if (ItemTypeUtils.isArmor(armorStack)) {
                int level = armorStack.m_41782_() ? armorStack.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0;
                UUID armorUuid, toughnessUuid;
                String name;
                switch (i) {
                    case 3:
                        armorUuid = EMERALD_ARMOR_HEAD_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_HEAD_ID;
                        name = "Head";
                        break;
                    case 2:
                        armorUuid = EMERALD_ARMOR_CHEST_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_CHEST_ID;
                        name = "Chest";
                        break;
                    case 1:
                        armorUuid = EMERALD_ARMOR_LEGS_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_LEGS_ID;
                        name = "Legs";
                        break;
                    default:
                        armorUuid = EMERALD_ARMOR_FEET_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_FEET_ID;
                        name = "Feet";
                        break;
                }

                // Armor gains one point per level; toughness is a flat 1.0 once the level reaches
                // 8, and 0 below that, which clears the toughness slot.
                updateAttribute(player, Attributes.f_22284_, armorUuid, "Emerald Armor " + name, Math.max(0, level), AttributeModifier.Operation.ADDITION);
                updateAttribute(player, Attributes.f_22285_, toughnessUuid, "Emerald Toughness " + name, level >= 8 ? 1.0 : 0.0, AttributeModifier.Operation.ADDITION);
            } else {
                // Non-armor in a slot still resolves that slot's IDs, so the 0.0 values below
                // remove any modifier left from a previously worn piece.
                UUID armorUuid, toughnessUuid;
                switch (i) {
                    case 3:
                        armorUuid = EMERALD_ARMOR_HEAD_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_HEAD_ID;
                        break;
                    case 2:
                        armorUuid = EMERALD_ARMOR_CHEST_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_CHEST_ID;
                        break;
                    case 1:
                        armorUuid = EMERALD_ARMOR_LEGS_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_LEGS_ID;
                        break;
                    default:
                        armorUuid = EMERALD_ARMOR_FEET_ID;
                        toughnessUuid = EMERALD_TOUGHNESS_FEET_ID;
                        break;
                }
                updateAttribute(player, Attributes.f_22284_, armorUuid, "Emerald Armor Clear", 0.0, AttributeModifier.Operation.ADDITION);
                updateAttribute(player, Attributes.f_22285_, toughnessUuid, "Emerald Toughness Clear", 0.0, AttributeModifier.Operation.ADDITION);
            }
        }

        // Shield armor bonus
        if (main.m_41720_() instanceof ShieldItem) {
            // Any ShieldItem grants one armor point per level from the hand holding it; both hands
            // are handled independently, so two shields stack.
            updateAttribute(player, Attributes.f_22284_, EMERALD_SHIELD_ARMOR_MAINHAND_ID, "Emerald Shield Armor Mainhand", Math.max(0, mainLevel), AttributeModifier.Operation.ADDITION);
        } else {
            updateAttribute(player, Attributes.f_22284_, EMERALD_SHIELD_ARMOR_MAINHAND_ID, "Emerald Shield Armor Mainhand", 0.0, AttributeModifier.Operation.ADDITION);
        }
        if (off.m_41720_() instanceof ShieldItem) {
            updateAttribute(player, Attributes.f_22284_, EMERALD_SHIELD_ARMOR_OFFHAND_ID, "Emerald Shield Armor Offhand", Math.max(0, offLevel), AttributeModifier.Operation.ADDITION);
        } else {
            updateAttribute(player, Attributes.f_22284_, EMERALD_SHIELD_ARMOR_OFFHAND_ID, "Emerald Shield Armor Offhand", 0.0, AttributeModifier.Operation.ADDITION);
        }

        // Yuban19 Rune in the wisdom slots affects attributes
        // +2% Speed, +2% Max Health, +2% Armor, +2% Attack per remaining rune cost
        if (hasYuban19InWisdomSlots(player)) {
            // The limit starts from config and is raised by 4 if a matching rune is found anywhere
            // in the first SLOT_COUNT stored entries.
            int limit = ModConfig.RUNE_COST_LIMIT;
            // Check Yuban13: +4 rune limit
            boolean hasY13 = false;
            if (player instanceof PlayerExtension ext) {
                net.minecraft.nbt.CompoundTag data = ext.getPersistentData();
                if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                    net.minecraft.nbt.CompoundTag panel = data.m_128469_("RunePanel");
                    net.minecraft.nbt.ListTag itemsList = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                    for (int k = 0; k < Math.min(itemsList.size(), RunePanelMenu.SLOT_COUNT); k++) {
                        ItemStack stack = ItemStack.m_41712_(itemsList.m_128728_(k));
                        // The scan stops at the first empty-checked match; one copy is enough for
                        // the limit bonus.
                        if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN13.get())) { hasY13 = true; break; }
                    }
                }
            }
            if (hasY13) limit += 4;
            // This second scan adds the cost of every non-empty stored rune, including the Yuban19
            // and Yuban13 runes themselves.
            int totalCost = 0;
            if (player instanceof PlayerExtension ext) {
                net.minecraft.nbt.CompoundTag data = ext.getPersistentData();
                if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                    net.minecraft.nbt.CompoundTag panel = data.m_128469_("RunePanel");
                    net.minecraft.nbt.ListTag itemsList = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                    for (int k = 0; k < Math.min(itemsList.size(), RunePanelMenu.SLOT_COUNT); k++) {
                        ItemStack stack = ItemStack.m_41712_(itemsList.m_128728_(k));
                        if (!stack.m_41619_()) {
                            totalCost += ItemTypeUtils.getRuneCost(stack);
                        }
                    }
                }
            }
            // Overspending clamps to zero rather than giving a penalty; with a limit of 20 and a
            // total cost of 15, remaining is 5 and the bonus is 0.10.
            int remaining = Math.max(0, limit - totalCost);
            double bonusPct = remaining * 0.02; // 2% per remaining rune cost
            // The same percentage goes to four attributes, all as MULTIPLY_TOTAL, so it scales
            // their final values, including the talent modifiers above.
            updateAttribute(player, Attributes.f_22279_, YUBAN19_SPEED_ID, "Rune Y19 Speed", bonusPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22276_, YUBAN19_HP_ID, "Rune Y19 MaxHP", bonusPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22284_, YUBAN19_ARMOR_ID, "Rune Y19 Armor", bonusPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22281_, YUBAN19_ATTACK_ID, "Rune Y19 Attack", bonusPct, AttributeModifier.Operation.MULTIPLY_TOTAL);
        } else {
            // Without the rune in the checked positions, all four slots receive 0.0 and any
            // modifier from an earlier pass is removed.
            updateAttribute(player, Attributes.f_22279_, YUBAN19_SPEED_ID, "Rune Y19 Speed", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22276_, YUBAN19_HP_ID, "Rune Y19 MaxHP", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22284_, YUBAN19_ARMOR_ID, "Rune Y19 Armor", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
            updateAttribute(player, Attributes.f_22281_, YUBAN19_ATTACK_ID, "Rune Y19 Attack", 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
    }

    // Yuban19 rune working slot attribute modifiers
    private static final UUID YUBAN19_SPEED_ID = UUID.fromString("9a0b1c2d-3e4f-5678-9012-345678901234");
    private static final UUID YUBAN19_HP_ID = UUID.fromString("9a0b1c2d-3e4f-5678-9012-345678901235");
    private static final UUID YUBAN19_ARMOR_ID = UUID.fromString("9a0b1c2d-3e4f-5678-9012-345678901236");
    private static final UUID YUBAN19_ATTACK_ID = UUID.fromString("9a0b1c2d-3e4f-5678-9012-345678901237");

    /**
     * Looks only at positions 5 and 6 of the stored Items list and returns true on the first
     * non-empty Yuban19 found there.
     */
    private static boolean hasYuban19InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            net.minecraft.nbt.CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                net.minecraft.nbt.CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag itemsList = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // The bound on the list size keeps a short list from being indexed past its end; a
                // list with five or fewer entries yields false.
                for (int i = 5; i <= 6 && i < itemsList.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(itemsList.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN19.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
