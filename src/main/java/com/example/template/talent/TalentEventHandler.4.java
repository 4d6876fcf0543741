package com.example.template.talent;

import com.example.template.config.ModConfig;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;
import java.util.Random;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Applies talent and rune effects when a player attacks and when a player takes damage.
 */
public class TalentEventHandler {

        private static final Random RANDOM = new Random();

    /**
     * Runs every talent hit effect for one attack. Each block checks its own talent, so several
     * effects can fire on the same hit. The blocks run in the order shown, and some of them change
     * the attacker's or the target's state before later blocks read it.
     */
    public static void onPlayerAttack(ServerPlayer attacker, LivingEntity target, DamageSource source, float amount) {
        // Skip entities owned by the attacker
        if (target instanceof EntityExtension entityExt) {
            String ownerUUID = entityExt.getPersistentData().m_128461_("OwnerUUID");
            // Entities whose stored OwnerUUID matches the attacker's UUID string are skipped
            // before any effect runs, including notifyMinions. A missing tag is checked for null
            // and does not match.
            if (ownerUUID != null && ownerUUID.equals(attacker.m_20148_().toString())) {
                return;
            }
        }

        // --- Call notifyMinions here ---
        notifyMinions(attacker, target);

        // --- Void Piercer: Black Hole ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_VOID_PIERCER)) {
            // Black Hole fires only when the source passes this check and its direct entity is an
            // arrow. Melee hits never trigger it.
            boolean isProjectile = source.m_269014_();
            if (isProjectile && source.m_7640_() instanceof net.minecraft.world.entity.projectile.AbstractArrow) {
                handleVoidPiercerBlackHole(target, attacker);
            }
        }

        // --- Thunder Flash: Teleport on Hit ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_FLASH)) {
            // A 5% roll made on every hit. It is separate from the Thunder Flash roll further
            // down, so both can fire on one attack.
            if (RANDOM.nextFloat() < 0.05f) {
                // The destination is 1.5 blocks against the target's look vector, so the attacker
                // lands behind where the target is facing.
                Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                attacker.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                
                // 记录时间并更新攻击力加成
                if (attacker instanceof PlayerExtension attackerExt) {
                    // The bonus grows by 0.1 per proc while it is below 1.0. From 0 that takes
                    // about ten procs. The message shows the new value as a whole percent, so 0.3
                    // shows as 30.
                    float current = attackerExt.getPersistentData().m_128457_("ThunderFlashAttackBonus");
                    if (current < 1.0f) {
                        attackerExt.getPersistentData().m_128350_("ThunderFlashAttackBonus", current + 0.1f);
                        attacker.m_5661_(Component.m_237113_("§e§l瞬狱影杀：攻击提升 " + (int)((current + 0.1f) * 100) + "%"), true);
                    }
                    // The timestamp is refreshed on every proc, even when the bonus is already at
                    // its cap, so that timing logic sees recent activity.
                    attackerExt.getPersistentData().m_128356_("ThunderFlashLastTime", attacker.m_9236_().m_46467_());
                    // Attributes are recomputed right after the stored bonus changes, so the new
                    // value takes effect immediately.
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                }
            }
        }

        // --- Asura: Stack Damage on Hit ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_ASURA)) {
            if (attacker instanceof PlayerExtension attackerExt) {
                // Each hit adds 0.01 while the bonus is below 0.5, so about 50 hits reach the cap.
                // The last-attack time is still refreshed once the cap is reached.
                float current = attackerExt.getPersistentData().m_128457_("AsuraStackBonus");
                // 每次命中增加 1% (0.01)
                if (current < 0.5f) { // 上限 50%
                    attackerExt.getPersistentData().m_128350_("AsuraStackBonus", current + 0.01f);
                }
                attackerExt.getPersistentData().m_128356_("AsuraLastAttackTime", attacker.m_9236_().m_46467_());
                com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
            }
        }

        // --- Crystal King: Crystal Curse (Weakness Chance) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_CRYSTAL_KING)) {
            if (RANDOM.nextFloat() < 0.05f) {
                // 60 ticks is 3 seconds, and amplifier 4 is level V.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 4)); // 3s Weakness V
                attacker.m_5661_(Component.m_237113_("§b§l晶化诅咒：防御归零！"), true);
            }
        }

        // --- Justice Blade: Demon Suppress (Weakness) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_JUSTICE_BLADE)) {
            // Weakness I for 8s
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 0));
        }

        // --- Dragon Slayer: Purify (Chance to clear debuffs) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_DRAGON_SLAYER)) {
            // On a 40% roll, removes every effect the filter treats as non-beneficial.
            if (RANDOM.nextFloat() < 0.4f) {
                // 移除所有负面效果
                attacker.m_21220_().stream()
                    .filter(e -> !e.m_19544_().m_19486_()) // 非有益效果即负面效果
                    .toList() 
                    .forEach(e -> attacker.m_21195_(e.m_19544_()));
                attacker.m_5661_(Component.m_237113_("§6§l屠龙者：净化！"), true);
            }
        }

        // --- Dragon Blood: Ignite target for 5s ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_DRAGON_BLOOD)) {
             target.m_20254_(5);
        }

        // --- Ancient Caller: Guardian Guardianship (Slow) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_ANCIENT_CALLER)) {
            // 40 ticks is 2 seconds, and amplifier 9 is level X.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 9)); // Slowness X for 2s
        }

        // --- Sea Sovereign: Water Domination (Lifesteal/Burst) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SEA_SOVEREIGN)) {
            if (attacker.m_20069_()) {
                // Heals 10% of the incoming hit amount, and only while the water check holds.
                attacker.m_5634_(amount * 0.1f); // 10% Lifesteal in water
            }
        }

        // --- Vampire: Lifesteal (Ultimate) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_VAMPIRE)) {
            attacker.m_5634_(amount * ModConfig.LEGEND_VAMPIRE_LIFESTEAL);
        }

        // --- Warlock: Chaos Hex (Ultimate) ---
        if (TalentData.hasTalent(attacker, TalentType.ULTIMATE_WARLOCK)) {
            // Two independent rolls with the same configured chance. Either, both or neither
            // debuff can apply on one hit.
            if (RANDOM.nextFloat() < ModConfig.LEGEND_WARLOCK_DEBUFF_CHANCE) {
                target.m_7292_(new MobEffectInstance(com.example.template.ModEffects.ANTI_HEAL.get(), 60, 0));
            }
             if (RANDOM.nextFloat() < ModConfig.LEGEND_WARLOCK_DEBUFF_CHANCE) {
                 // Random curse: Poison or Wither
                 MobEffect effect = RANDOM.nextBoolean() ? MobEffects.f_19614_ : MobEffects.f_19615_;
                 // 160 ticks is 8 seconds at amplifier 1, which is level II.
                 target.m_7292_(new MobEffectInstance(effect, 160, 1));
             }
        }

        // --- Scarlet Devil: Blood Sucking (Permanent Health) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SCARLET_DEVIL)) {
            // 额外造成最大生命值 10% 的伤害
            float extraDamage = attacker.m_21233_() * 0.1f;
            // This extra hit is sized from the attacker's max health, not from the hit amount.
            target.m_6469_(attacker.m_269291_().m_269425_(), extraDamage);
            
            if (attacker instanceof PlayerExtension attackerExt) {
                float currentBonus = attackerExt.getPersistentData().m_128457_("ScarletDevilHP");
                // Subtracts the stored bonus so the cap is measured against the max health without
                // the bonus. Example: max health 30 with a bonus of 10 gives a base of 20, so the
                // bonus cap is 40.
                float baseMaxHp = attacker.m_21233_() - currentBonus;
                float maxAllowedBonus = baseMaxHp * 2.0f; // 最多提升 200%
                
                if (currentBonus < maxAllowedBonus) {
                    // 每次伤害提升 10% 的伤害值作为永久生命
                    float newBonus = Math.min(maxAllowedBonus, currentBonus + amount * 0.1f);
                    attackerExt.getPersistentData().m_128350_("ScarletDevilHP", newBonus);
                    attackerExt.getPersistentData().m_128356_("ScarletDevilTime", attacker.m_9236_().m_46467_());
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                } else {
                    // At the cap only the timestamp is refreshed. Attributes are left as they are.
                    attackerExt.getPersistentData().m_128356_("ScarletDevilTime", attacker.m_9236_().m_46467_());
                }
            }
        }

        // --- Dragon God Soul: Dragon Breath (AoE Fire) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_DRAGON_GOD_SOUL)) {
            float aoeDamage = amount * 0.2f;
            // The box is the target's bounding box grown by 4 in each direction. The attacker is
            // excluded, but the target itself is included, so it is also set on fire and takes the
            // extra damage.
            attacker.m_9236_().m_45933_(attacker, target.m_20191_().m_82400_(4.0)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_20254_(3);
                    le.m_6469_(attacker.m_269291_().m_269387_(), aoeDamage);
                }
            });
        }

        // --- Void God: Law Erasure (2% Instant Kill) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_VOID_GOD)) {
            if (RANDOM.nextFloat() < 0.02f) {
                // Matched by substring on the entity type's description id. Any type whose id
                // contains "dragon" or "wither" is exempt from the erase.
                if (!target.m_6095_().m_20675_().contains("dragon") && !target.m_6095_().m_20675_().contains("wither")) {
                    // Removes the target directly instead of dealing damage.
                    target.m_146870_();
                    attacker.m_5661_(Component.m_237113_("§d§l法则抹除！"), true);
                }
            }
        }

        // --- Shadow Walker: Backstab ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SHADOW_WALKER)) {
            // The difference between the two yaws, taken mod 360. Under 45 or over 315 means both
            // are facing roughly the same way, which counts as hitting from behind. Example: yaws
            // of 350 and 10 give 340, which counts.
            float angle = Math.abs(attacker.m_146908_() - target.m_146908_()) % 360f;
            if (angle < 45f || angle > 315f) {
                // Deals 10% of the target's max health, not of the hit amount.
                target.m_6469_(attacker.m_269291_().m_269425_(), target.m_21233_() * 0.1f);
                attacker.m_5661_(Component.m_237113_("§8§l背刺！"), true);
            }
        }

        // --- Thunder God: Lightning Strike ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_GOD)) {
            if (RANDOM.nextFloat() < 0.05f && attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                net.minecraft.world.entity.Entity lightning = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(level);
                // The lightning bolt is placed at the target's position and spawned only if the
                // entity was created.
                if (lightning != null) { lightning.m_20219_(target.m_20182_()); level.m_7967_(lightning); }
            }
        }

        // --- Nature Spirit: Nature Wrath (Natural Power) ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_NATURE_SPIRIT)) {
            if (RANDOM.nextFloat() < 0.25f && attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                float lightningDamage = amount * 0.5f;
                // Adds half of the hit amount as a separate damage instance with particles. It
                // needs a server level, like the lightning above.
                target.m_6469_(attacker.m_269291_().m_269548_(), lightningDamage);
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10, 0.5, 0.5, 0.5, 0.1);
            }
        }

        // --- Soul Harvester: Soul Harvest ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_SOUL_HARVESTER)) {
            target.m_6469_(attacker.m_269291_().m_269425_(), amount * 0.2f);
            if (attacker.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 5, 0.2, 0.2, 0.2, 0.05);
            }
        }

        // --- Mountain Giant: Mountain Slam ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_MOUNTAIN_GIANT)) {
            // The target is skipped here, so only entities around it take 30% of the hit amount.
            attacker.m_9236_().m_45933_(attacker, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e != target && e instanceof LivingEntity le) {
                    le.m_6469_(attacker.m_269291_().m_269036_(attacker, attacker), amount * 0.3f);
                }
            });
        }

        // --- Star Crusher: Star Gravity ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_STAR_CRUSHER)) {
            // Queried with the target as the excluded entity. The attacker is filtered out in the
            // loop, so only bystanders are pulled toward the target at 0.3 blocks per tick.
            attacker.m_9236_().m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e instanceof LivingEntity le && le != attacker) {
                    Vec3 pullDir = target.m_20182_().m_82546_(le.m_20182_()).m_82541_().m_82490_(0.3);
                    le.m_20256_(le.m_20184_().m_82549_(pullDir));
                }
            });
            target.m_6469_(attacker.m_269291_().m_269425_(), amount * 0.2f);
        }

        // --- Plague Doctor: Plague Cloud ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_PLAGUE_DOCTOR)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            attacker.m_9236_().m_45933_(target, target.m_20191_().m_82400_(3.0)).forEach(e -> {
                if (e instanceof LivingEntity le) le.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
            });
        }

        // --- Mine God: Destruction Demon ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_MINE_GOD)) {
            // Like the check above, this matches by substring on the type id. The full hit amount
            // is dealt a second time.
            if (target.m_6095_().m_20675_().contains("golem") || target.m_6095_().m_20675_().contains("shulker")) {
                target.m_6469_(attacker.m_269291_().m_269075_(attacker), amount);
            }
        }

        // --- Blood Ancestor: Blood Sacrifice ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_BLOOD_ANCESTOR)) {
            float heal = amount * 0.3f;
            // Healing that would go past max health becomes absorption, capped at half of max
            // health. Example: health 18 of 20 with a heal of 6 gives an excess of 4, so
            // absorption becomes at most 10. This runs before the heal, because once health is
            // full the overflow cannot be measured.
            if (attacker.m_21223_() + heal > attacker.m_21233_()) {
                float excess = (attacker.m_21223_() + heal) - attacker.m_21233_();
                attacker.m_7911_(Math.min(attacker.m_21233_() * 0.5f, attacker.m_6103_() + excess));
            }
            attacker.m_5634_(heal);
        }

        // --- Thunder Flash: Thunder Shadow ---
        if (TalentData.hasTalent(attacker, TalentType.LEGEND_THUNDER_FLASH)) {
            // A second, independent Thunder Flash roll with the same effects as the block above.
            if (RANDOM.nextFloat() < 0.05f) {
                Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                attacker.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
                attacker.m_9236_().m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                
                if (attacker instanceof PlayerExtension attackerExt) {
                    float current = attackerExt.getPersistentData().m_128457_("ThunderFlashAttackBonus");
                    if (current < 1.0f) {
                        attackerExt.getPersistentData().m_128350_("ThunderFlashAttackBonus", current + 0.1f);
                        attacker.m_5661_(Component.m_237113_("§e§l瞬狱影杀：攻击提升 " + (int)((current + 0.1f) * 100) + "%"), true);
                    }
                    attackerExt.getPersistentData().m_128356_("ThunderFlashLastTime", attacker.m_9236_().m_46467_());
                    com.example.template.talent.TalentAttributeHandler.updateAttributes(attacker);
                }
            }
        }
    }

    /**
     * Returns the damage the player should take after rune and talent effects. The order matters.
     * Any early return of 0 skips every later block, and reflected damage uses the original
     * amount, not the reduced value.
     */
    public static float modifyIncomingDamage(ServerPlayer player, net.minecraft.world.damagesource.DamageSource source, float amount) {
        float damage = amount;

        // --- Yuban Rune 6: Disaster Ward ---
        if (hasYuban6InDisasterSlot(player)) {
            // 免疫三种伤害类型，以及来自药水或药水云的两种伤害
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268722_) ||
                source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268612_) ||
                source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268441_) ||
                (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268515_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268530_)) && (source.m_7640_() instanceof net.minecraft.world.entity.projectile.ThrownPotion || source.m_7640_() instanceof AreaEffectCloud)) {
                // Immunity applies first, before any reduction or reflection. The last two types
                // count only when they come from a thrown potion or an area effect cloud.
                return 0;
            }
        }

        // --- Yuban Rune 7: Luck ---
        // Damage from undead attackers is halved
        if (hasYuban7InLuckSlot(player)) {
            // Halves damage only when the causing entity is a living entity of the undead mob
            // type.
            if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_6336_() == net.minecraft.world.entity.MobType.f_21641_) {
                damage *= 0.5f;
            }
        }

        // --- Unyielding Shield: Block Reflection ---
        if (player.m_21254_() && TalentData.hasTalent(player, TalentType.LEGEND_UNYIELDING_SHIELD)) {
            // Reflects 1.5 times the unreduced amount and heals 2% of max health. The hit is fully
            // cancelled, so later talents and revives do not run.
            if (source.m_7639_() instanceof LivingEntity attacker) {
                // 招架成功，反弹伤害并回血
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 1.5f);
                player.m_5634_(player.m_21233_() * 0.02f);
                return 0; // 完全抵消本次在该方法中处理的伤害
            }
        }

        // --- Soul Eater: Soul Usurper (Respawn) ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_SOUL_EATER)) {
            if (player instanceof PlayerExtension playerExt) {
                int revives = playerExt.getPersistentData().m_128451_("SoulEaterRevives");
                if (revives > 0) {
                    // A charge is spent only when at least one remains. Health is set to 10% of
                    // max health, not added to.
                    playerExt.getPersistentData().m_128405_("SoulEaterRevives", revives - 1);
                    player.m_21153_(player.m_21233_() * 0.1f); // 回复10%血
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_12513_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
                    player.m_5661_(Component.m_237113_("§d§l灵魂掠夺者：灵魂替代了死亡！(剩余次数: " + (revives - 1) + ")"), true);
                    return 0; // 免疫致命伤害
                }
            }
        }

        // --- Crystal King: Explode on lethal damage ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_CRYSTAL_KING)) {
            // 受到致命伤害时爆炸
            player.m_9236_().m_254849_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), 4.0f, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        }

        // --- Fire Emperor: Flame Shield (Heal from Fire) ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_FIRE_EMPEROR)) {
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268631_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268468_) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268546_)) {
                // Healing is 5% of the original amount, and all damage from these three types is
                // cancelled.
                player.m_5634_(amount * 0.05f); // 免疫火焰伤害，并将其 5% 转为治疗
                return 0;
            }
        }

        // --- Tank: Damage Reduction ---
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_TANK)) {
            damage *= 0.8f; // 降低 20% 伤害
        }

        // --- World Wall: Damage Reduction & Dodge ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_WORLD_WALL)) {
            damage *= 0.75f; // 25% 减伤
            // The 15% dodge is rolled after the 25% cut is already applied. On a dodge the result
            // is 0.
            if (RANDOM.nextFloat() < 0.15f) { // 15% Dodge
                 return 0;
            }
        }

        // --- Fortress Commander: Block Damage ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_FORTRESS_COMMANDER)) {
            // 40% 减伤
            damage *= 0.6f;
        }

        // --- Yuban Rune 14 & Talents ---
        if (hasYuban14InRockSlots(player)) {
            // Immune to one damage type, reflect 25% damage
            if (source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268585_)) return 0;
            
            // 25% Thorns
            if (source.m_7639_() instanceof LivingEntity attacker) {
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 0.25f);
            }
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_DRAGON_MASTER)) {
            damage *= 0.85f; // 15% 减伤
        }

        // --- Yuban Rune 1: Wisdom ---
        // Logic: Half of the damage (rounded down) is taken from the hunger meter as far as food allows
        if (hasYuban1InWisdomSlots(player)) {
             if (damage > 0) {
                 // Half of the damage, rounded down, is moved to hunger, limited by the current
                 // food level. Example: 7 damage with 2 food burns 2 food and leaves 5 damage.
                 // Damage under 2 rounds to 0 and is not moved.
                 int redirect = (int) Math.floor(damage / 2.0f);
                 if (redirect > 0) {
                     FoodData foodData = player.m_36324_();
                     int currentFood = foodData.m_38702_();
                     // Burn food up to the amount we want to redirect
                     int applied = Math.min(redirect, currentFood);
                     
                     if (applied > 0) {
                         foodData.m_38705_(currentFood - applied);
                         damage -= applied;
                     }
                 }
             }
        }

        // --- Yuban Rune 2: Rock (石头) ---
        // 描述：超过最大生命值50%的那部分伤害减半
        if (hasYuban2InRockSlots(player)) {
             if (damage > 0) {
                 float maxHp = player.m_21233_();
                 float threshold = maxHp * 0.5f;
                 // Only the part above half of max health is halved. Example: max health 20 gives
                 // a threshold of 10, so 16 damage becomes 10 + 3 = 13.
                 if (damage > threshold) {
                     float excess = damage - threshold;
                     damage = threshold + (excess * 0.5f);
                 }
             }
        }

        // --- Immortal Lord: Immortal Body & Wrath ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_IMMORTAL_LORD)) {
            // 1. 不死之身：血量低于 20% 时免疫 50% 伤害
            if (player.m_21223_() / player.m_21233_() < 0.2f) {
                damage *= 0.5f;
            }
            // 2. 神圣愤怒：受到攻击时反伤敌人
            if (source.m_7639_() instanceof LivingEntity attacker && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
                attacker.m_6469_(player.m_269291_().m_269374_(player), amount * 0.3f);
            }
        }

        // --- Eternal Colossus: Mountain Body (Damage Reduction) ---
        if (TalentData.hasTalent(player, TalentType.LEGEND_ETERNAL_COLOSSUS)) {
            // 20% 减伤
            damage *= 0.8f; 
            // 额外减免最大生命值 1% 的伤害
            damage -= player.m_21233_() * 0.01f;
        }

        // --- Blood Demon: Blood Death (Revive) ---
        if (player.m_21223_() - damage <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_BLOOD_DEMON)) {
            if (player instanceof PlayerExtension playerExt) {
                long now = player.m_9236_().m_46467_();
                // 300秒 (6000 ticks) 冷却
                long lastTime = playerExt.getPersistentData().m_128454_("BloodDemonReviveTime");
                // A cooldown of 6000 ticks of game time. Health is set to 25% of max health and
                // the hit is cancelled.
                if (now - lastTime > 6000) {
                    player.m_21153_(player.m_21233_() * 0.25f); // 回复25%血
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_12513_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.5f);
                    playerExt.getPersistentData().m_128356_("BloodDemonReviveTime", now);
                    player.m_5661_(Component.m_237113_("§4§l血魔：涅槃重生！"), true);
                    return 0;
                }
            }
        }

        // Never returns a negative amount.
        return Math.max(0, damage);
    }

    /**
     * Checks only list index 9 of the stored RunePanel Items list. This is the position in the
     * list, not a slot field stored in the tag. A short list or an empty stack gives false.
     */
    private static boolean hasYuban1InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", 10);
                int i = 9;
                if (i < list.size()) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN1.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the same single index 9 as the Wisdom check, here for YUBAN6.
     */
    private static boolean hasYuban6InDisasterSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", 10);
                int i = 9;
                if (i < list.size()) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN6.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks list indexes 5 and 6 and returns true if either holds YUBAN8. Indexes past the end of
     * the list are skipped.
     */
    public static boolean hasYuban8InWisdomSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension playerExt) {
            CompoundTag data = playerExt.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", 10);
                // Slots 5, 6 (Index 5-6)
                for (int i = 5; i <= 6; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(com.example.template.ModItems.YUBAN8.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
