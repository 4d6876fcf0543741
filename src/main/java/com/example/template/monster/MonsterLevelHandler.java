/*
 * Gives each newly added hostile or neutral Mob a rarity and a level, equips and upgrades its
 * gear, and scales its health, damage and speed through attribute modifiers. In the dungeon, a
 * non-player death can also spawn a silverfish when a player carries the VERMIN affix. init
 * registers two Architectury listeners. The ADD listener runs rollRarity, applyEquipmentLogic, a
 * level roll and applyRarity, in that order; the LIVING_DEATH listener handles VERMIN. In the
 * dungeon, rarity odds and level bounds come from the player with the smallest d within 128, while
 * the RAGE, BERSERK and VERMIN affixes are read from every player in the level.
 */
package com.example.template.monster;

import com.example.template.CommonClass;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.MobDataExtension;
import com.example.template.extension.PlayerExtension;
import com.example.template.refining.RefinedAttribute;
import com.example.template.refining.RefiningHandler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.Level;

public class MonsterLevelHandler {
    // 固定 UUID 用于属性修改器（不会清除其他 mod 的修改）
    private static final UUID HEALTH_MODIFIER_UUID = UUID.fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0");
    /**
     * These fixed UUIDs, together with the BERSERK one built inline in applyRarity, are the only
     * modifier keys this class uses. Each attribute step in applyRarity passes the same UUID to
     * m_22120_ and then to the new AttributeModifier, so it only ever touches modifiers under
     * these keys.
     */
    private static final UUID DAMAGE_MODIFIER_UUID = UUID.fromString("f1f1f1f1-f1f1-f1f1-f1f1-f1f1f1f1f1f1");
    private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("f2f2f2f2-f2f2-f2f2-f2f2-f2f2f2f2f2f2");
    
    // 装备掉落概率为 10%（0.1）
    private static final float EQUIPMENT_DROP_CHANCE = 0.1f;
    // 装备生成概率为 30%
    private static final float EXTRA_EQUIP_CHANCE = 0.3f;

    /**
     * Each call registers another pair of listeners, so calling it twice would run every roll
     * twice per event.
     */
    public static void init() {
        // 监听实体死亡
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            // Only deaths in the dungeon are considered; everywhere else the listener just passes.
            if (entity.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY))
            {
                // 死亡的不是玩家，且有玩家带有 VERMIN 词缀时，有概率生成蠹虫
                if (!(entity instanceof net.minecraft.world.entity.player.Player)) {
                    // vermin becomes true if any player in the level lists VERMIN in
                    // ActiveDungeonAffixes, however far away that player is. The inner break ends
                    // the list scan, and the check after each player ends the player loop.
                    boolean vermin = false;
                    for (net.minecraft.world.entity.player.Player p : entity.m_9236_().m_6907_()) {
                        if (p instanceof PlayerExtension ext) {
                            CompoundTag pdata = ext.getPersistentData();
                            if (pdata.m_128441_("ActiveDungeonAffixes")) {
                                ListTag list = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.m_128778_(i).equals("VERMIN")) {
                                        vermin = true; break;
                                    }
                                }
                            }
                        }
                        if (vermin) break;
                    }
                    // With VERMIN active, about three in ten non-player deaths spawn a silverfish.
                    // A silverfish's own death passes the same checks, so it can roll another.
                    if (vermin && entity.m_9236_().f_46441_.m_188501_() < 0.30f) {
                        // 生成蠹虫
                        var silverfish = EntityType.f_20523_.m_20615_(entity.m_9236_());
                        if (silverfish != null) {
                            // Takes the dead entity's coordinates and rotation before it is added
                            // to the level.
                            silverfish.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
                            silverfish.m_20049_("TemplateMod_DungeonMob"); // else the dungeon's spawn filter refuses it
                            entity.m_9236_().m_7967_(silverfish);
                        }
                    }
                }
            }
            // Passing lets the death proceed and leaves other listeners free to act.
            return EventResult.pass();
        });
        EntityEvent.ADD.register((entity, level) -> {
            // Returns at once when level.f_46443_ is set, so all rolls below happen only when it
            // is false.
            if (level.f_46443_) return EventResult.pass();
            // Any failure is printed and swallowed, so the entity is still added with whatever
            // steps finished. Because the rarity marker is written before equipment and stats, a
            // mob that fails midway is never retried.
            try {
                if (entity instanceof Mob mob && isValidMob(mob)) {
                    // Check if already initialized
                    if (mob.m_19880_().stream().anyMatch(t -> t.startsWith("TemplateMod_Rarity:"))) {
                        return EventResult.pass();
                    }
                    
                    MonsterRarity rarity = rollRarity(level.f_46441_, level, mob);
                    mob.m_20049_("TemplateMod_Rarity:" + rarity.name());
                    
                    // Item logic: Apply preset items for the rarity level
                    applyEquipmentLogic(mob, rarity, level.f_46441_);
                    
                    // Level logic: in the dungeon use the nearest player's bounds, elsewhere the rarity's bounds
                    int levelValue;
                    // In the dungeon, rarity does not affect the level: bounds come from the
                    // nearest player's DungeonMinLevel and DungeonMaxLevel. Elsewhere each rarity
                    // has its own band.
                    if (level.m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                        int[] bounds = resolveDungeonBoundsNearPlayer(mob);
                        levelValue = rollLevelInBounds(level.f_46441_, bounds[0], bounds[1]);
                    } else {
                        levelValue = rollLevelByRarity(level.f_46441_, rarity);
                    }
                    mob.m_20049_("TemplateMod_Level:" + levelValue);
                    
                    applyRarity(mob, rarity, levelValue);
                }
            } catch (Throwable t) {
                System.err.println("[TemplateMod] MonsterLevelHandler error: " + t.getMessage());
                t.printStackTrace();
            }
            return EventResult.pass();
        });
    }

    /**
     * Mobs implementing neither Enemy nor NeutralMob get no rarity, gear or stats and pass through
     * unchanged.
     */
    private static boolean isValidMob(Mob mob) {
        return mob instanceof Enemy || mob instanceof NeutralMob;
    }

    /**
     * Rounds count * multiplier up or down at random, so the expected result equals the exact
     * product. Example: count 3 and multiplier 1.5 give total 4.5, base 4 and chance 0.5, so the
     * result is 5 half the time and 4 otherwise.
     */
    public static int applyMultiplier(int count, float multiplier, RandomSource random) {
        float total = count * multiplier;
        int base = (int) total;
        float chance = total - base;

        // The fractional part is the chance of one extra
        if (chance > 0 && random.m_188501_() < chance) {
            base++;
        }

        return base;
    }

    /**
     * Checks one draw against cumulative thresholds, rarest first. With the default weights, the
     * cut points are 0.001 MYTHIC, 0.006 LEGENDARY, 0.026 EPIC, 0.076 RARE and 0.276 UNCOMMON; any
     * roll of 0.276 or more is COMMON.
     */
    private static MonsterRarity rollRarity(RandomSource random, Level level, Mob mob) {
        float roll = random.m_188501_();
        
        // Default fixed weights
        float mythic = 0.001f;
        float legendary = 0.005f;
        float epic = 0.02f;
        float rare = 0.05f;
        float uncommon = 0.20f;
        
        // In the dungeon, scale up by the tier of the nearest player
        if (level.m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
            // Stays 1 when no PlayerExtension player is within 128, so a lone mob in the dungeon
            // still gets the tier-1 boost.
            int dungeonTier = 1;
            List<? extends Player> players = level.m_6907_();
            double bestDistance = Double.MAX_VALUE;
            for (Player p : players) {
                double d = p.m_20270_(mob);
                if (d <= 128 && p instanceof PlayerExtension ext && d < bestDistance) {
                    bestDistance = d;
                    dungeonTier = ext.getPersistentData().m_128451_("DungeonTier");
                }
            }
            
            if (dungeonTier < 1) dungeonTier = 1;
            
            // Tier 2 example: the weights become 0.005, 0.025, 0.08, 0.15 and 0.20 (uncommon never
            // scales). The cumulative cuts are then 0.005, 0.030, 0.110, 0.260 and 0.460, so
            // COMMON drops to a 54% share.
            mythic += dungeonTier * 0.002f; // +0.2% per tier
            legendary += dungeonTier * 0.01f; // +1% per tier
            epic += dungeonTier * 0.03f; // +3% per tier
            rare += dungeonTier * 0.05f; // +5% per tier
        }

        // Common is everything above the summed thresholds
        float currentThreshold = mythic;
        // The summed thresholds reach 0.276 + 0.092 per tier. At tier 7 that is 0.92, but from
        // tier 8 on it exceeds 1, and COMMON can no longer be returned.
        if (roll < currentThreshold) return MonsterRarity.MYTHIC;
        currentThreshold += legendary;
        if (roll < currentThreshold) return MonsterRarity.LEGENDARY;
        currentThreshold += epic;
        if (roll < currentThreshold) return MonsterRarity.EPIC;
        currentThreshold += rare;
        if (roll < currentThreshold) return MonsterRarity.RARE;
        currentThreshold += uncommon;
        if (roll < currentThreshold) return MonsterRarity.UNCOMMON;
        
        return MonsterRarity.COMMON;
    }

    /**
     * Splits the band into a lower half and an upper half. Example for COMMON 1..40: range is 40
     * and halfLen is 20. A draw below 0.70 picks uniformly from 1..20; otherwise
     * rollInUpperHalfWithWeights picks from 21..40.
     */
    private static int rollLevelByRarity(RandomSource random, MonsterRarity rarity) {
        int[] bounds = getLevelBounds(rarity);
        int min = bounds[0];
        int max = bounds[1];
        int range = Math.max(1, (max - min + 1));
        int halfLen = Math.max(1, range / 2);
        int lowerStart = min;
        int lowerEnd = Math.min(max, min + halfLen - 1);
        int upperStart = Math.min(max, lowerEnd + 1);
        // 70% uniformly in the lower half, otherwise weighted in the upper half
        if (random.m_188501_() < 0.70f && lowerStart <= lowerEnd) {
            return lowerStart + random.m_188503_(lowerEnd - lowerStart + 1);
        }
        return rollInUpperHalfWithWeights(random, upperStart, max);
    }

    /**
     * The bands overlap on purpose of the tables here: a level of 70, for instance, can come from
     * RARE, EPIC or LEGENDARY. Any rarity not listed falls back to the COMMON band.
     */
    private static int[] getLevelBounds(MonsterRarity rarity) {
        switch (rarity) {
            case COMMON: return new int[]{1, 40};
            case UNCOMMON: return new int[]{20, 60};
            case RARE: return new int[]{30, 70};
            case EPIC: return new int[]{60, 80};
            case LEGENDARY: return new int[]{70, 90};
            case MYTHIC: return new int[]{90, 100};
            default: return new int[]{1, 40};
        }
    }

    /**
     * Cuts start..max into five bins and picks one with weights 10:8:6:4:2 out of 30, then picks a
     * level uniformly inside it. Example for 21..40: upperLen is 20, so the bins are 21-24, 25-28,
     * 29-32, 33-36 and 37-40. A pick of 15 passes acc 10, stops at acc 18 and chooses bin 1,
     * giving 25..28.
     */
    private static int rollInUpperHalfWithWeights(RandomSource random, int start, int max) {
        // An empty range yields max, so callers always get a value within their bounds.
        if (start > max) return max;
        int upperLen = max - start + 1;
        // Five bins, lower bins more likely
        int[] weights = new int[]{10, 8, 6, 4, 2};
        int total = 0;
        for (int w : weights) total += w;
        float pick = random.m_188501_() * total;
        int binIdx = 0;
        float acc = 0;
        for (int i = 0; i < weights.length; i++) {
            acc += weights[i];
            if (pick < acc) { binIdx = i; break; }
        }
        // The floors spread uneven lengths across the bins. For 95..100, upperLen is 6 and the
        // bins are 95, 96, 97, 98 and 99-100.
        int binStart = start + (int)Math.floor(upperLen * (binIdx / 5.0));
        int binEnd = start + (int)Math.floor(upperLen * ((binIdx + 1) / 5.0)) - 1;
        // When upperLen is below 5, some bins would end before they start. Example: for 50..50,
        // bin 0 computes binEnd 49. These clamps turn such a bin into the single value binStart,
        // never beyond max.
        binStart = Math.min(binStart, max);
        binEnd = Math.min(Math.max(binEnd, binStart), max);
        return binStart + random.m_188503_(binEnd - binStart + 1);
    }

    /**
     * Defaults to 30..70 when no PlayerExtension player has d within 128, or when the chosen
     * player lacks either key.
     */
    private static int[] resolveDungeonBoundsNearPlayer(Mob mob) {
        int min = 30;
        int max = 70;
        List<? extends Player> players = mob.m_9236_().m_6907_();
        double best = Double.MAX_VALUE;
        PlayerExtension chosen = null;
        for (Player p : players) {
            double d = p.m_20270_(mob);
            if (d > 128) continue;
            if (p instanceof PlayerExtension pe) {
                if (d < best) { best = d; chosen = pe; }
            }
        }
        if (chosen != null) {
            CompoundTag data = chosen.getPersistentData();
            // Both keys must be present; a player with only one keeps the 30..70 default.
            if (data.m_128441_("DungeonMinLevel") && data.m_128441_("DungeonMaxLevel")) {
                min = data.m_128451_("DungeonMinLevel");
                max = data.m_128451_("DungeonMaxLevel");
                // A stored min below 1 becomes 1, and a max above 100 becomes 100. A reversed pair
                // is swapped, so 80 and 40 become 40..80.
                if (min < 1) min = 1;
                if (max > 100) max = 100;
                if (min > max) { int t = min; min = max; max = t; }
            }
        }
        return new int[]{min, max};
    }

    /**
     * Same 70/30 split as rollLevelByRarity, but with the bounds given directly. Example for
     * 30..70: range is 41 and halfLen is 20. The lower part is 30..49 and the weighted upper part
     * is 50..70.
     */
    private static int rollLevelInBounds(RandomSource random, int min, int max) {
        int range = Math.max(1, (max - min + 1));
        int halfLen = Math.max(1, range / 2);
        int lowerStart = min;
        int lowerEnd = Math.min(max, min + halfLen - 1);
        int upperStart = Math.min(max, lowerEnd + 1);
        if (random.m_188501_() < 0.70f && lowerStart <= lowerEnd) {
            return lowerStart + random.m_188503_(lowerEnd - lowerStart + 1);
        }
        return rollInUpperHalfWithWeights(random, upperStart, max);
    }

    /**
     * Only occupied slots are touched; empty slots keep their existing drop chance.
     */
    private static void setEquipmentDropChanceToFixed(Mob mob) {
        // Set all equipment drop chances to 0.1 (10%)
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!mob.m_6844_(slot).m_41619_()) {
                mob.m_21409_(slot, EQUIPMENT_DROP_CHANCE);
            }
        }
    }

    /**
     * Drop chances are fixed first for gear the mob already had, then a random set may be added.
     * Non-common mobs then enhance every piece, including the new ones. Drop chances are set again
     * at the end so that added gear also uses the 10% rate.
     */
    private static void applyEquipmentLogic(Mob mob, MonsterRarity rarity, RandomSource random) {
        // Existing equipment: 10% drop chance
        setEquipmentDropChanceToFixed(mob);

        // 30% chance to equip a random set of pieces
        if (random.m_188501_() < EXTRA_EQUIP_CHANCE) {
            equipRandomSet(mob, rarity, random);
        }
        
        if (rarity != MonsterRarity.COMMON) {
            enhanceExistingEquipment(mob, rarity, random);
        }

        // Re-apply drop chances (in case equipment was added)
        setEquipmentDropChanceToFixed(mob);
    }

    /**
     * Only MAINHAND and the four armour slots are candidates, so the offhand never gets gear here.
     */
    private static void equipRandomSet(Mob mob, MonsterRarity rarity, RandomSource random) {
        List<EquipmentSlot> allSlots = new ArrayList<>();
        allSlots.add(EquipmentSlot.MAINHAND);
        allSlots.add(EquipmentSlot.HEAD);
        allSlots.add(EquipmentSlot.CHEST);
        allSlots.add(EquipmentSlot.LEGS);
        allSlots.add(EquipmentSlot.FEET);
        // The java.util.Random is seeded from the level's random source, so the shuffle order
        // depends on that source's state.
        Collections.shuffle(allSlots, new Random(random.m_188505_()));
        
        // Randomly pick 1-5 slots to equip; occupied slots are skipped
        int targetCount = 1 + random.m_188503_(5);
        // Takes the first targetCount shuffled slots. Occupied ones are skipped rather than
        // replaced, so a mob already wearing a helmet that draws 2 with HEAD first gains at most
        // one piece.
        for (int i = 0; i < targetCount; i++) {
            EquipmentSlot slot = allSlots.get(i);
            if (mob.m_6844_(slot).m_41619_()) {
                ItemStack stack = createRandomTierEquipment(slot, random);
                if (!stack.m_41619_()) {
                    // New pieces are enhanced before being equipped. When enhanceExistingEquipment
                    // later sees them, their RefinedAttributes key makes it skip refining them
                    // again.
                    if (rarity != MonsterRarity.COMMON) {
                         enhanceEquipmentStack(stack, slot, rarity, random);
                    }
                    mob.m_8061_(slot, stack);
                    mob.m_21409_(slot, EQUIPMENT_DROP_CHANCE);
                }
            }
        }
    }
    
    /**
     * All five slot cases share one tier draw of 0..3, so the default arms of the inner switches
     * are never reached. Slots not listed fall to ItemStack.f_41583_.
     */
    private static ItemStack createRandomTierEquipment(EquipmentSlot slot, RandomSource random) {
        // Pick one of four material tiers
        int tierIndex = random.m_188503_(4);
        switch (slot) {
            case MAINHAND:
                return switch (tierIndex) {
                    case 0 -> new ItemStack(Items.f_42420_);
                    case 1 -> new ItemStack(Items.f_42430_);
                    case 2 -> new ItemStack(Items.f_42383_);
                    case 3 -> new ItemStack(Items.f_42388_);
                    default -> ItemStack.f_41583_;
                };
            case HEAD:
                return switch (tierIndex) {
                    case 0 -> new ItemStack(Items.f_42407_);
                    case 1 -> new ItemStack(Items.f_42476_);
                    case 2 -> new ItemStack(Items.f_42468_);
                    case 3 -> new ItemStack(Items.f_42472_);
                    default -> ItemStack.f_41583_;
                };
            case CHEST:
                return switch (tierIndex) {
                    case 0 -> new ItemStack(Items.f_42408_);
                    case 1 -> new ItemStack(Items.f_42477_);
                    case 2 -> new ItemStack(Items.f_42469_);
                    case 3 -> new ItemStack(Items.f_42473_);
                    default -> ItemStack.f_41583_;
                };
            case LEGS:
                return switch (tierIndex) {
                    case 0 -> new ItemStack(Items.f_42462_);
                    case 1 -> new ItemStack(Items.f_42478_);
                    case 2 -> new ItemStack(Items.f_42470_);
                    case 3 -> new ItemStack(Items.f_42474_);
                    default -> ItemStack.f_41583_;
                };
            case FEET:
                return switch (tierIndex) {
                    case 0 -> new ItemStack(Items.f_42463_);
                    case 1 -> new ItemStack(Items.f_42479_);
                    case 2 -> new ItemStack(Items.f_42471_);
                    case 3 -> new ItemStack(Items.f_42475_);
                    default -> ItemStack.f_41583_;
                };
            default:
                return ItemStack.f_41583_;
        }
    }

    /**
     * Walks every EquipmentSlot, OFFHAND included, so held shields and offhand weapons can also be
     * upgraded.
     */
    private static void enhanceExistingEquipment(Mob mob, MonsterRarity rarity, RandomSource random) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            if (!stack.m_41619_()) {
                enhanceEquipmentStack(stack, slot, rarity, random);
            }
        }
    }

    /**
     * The upgrade step and the refine step each run only when their NBT key is absent, so a stack
     * that already carries one keeps it. A null tag counts as having neither.
     */
    private static void enhanceEquipmentStack(ItemStack stack, EquipmentSlot slot, MonsterRarity rarity, RandomSource random) {
        if (stack.m_41619_()) return;
        
        CompoundTag tag = stack.m_41783_();
        boolean hasEmeraldUpgrade = tag != null && tag.m_128441_("EmeraldUpgradeLevel");
        boolean hasRefined = tag != null && tag.m_128441_("RefinedAttributes");
        
        // This branch is checked first, so a shield is handled as armour even in a hand slot and
        // draws from the armour attribute pool.
        if (stack.m_41720_() instanceof ArmorItem || stack.m_41720_() instanceof ShieldItem) {
            int maxUp = getArmorUpgradeMax(rarity);
            if (!hasEmeraldUpgrade && maxUp > 0) {
                // The level is drawn from 1..maxUp. A RARE armour piece gets 1, 2 or 3, and a
                // MYTHIC weapon gets 1 to 16.
                int lvl = 1 + random.m_188503_(maxUp);
                CommonClass.applyArmorUpgradeLevel(stack, lvl);
            }
            if (!hasRefined) {
                if (rarity != MonsterRarity.COMMON) {
                    applyRandomRefinedAttributes(stack, true, random);
                }
            }
        } else if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            // Check for any weapon-like item (TieredItem for swords/axes, ProjectileWeaponItem for bows/crossbows, etc.)
            if (stack.m_41720_() instanceof TieredItem || stack.m_41720_() instanceof ProjectileWeaponItem) {
                int maxUp = getWeaponUpgradeMax(rarity);
                if (!hasEmeraldUpgrade && maxUp > 0) {
                    int lvl = 1 + random.m_188503_(maxUp);
                    CommonClass.applyWeaponUpgradeLevel(stack, lvl);
                }
                if (!hasRefined) {
                    if (rarity != MonsterRarity.COMMON) {
                        applyRandomRefinedAttributes(stack, false, random);
                    }
                }
            }
        }
    }

    /**
     * COMMON, and any rarity not listed, give 0, which turns the armour upgrade off.
     */
    private static int getArmorUpgradeMax(MonsterRarity rarity) {
        return switch (rarity) {
            case UNCOMMON -> 2;
            case RARE -> 3;
            case EPIC -> 4;
            case LEGENDARY -> 5;
            case MYTHIC -> 6;
            default -> 0;
        };
    }

    /**
     * Weapon caps grow faster than armour caps: 16 against 6 at MYTHIC.
     */
    private static int getWeaponUpgradeMax(MonsterRarity rarity) {
        return switch (rarity) {
            case UNCOMMON -> 2;
            case RARE -> 4;
            case EPIC -> 8;
            case LEGENDARY -> 12;
            case MYTHIC -> 16;
            default -> 0;
        };
    }

    /**
     * Writes three distinct attributes drawn from a five-entry pool. MOVEMENT_SPEED and MAX_HEALTH
     * appear in both pools.
     */
    private static void applyRandomRefinedAttributes(ItemStack stack, boolean isArmor, RandomSource random) {
        List<RefinedAttribute> candidates = new ArrayList<>();
        if (isArmor) {
            candidates.add(RefinedAttribute.ARMOR);
            candidates.add(RefinedAttribute.ARMOR_TOUGHNESS);
            candidates.add(RefinedAttribute.MAX_HEALTH);
            candidates.add(RefinedAttribute.MOVEMENT_SPEED);
            candidates.add(RefinedAttribute.KNOCKBACK_RESISTANCE);
        } else {
            candidates.add(RefinedAttribute.ATTACK_DAMAGE);
            candidates.add(RefinedAttribute.ATTACK_SPEED);
            candidates.add(RefinedAttribute.ATTACK_KNOCKBACK);
            candidates.add(RefinedAttribute.MOVEMENT_SPEED);
            candidates.add(RefinedAttribute.MAX_HEALTH);
        }
        
        // Shuffling and taking the first three gives distinct attributes with no repeats.
        Collections.shuffle(candidates, new Random(random.m_188505_())); // Determine randomly
        
        // Pick 3 attributes
        int count = Math.min(3, candidates.size());
        
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        
        for (int i = 0; i < count; i++) {
            RefinedAttribute attr = candidates.get(i);
            CompoundTag subTag = new CompoundTag();
            subTag.m_128359_("AttributeName", attr.name());
            
            // 10% chance of the maximum value 0.15
            // Normal range: [0.05, 0.15)
            double value;
            // About one roll in ten is exactly 0.15; the rest fall in [0.05, 0.15). The top value
            // therefore appears far more often than any single value in the range.
            if (random.m_188501_() < 0.10f) {
                value = 0.15;
            } else {
                value = 0.05 + (random.m_188500_() * 0.10);
            }
            
            subTag.m_128347_("AttributeValue", value);
            subTag.m_128379_("Locked", false); // Default unlocked
            list.add(subTag);
        }
        
        // The list is stored before RefiningHandler.updateRefinedAttributes is called, so that
        // call runs on the stack with the new attributes in place.
        tag.m_128365_("RefinedAttributes", list);
        // Apply attributes immediately
        RefiningHandler.updateRefinedAttributes(stack);
    }

    /**
     * Records the level and rarity in two stores and then sets the stat modifiers. Each attribute
     * value is multiplied by one plus the computed multiplier.
     */
    private static void applyRarity(Mob mob, MonsterRarity rarity, int levelValue) {
        // Store level and rarity in the entity's persistent data
        if (mob instanceof EntityExtension ext) {
            ext.getPersistentData().m_128405_("TemplateMod_MonsterLevel", levelValue);
            ext.getPersistentData().m_128359_("TemplateMod_MonsterRarity", rarity.name());
        }
        
        // Both stores are written whenever the mob implements the matching interface; a mob with
        // neither keeps only the tag markers.
        if (mob instanceof MobDataExtension mobExt) {
            mobExt.template$setLevel(levelValue);
            mobExt.template$setRarity(rarity.name());
        }

        // Ensure custom name is visible to play with overlay
        mob.m_20340_(true);
        
        // A multiplier of 0 leaves the stat unchanged. The rarity bases set here are 0 for COMMON,
        // and speed stays 0 until the per-level switch.
        double healthMultiplier = 0.0;
        double damageMultiplier = 0.0;
        double speedMultiplier = 0.0;
        // Base stats by rarity

        switch (rarity) {
            case UNCOMMON: healthMultiplier = 0.5; damageMultiplier = 0.3; break; // +50% HP, +30% Dmg
            case RARE: healthMultiplier = 1.0; damageMultiplier = 0.8; break; // +100% HP, +80% Dmg
            case EPIC: healthMultiplier = 4.0; damageMultiplier = 2.0; break; // +400% HP, +200% Dmg, +Speed
            case LEGENDARY: healthMultiplier = 8.0; damageMultiplier = 4.8; break; // +800% HP, +480% Dmg, +Speed
            case MYTHIC: healthMultiplier = 16.0; damageMultiplier = 8.0; break; // +1600% HP, +800% Dmg, +Massive Speed

            default: break;
        }
        
        // Per-level scaling
        double perLevelHealth = 0;
        double perLevelDmg = 0;
        
        // Movement speed is set only here, for EPIC and above. The switch has no default, so an
        // unlisted rarity adds nothing per level.
        switch (rarity) {
            case COMMON: perLevelHealth = 0.01; perLevelDmg = 0.01; break; // +1%/lvl
            case UNCOMMON: perLevelHealth = 0.02; perLevelDmg = 0.02; break; // +2%/lvl
            case RARE: perLevelHealth = 0.04; perLevelDmg = 0.03; break; // +4%/lvl
            case EPIC: perLevelHealth = 0.08; perLevelDmg = 0.04; speedMultiplier = 0.2; break; // +8%/lvl
            case LEGENDARY: perLevelHealth = 0.16; perLevelDmg = 0.06; speedMultiplier = 0.3; break; // +16%/lvl
            case MYTHIC: perLevelHealth = 0.50; perLevelDmg = 0.10; speedMultiplier = 0.5; break; // +50%/lvl
        }
        
        // Example, RARE at level 50: health is 1.0 + 0.04*50 = 3.0, giving 4x HP; damage is 0.8 +
        // 0.03*50 = 2.3, giving 3.3x damage. COMMON at level 40 gets 0.4, or 1.4x.
        healthMultiplier += perLevelHealth * levelValue;
        damageMultiplier += perLevelDmg * levelValue;
        
        // Positive and negative modifiers for attack speed (default: 0)
        double attackSpeedMod = 0.0;
        
        // Affix: RAGE - health and damage boost
        // Check players' persistent data for active affixes
        boolean hasRage = false;
        boolean hasBerserk = false;
        // Affixes count if any player in the level has them, not only the nearest one, and are
        // checked only in the dungeon.
        if (mob.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
            for (net.minecraft.world.entity.player.Player p : mob.m_9236_().m_6907_()) {
                // If player has ActiveDungeonAffixes tag containing RAGE
                if (p instanceof PlayerExtension playerExt) {
                    CompoundTag data = playerExt.getPersistentData();
                    if (data.m_128441_("ActiveDungeonAffixes")) {
                        ListTag list = data.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);
                        for (int i=0; i<list.size(); i++) {
                            String name = list.m_128778_(i);
                            if (name.equals("RAGE")) hasRage = true;
                            if (name.equals("BERSERK")) hasBerserk = true;
                        }
                    }
                }
                if (hasRage && hasBerserk) break; // Optimization
            }

            if (hasRage) {
                // +20% health and damage
                double boost = 0.20;
                // RAGE multiplies the final factor by 1.2 instead of adding 0.2. Example: health
                // 3.0 is a 4x factor; 4 * 1.2 = 4.8, which is stored back as 3.8.
                healthMultiplier = ((1.0 + healthMultiplier) * (1.0 + boost)) - 1.0;
                damageMultiplier = ((1.0 + damageMultiplier) * (1.0 + boost)) - 1.0;
            }

            // Affix: BERSERK - attack speed +25%
            if (hasBerserk) {
                attackSpeedMod = 0.25;
            }
        }
        
        // The health step runs before damage so the refill that follows sees the new maximum.
        // Without the refill, the mob would spawn below full health.
        var healthAttr = mob.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            healthAttr.m_22120_(HEALTH_MODIFIER_UUID);
            healthAttr.m_22125_(new AttributeModifier(HEALTH_MODIFIER_UUID, "Monster Rarity Health", healthMultiplier, AttributeModifier.Operation.MULTIPLY_TOTAL));
            mob.m_21153_(mob.m_21233_());
        }
        
        var damageAttr = mob.m_21051_(Attributes.f_22281_);
        if (damageAttr != null) {
            damageAttr.m_22120_(DAMAGE_MODIFIER_UUID);
            damageAttr.m_22125_(new AttributeModifier(DAMAGE_MODIFIER_UUID, "Monster Rarity Damage", damageMultiplier, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        
        // Berserk affix: 提高攻击速度
        if (attackSpeedMod != 0.0) {
            // Attack speed is changed only when BERSERK was found, and then always by 0.25, a
            // 1.25x factor.
            var speedAttr = mob.m_21051_(Attributes.f_22283_);
            if (speedAttr != null) {
                UUID berserkAtkSpeedUuid = UUID.fromString("f3f3f3f3-f3f3-f3f3-f3f3-f3f3f3f3f3f3");
                speedAttr.m_22120_(berserkAtkSpeedUuid);
                speedAttr.m_22125_(new AttributeModifier(berserkAtkSpeedUuid, "Berserk Affix Attack Speed", attackSpeedMod, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        
        // Speed scaling for high rarities
        if (speedMultiplier != 0.0) {
            // Only EPIC, LEGENDARY and MYTHIC reach this step, with 1.2x, 1.3x and 1.5x movement
            // speed respectively.
            var movementSpeedAttr = mob.m_21051_(Attributes.f_22279_);
            if (movementSpeedAttr != null) {
                movementSpeedAttr.m_22120_(SPEED_MODIFIER_UUID);
                movementSpeedAttr.m_22125_(new AttributeModifier(SPEED_MODIFIER_UUID, "Monster Rarity Speed", speedMultiplier, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
    }
}
