package com.example.template.talent;
import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;

import java.util.Random;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Static hooks for talent and rune effects on players; every method here reads or writes state in
 * the player's persistent data tag.
 */
public class TalentEventHandler {

    private static final Random RANDOM = new Random();

    // --- Incoming Damage Events ---

    public static boolean onPlayerHurt(ServerPlayer player, DamageSource source, float amount) {
        // Ultimate Ninja: 20% Evasion (Teleport)
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_NINJA) && source.m_7639_() instanceof LivingEntity attacker) {
            // Places the player 1.5 blocks behind the attacker, opposite its look direction, then
            // cancels the hit.
            if (RANDOM.nextFloat() < 0.2f) {
                Vec3 pos = attacker.m_20182_().m_82549_(attacker.m_20154_().m_82490_(-1.5));
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
                return true; // Cancel damage
            }
        }

        // Ultimate Dragon: immune to certain damage types
        if (TalentData.hasTalent(player, TalentType.ULTIMATE_DRAGON_BLOOD) && (source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268468_) || source.m_276093_(DamageTypes.f_268546_))) {
            return true; // Cancel damage
        }

        if (TalentData.hasTalent(player, TalentType.LEGEND_WIND_WALKER) && RANDOM.nextFloat() < 0.15f) {
            return true;
        }

        // Yuban 22: chance per slab to ignore damage
        if (hasYuban22InWisdomSlots(player)) {
            int slabs = getRunePanelSlotCount(player);
            // Chance grows linearly with slot count; for example 4 slots at 0.05 each give a 20%
            // chance, and a product of 1 or more always cancels.
            float chance = slabs * ModConfig.YUBAN22_CHANCE_PER_SLAB;
            if (RANDOM.nextFloat() < chance) {
                player.m_5661_(Component.m_237113_("§b§l远视：无视伤害！"), true);
                return true; // Cancel damage
            }
        }

        // Yuban 18: Immune physical/projectile attacks when HP < 10%
        if (hasYuban18InRockSlots(player)) {
            float maxHp = player.m_21233_();
            // Max health is floored at 1 so a zero max cannot divide by zero.
            float hpRatio = player.m_21223_() / Math.max(1.0f, maxHp);
            if (hpRatio < 0.10f) {
                boolean isPhysical = source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_) || source.m_276093_(DamageTypes.f_268739_) || source.m_276093_(DamageTypes.f_268714_) || source.m_276093_(DamageTypes.f_268659_) || source.m_276093_(DamageTypes.f_268576_);
                boolean isMagicLike = source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268493_);
                if (isPhysical && !isMagicLike) {
                    // The hit is cancelled only when its amount is within 10% of max health; a
                    // larger physical hit still lands.
                    if (amount <= (maxHp * 0.10f)) return true; // cancel
                }
            }
        }

        // Yuban 17: 25% chance to afflict the attacker on hit
        if (hasYuban17InAgileSlots(player)) {
            if (source.m_7639_() instanceof LivingEntity agileAttacker) {
                if (RANDOM.nextFloat() < 0.25f) {
                    agileAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19620_, 40, 0));
                }
            }
        }

        // Legend Kaleidoscope: 20% chance to reflect 100% damage (不被 immune 时)
        if (!source.m_269533_(DamageTypeTags.f_268524_) && TalentData.hasTalent(player, TalentType.LEGEND_KALEIDOSCOPE)) {
            if (RANDOM.nextFloat() < 0.2f && source.m_7639_() instanceof LivingEntity kaleidoscopeAttacker) {
                kaleidoscopeAttacker.m_6469_(player.m_269291_().m_269374_(player), amount);
                kaleidoscopeAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 40, 1));
                if (player.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
                }
                player.m_5661_(Component.m_237113_("§d§l万花筒：镜面反击！"), true);
                return true;
            }
        }

        // Lich King: Skeletal Revival
        if (player.m_21223_() - amount <= 0 && TalentData.hasTalent(player, TalentType.LEGEND_LICH_KING)) {
            if (player instanceof PlayerExtension ext) {
                long time = player.m_9236_().m_46467_();
                // A missing timestamp reads as 0, so the first revive is always ready; 6000 ticks
                // is five minutes at 20 ticks per second.
                if (time - ext.getPersistentData().m_128454_("LichKingReviveTime") > 6000) { // 5 Mins CD
                    player.m_21153_(player.m_21233_() * 0.5f);
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
                    ext.getPersistentData().m_128356_("LichKingReviveTime", time);
                    return true; // Cancel death
                }
            }
        }

        return false;
    }

    private static boolean hasYuban3InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN3.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban5InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN5.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban12InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                // Strong Slots: 0, 1
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN12.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasYuban21InStrongSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                for (int i = 0; i <= 1; i++) {
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN21.get())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs after damage has been applied, so nothing here cancels the hit.
     */
    public static void onPlayerHurtPost(ServerPlayer player, DamageSource source, float amount) {
        if (TalentData.hasTalent(player, TalentType.LEGEND_BATTLE_GOD) && player instanceof PlayerExtension ext) {
            float current = ext.getPersistentData().m_128457_("BattleGodStackBonus");
            // The bonus grows by 0.01 per hit while below 0.35, so it stops after reaching about
            // 35%; the hit time is still refreshed when capped.
            if (current < 0.35f) {
                ext.getPersistentData().m_128350_("BattleGodStackBonus", current + 0.01f);
                player.m_5661_(Component.m_237113_("§6§l战神叠加：" + (int)((current + 0.01f) * 100) + "%"), true);
            }
            ext.getPersistentData().m_128356_("BattleGodLastHitTime", player.m_9236_().m_46467_());
            // Attributes are recomputed so the new stack bonus takes effect at once.
            com.example.template.talent.TalentAttributeHandler.updateAttributes(player);
        }

        // Yuban 18: Apply Slowness I to attacker when damaged
        if (hasYuban18InRockSlots(player) && source.m_7639_() instanceof LivingEntity rockAttacker) {
            rockAttacker.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 200, 0));
        }

        if (TalentData.hasTalent(player, TalentType.ULTIMATE_PALADIN) && RANDOM.nextFloat() < ModConfig.LEGEND_PALADIN_HEAL_CHANCE) {
            float heal = player.m_21233_() * ModConfig.LEGEND_PALADIN_HEAL_AMOUNT;
            player.m_5634_(heal);
        }

        // Yuban 10: 反击时按对方最大生命值造成闪电伤害，并生成一个闪电实体效果
        if (source.m_7639_() != null) {
            LivingEntity resolvedAttacker = null;
            if (source.m_7639_() instanceof LivingEntity le) {
                resolvedAttacker = le;
            } else if (source.m_7639_() instanceof net.minecraft.world.entity.projectile.Projectile proj && proj.m_19749_() instanceof LivingEntity owner) {
                resolvedAttacker = owner;
            }
            if (resolvedAttacker != null && resolvedAttacker.m_6084_() && hasYuban10InRockSlots(player)) {
                if (player.m_9236_() instanceof ServerLevel sl) {
                    net.minecraft.world.entity.LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(sl);
                    if (bolt != null) {
                        bolt.m_6034_(resolvedAttacker.m_20185_(), resolvedAttacker.m_20186_(), resolvedAttacker.m_20189_());
                        // The bolt is spawned with the visual-only flag, so the real damage comes
                        // from the separate hit below.
                        bolt.m_20874_(true);
                        sl.m_7967_(bolt);
                    }
                }
                // Damage scales with the attacker's own max health; for example 40 max health at
                // 0.1 gives 4 damage.
                float dmg = Math.max(0.0f, resolvedAttacker.m_21233_() * com.example.template.config.ModConfig.YUBAN10_LIGHTNING_PERCENT);
                if (dmg > 0.0f) {
                    resolvedAttacker.m_6469_(player.m_269291_().m_269548_(), dmg);
                }
            }
        }

        // Minions Aggro: If player is hurt, minions target the attacker
        if (source.m_7639_() instanceof LivingEntity attackerEntity) {
            // Only a living direct source is passed here, so projectile owners do not redirect
            // minions.
            notifyMinions(player, attackerEntity);
        }
    }

    private static boolean hasYuban10InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                // Rock slots are panel indices 7 and 8; the size bound keeps a short list from
                // being read past its end.
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN10.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Points every mob within 64 blocks whose stored owner matches this player at the target; null
     * or the player itself is ignored.
     */
    public static void notifyMinions(ServerPlayer player, LivingEntity target) {
        if (target == null || target == player) return;
        
        player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(64.0D), e -> {
            if (e instanceof EntityExtension ext) {
                // A mob with no owner tag reads as an empty string and never matches a UUID.
                return ext.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString());
            }
            return false;
        }).forEach(minion -> {
            minion.m_6710_(target);
        });
    }

    private static boolean hasYuban14InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN14.get())) return true;
                }
            }
        }
        return false;
    }

    private static boolean hasYuban15InRockSlots(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", 10)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                net.minecraft.nbt.ListTag list = panel.m_128437_("Items", 10);
                for (int i = 7; i <= 8 && i < list.size(); i++) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN15.get())) return true;
                }
            }
        }
        return false;
    }

    // --- Persistent Data Cleanup ---

    public static void clearPersistentTalentData(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag nbt = ext.getPersistentData();
            nbt.m_128473_("StolenStats");
            nbt.m_128473_("ScarletDevilHP");
            nbt.m_128473_("ScarletDevilTime");
            nbt.m_128473_("LastDimTravelTime");
            nbt.m_128473_("BloodDemonReviveTime");
            nbt.m_128473_("LichKingReviveTime");
            nbt.m_128473_("VoidWalkerTeleportTime");
            nbt.m_128473_("LastMarkedEnemyId");
            nbt.m_128473_("SoulEaterBonus");
            nbt.m_128473_("SoulEaterTime");
            nbt.m_128473_("ValkyrieFlyTime");
            nbt.m_128473_("ValkyrieFlyCD");
            nbt.m_128473_("ValkyrieInvulTime");
            nbt.m_128473_("ValkyrieInvulCD");
            nbt.m_128473_("ExploredBiomesList");
            nbt.m_128473_("ExploredBiomesCount");
            nbt.m_128473_("ExploredChunks");
            nbt.m_128473_("ThunderFlashAttackBonus");
            nbt.m_128473_("ThunderFlashLastTime");
            nbt.m_128473_("BattleGodStackBonus");
            nbt.m_128473_("BattleGodLastHitTime");
            nbt.m_128473_("AsuraStackBonus");
            nbt.m_128473_("AsuraLastAttackTime");
            nbt.m_128473_("ArcaneGodFireCD");
            nbt.m_128473_("ArcaneGodIceCD");
            nbt.m_128473_("CurseKingBombCD");
            nbt.m_128473_("KaleidoscopeCD");
            nbt.m_128473_("SoulHarvesterCount");
            nbt.m_128473_("LichKingSummonCD");
            nbt.m_128473_("AncientCallerCD");
            nbt.m_128473_("SpaceMasterTrapCD");
            nbt.m_128473_("EarthMasterKnockbackCD");
            nbt.m_128473_("DeathGodExecuteCD");
            nbt.m_128473_("DragonMasterBreathCD");
            nbt.m_128473_("LifeCrafterHealingCD");
            // Talent data cleanup
            nbt.m_128473_("Yuban11LastKill");
            nbt.m_128473_("Yuban11DissipateTriggered");
            nbt.m_128473_("Yuban11DissipateTime");
            nbt.m_128473_("Yuban9RecentSpeedMax");
            nbt.m_128473_("Yuban9LastHpDamage");
            nbt.m_128473_("Yuban9LastVelDamage");

            // Reset mayfly ownership flag
            nbt.m_128473_("TemplateModMayflyOwned");
        }
        
        // Remove the player's minions nearby
        player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(256.0D), 
            e -> { if (e instanceof EntityExtension ee) return ee.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString()); return false; })
            .forEach(Entity::m_146870_);
    }

    /**
     * A 600-tick cooldown, 30 seconds; the timestamp is written before effects so a repeat trigger
     * in the same window returns early.
     */
    private static void handleElementSovereign(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ElementSovereignCD");
            if (player.m_9236_().m_46467_() - lastTime < 600) return;

            ext.getPersistentData().m_128356_("ElementSovereignCD", player.m_9236_().m_46467_());
            
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(10.0D)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    le.m_20254_(10);
                    // Amplifier 255 is the highest amplifier the effect can hold.
                    le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false));
                    le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
                    // Tag used by the suffocation handling
                    le.m_20049_("ElementSovereignSuffocation");
                }
            });

            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 1, 0, 0, 0, 0);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11869_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§6§l元素主宰：领域全开！"), true);
        }
    }

    private static void handleVoidAlchemist(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("VoidAlchemistCD");
            if (player.m_9236_().m_46467_() - lastTime < 300) return;

            ext.getPersistentData().m_128356_("VoidAlchemistCD", player.m_9236_().m_46467_());
            
            player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(8.0D)).forEach(e -> {
                if (e instanceof LivingEntity le) {
                    int totalAmplifier = 0;
                    // Effects are copied first because re-adding effects while iterating the live
                    // collection could change it.
                    java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = new java.util.ArrayList<>(le.m_21220_());
                    for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
                        if (!effect.m_19544_().m_19486_()) {
                            // Doubles the effect level; amplifier a is level a+1, so level 2
                            // becomes level 4 and a becomes 2a+1.
                            int newAmp = (effect.m_19564_() + 1) * 2 - 1;
                            le.m_7292_(new net.minecraft.world.effect.MobEffectInstance(effect.m_19544_(), effect.m_19557_(), newAmp, effect.m_19571_(), effect.m_19572_()));
                            // Damage equals the sum of the new levels of all harmful effects, for
                            // example levels 4 and 2 deal 6.
                            totalAmplifier += (newAmp + 1);
                        }
                    }
                    if (totalAmplifier > 0) {
                        le.m_6469_(player.m_269291_().m_269425_(), totalAmplifier);
                    }
                }
            });
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 100, 2.0, 1.0, 2.0, 0.1);
            }
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11772_, SoundSource.PLAYERS, 1.0f, 0.5f);
            player.m_5661_(Component.m_237113_("§d§l虚空炼金师：负向增幅！"), true);
        }
    }

    private static void handleValkyrieFlight(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            long lastTime = ext.getPersistentData().m_128454_("ValkyrieFlyCD");
            // A 1200-tick cooldown, 60 seconds; the remaining time is shown in whole seconds,
            // rounded down.
            if (player.m_9236_().m_46467_() - lastTime < 1200) {
                long remain = (1200 - (player.m_9236_().m_46467_() - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§e英灵降临冷却中：" + remain + "秒"), true);
                return;
            }

            ext.getPersistentData().m_128356_("ValkyrieFlyCD", player.m_9236_().m_46467_());
            ext.getPersistentData().m_128356_("ValkyrieFlyTime", player.m_9236_().m_46467_());
            
            // 开启飞行
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            // Sends the changed abilities to the client so the flight flags apply there too.
            player.m_6885_();
            com.example.template.talent.TalentAttributeHandler.updateAttributes(player);
            
            player.m_5661_(Component.m_237113_("§e§l女武神：英灵降临！(飞行开启)"), true);
        }
    }

    private static void handleVoidWalkerTeleport(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            long now = player.m_9236_().m_46467_();
            long lastTime = data.m_128454_("VoidWalkerTeleportTime");
            // Void God halves the cooldown, from 400 to 200 ticks.
            long cooldown = TalentData.hasTalent(player, TalentType.LEGEND_VOID_GOD) ? 200 : 400;
            
            // A strictly greater test, so the teleport becomes ready one tick after the cooldown
            // would otherwise end.
            if (now - lastTime > cooldown) {
                Vec3 look = player.m_20154_();
                // The target is five blocks along the look vector, with no check for blocks at
                // that spot.
                Vec3 pos = player.m_20182_().m_82549_(look.m_82490_(5.0));
                
                player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                    SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.0f);
                
                data.m_128356_("VoidWalkerTeleportTime", now);
                player.m_5661_(Component.m_237113_("§5§l虚空行走！"), true);
                
                // Void God extra: bonus effects
                if (TalentData.hasTalent(player, TalentType.LEGEND_VOID_GOD)) {
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19600_, 200, 1));
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19605_, 200, 1));
                    player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(MobEffects.f_19596_, 200, 1));
                }
            } else {
                long remaining = (cooldown - (now - lastTime)) / 20;
                player.m_5661_(Component.m_237113_("§c冷却中: " + remaining + "s"), true);
            }
        }
    }
}
