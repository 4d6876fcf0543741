/*
 * Hooks into LivingEntity to layer talent, rune-panel and dungeon rules over effect adds, healing,
 * item use, ticking, scale, damage, death and loot drops. Damage runs through the hurt hooks in
 * stages: an amount modifier, a fire-resistance removal with a matching restore, a HEAD hook that
 * may cancel the hit or apply lifesteal and thorns, and a TAIL hook that runs follow-ups only for
 * hits that landed. Dungeon mobs keep rarity, last-hurt and last-regen times as prefixed strings
 * in m_19880_. The TAIL hook writes the hurt time, the tick hook reads it to decide regeneration,
 * and the loot redirect reads rarity to scale and add drops. Players carry rune and dungeon state
 * in the CompoundTag from PlayerExtension.getPersistentData.
 */
package com.example.template.mixin;

import com.example.template.CommonClass;
import com.example.template.ModEffects;
import com.example.template.ModItems;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;
import com.example.template.monster.MonsterLevelHandler;
import com.example.template.monster.MonsterRarity;
import com.example.template.talent.TalentAttributeHandler;
import com.example.template.talent.TalentData;
import com.example.template.talent.TalentEventHandler;
import com.example.template.talent.TalentType;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The fields declared here become fields of every LivingEntity, so each counter and stored effect
 * belongs to one entity and is not shared between entities.
 */
@Mixin(LivingEntity.class)
public abstract class MixinLivingEntity {

    /**
     * Shadowed int read only by the loot redirect: a value under 100 while f_20888_ is non-null
     * makes a kill count as a player kill even without the player loot parameter.
     */
    @Shadow
    protected int f_20889_;

    /**
     * Shadowed Player that the loot redirect only checks against null.
     */
    @Shadow
    protected Player f_20888_;
    
    /**
     * Game time of this entity's last lifesteal hit as attacker; when it differs from the current
     * time the count below resets, so the cap applies per tick.
     */
    @Unique
    private long templateMod$lastAttackTime = 0;
    
    /**
     * Lifesteal heals granted to this entity as attacker during the tick stored in
     * templateMod$lastAttackTime; the hurt hook stops granting at 3.
     */
    @Unique
    private int templateMod$lifestealCount = 0;

    /**
     * Setting the return value to false cancels the add before vanilla code runs. Two independent
     * checks can refuse: effect f_216964_ while any Warden matching the tag is found, and f_19615_
     * or f_19614_ for a server player holding ULTIMATE_WARLOCK. Each check only ever sets false,
     * so several matching Wardens give the same result as one.
     */
    @Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;)Z", at = @At("HEAD"), cancellable = true)
    private void onAddEffect(MobEffectInstance effect, CallbackInfoReturnable<Boolean> cir) {
        // The double cast lets the mixin reach the LivingEntity it is merged into; every hook in
        // this class starts the same way.
        LivingEntity self = (LivingEntity) (Object) this;
        
        // 1. 处理黑暗效果免疫
        if (effect.m_19544_() == MobEffects.f_216964_) {
            // 检查周围 32 格内是否有带标签的远古守卫者
            self.m_9236_().m_6443_(
                Warden.class,
                self.m_20191_().m_82400_(32.0),
                w -> w.m_19880_().contains("SummonedWardenNoDarkness")
            ).forEach(w -> {
                // 只要周围有这种守卫者，就拒绝添加黑暗效果
                cir.setReturnValue(false);
            });
        }
        
        // 2. Ultimate Warlock: immune to certain harmful effects
        if (self instanceof ServerPlayer player) {
            if (TalentData.hasTalent(player, TalentType.ULTIMATE_WARLOCK)) {
                if (effect.m_19544_() == MobEffects.f_19615_ ||
                    effect.m_19544_() == MobEffects.f_19614_) {
                    cir.setReturnValue(false);
                }
            }
        }
    }

    /**
     * Two rules cancel a heal. ANTI_HEAL on the entity blocks every heal. A server player with
     * YUBAN6 at rune-panel entry 9 is blocked unless the persistent boolean "Yuban6SelfHeal" is
     * true. The early return stops the YUBAN6 check from running on a heal that is already
     * cancelled.
     */
    @Inject(method = "heal", at = @At("HEAD"), cancellable = true)
    private void onHeal(float amount, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.m_21023_(ModEffects.ANTI_HEAL.get())) {
            ci.cancel();
            return;
        }
        if (self instanceof Player player && player instanceof ServerPlayer sp && hasYuban6InDisasterSlot(sp)) {
            boolean allow = false;
            if (player instanceof PlayerExtension ext) {
                allow = ext.getPersistentData().m_128471_("Yuban6SelfHeal");
            }
            if (!allow) ci.cancel();
        }
    }

    /**
     * Fire-resistance instance taken off by onHurtHead and kept until the restore puts it back; it
     * is reset to null after each restore.
     */
    @Unique
    private MobEffectInstance template$removedFR;

    /**
     * Set only by onHurtHead; it tells restoreFireResistance that a removal happened in the
     * current hurt call.
     */
    @Unique
    private boolean template$removedFRFlag = false;

    /**
     * Acts only when f_46443_ is false, the source carries the f_268745_ tag, and the entity has
     * both INTENSE_FIRE and f_19607_. With either effect missing, nothing is removed and the
     * RETURN hook does nothing.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void onHurtHead(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!self.m_9236_().f_46443_ && source.m_269533_(DamageTypeTags.f_268745_) && self.m_21023_(ModEffects.INTENSE_FIRE.get()) && self.m_21023_(MobEffects.f_19607_)) {
            // Stores the current instance so the RETURN hook can put it back at every return of hurt. The effect is removed
            // before vanilla damage runs, so fire damage is not cancelled while the intense-fire
            // effect is active.
            template$removedFR = self.m_21124_(MobEffects.f_19607_);
            template$removedFRFlag = true;
            self.m_21195_(MobEffects.f_19607_);
        }
    }

    @Inject(method = "hurt", at = @At("RETURN"))
    private void restoreFireResistance(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Runs at every return of hurt, early refusals included, and from the cancels in onHurt,
        // which return before this hook. The flag is set only by the HEAD hook in this same hurt
        // call, so the restore runs only after a removal. It is cleared first so that a nested
        // hurt call cannot restore twice.
        if (!self.m_9236_().f_46443_ && template$removedFRFlag) {
            template$removedFRFlag = false;
            // Skipped when the entity gained a new f_19607_ during hurt, so a newer instance is
            // not overwritten by the stored one.
            if (template$removedFR != null && !self.m_21023_(MobEffects.f_19607_)) {
                // The stored duration is shortened by one tick and clamped at zero: 600 becomes
                // 599, and 0 stays 0 rather than going negative.
                int dur = Math.max(0, template$removedFR.m_19557_() - 1);
                // Rebuilt from the stored instance, copying its other four values unchanged, so
                // only the duration differs from what was removed.
                self.m_7292_(new MobEffectInstance(MobEffects.f_19607_, dur, template$removedFR.m_19564_(), template$removedFR.m_19571_(), template$removedFR.m_19572_(), template$removedFR.m_19575_()));
            }
            template$removedFR = null;
        }
    }

    /**
     * Cancels starting to use an item in three cases. A mod stone is in one hand while the other
     * hand holds an upgradable weapon, armor or tool. The hand being used holds a stone. With
     * YUBAN6 in the disaster slot, the used stack is non-empty and m_41614_ is true for it. The
     * second case already catches a stone in the used hand, so the first only adds the case where
     * the stone sits in the other hand. When both hands hold stones, only the off hand is tested
     * as a target.
     */
    @Inject(method = "startUsingItem", at = @At("HEAD"), cancellable = true)
    private void onStartUsingItem(InteractionHand hand, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player) {
            ItemStack main = player.m_21205_();
            ItemStack off = player.m_21206_();
            boolean mainIsStone = CommonClass.isModStone(main);
            boolean offIsStone = CommonClass.isModStone(off);
            if (mainIsStone) {
                if (CommonClass.isUpgradableWeapon(off) || CommonClass.isUpgradableArmor(off) || CommonClass.isUpgradableTool(off)) {
                    ci.cancel();
                }
            } else if (offIsStone) {
                if (CommonClass.isUpgradableWeapon(main) || CommonClass.isUpgradableArmor(main) || CommonClass.isUpgradableTool(main)) {
                    ci.cancel();
                }
            }
            if (CommonClass.isModStone(player.m_21120_(hand))) {
                ci.cancel();
            }
            if (player instanceof ServerPlayer sp && hasYuban6InDisasterSlot(sp)) {
                ItemStack using = player.m_21120_(hand);
                if (!using.m_41619_() && using.m_41614_()) {
                    ci.cancel();
                }
            }
        }
    }

    /**
     * Looks up the "RunePanel" compound in the player's persistent data and decodes entry 9 of its
     * "Items" compound list. It returns true only when that entry is a non-empty YUBAN6 stack. A
     * missing panel, a list with ten or fewer entries, or a player without PlayerExtension gives
     * false. The heal, startUsingItem and hurt hooks each call this, and each call decodes the
     * stack again.
     */
    private static boolean hasYuban6InDisasterSlot(ServerPlayer player) {
        if (player instanceof PlayerExtension ext) {
            CompoundTag data = ext.getPersistentData();
            if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                CompoundTag panel = data.m_128469_("RunePanel");
                ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                // This is a position in the stored list, not a slot number held inside the entry,
                // so the answer depends on the order of the saved entries.
                int i = 9;
                if (i < list.size()) {
                    ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                    if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN6.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs at HEAD of every tick, before the vanilla tick body. Server players get talent upkeep.
     * Mobs in the dungeon level with LEGENDARY or MYTHIC rarity get flee and regeneration
     * behaviour.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof ServerPlayer player) {
            // Update attributes every second (20 ticks)
            if (player.m_9236_().m_46467_() % 20 == 0) {
                TalentAttributeHandler.updateAttributes(player);
            }
            
            // Handle player talent ticks
            TalentEventHandler.onPlayerTick(player);
            
            // Night Vision
            if (TalentData.getTalentValue(player, TalentType.NIGHT_VISION) > 0) {
                // Refreshed to 400 ticks whenever the effect is missing or under 220 ticks remain.
                // For example, 219 remaining resets to 400, so while the talent is held the effect
                // is renewed long before it runs out.
                if (!player.m_21023_(MobEffects.f_19611_) || player.m_21124_(MobEffects.f_19611_).m_19557_() < 220) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false, false));
                }
            }

            // Invisibility
            if (TalentData.getTalentValue(player, TalentType.INVISIBILITY) > 0) {
                // Same refresh rule and numbers as the night-vision block above.
                if (!player.m_21023_(MobEffects.f_19609_) || player.m_21124_(MobEffects.f_19609_).m_19557_() < 220) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 400, 0, false, false, false));
                }
            }
            
            // Step Height
            float stepBonus = TalentData.getTalentValue(player, TalentType.STEP_HEIGHT);
            if (stepBonus > 0) {
                // Base 0.6 plus the talent value, so a bonus of 0.5 sets 1.1; it is set only while
                // the bonus is positive.
                self.m_274367_(0.6F + stepBonus);
            }
            
            // Dungeon Darkness Removal
            if (!player.m_9236_().f_46443_ && player.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                // Inside the dungeon level, f_216964_ is removed on every tick, so it cannot last
                // past one tick there.
                if (player.m_21023_(MobEffects.f_216964_)) {
                    player.m_21195_(MobEffects.f_216964_);
                }
            }
        }
        
        // Monster AI Logic (Runaway & Regen)
        if (self instanceof Mob mob) {
            // Server-side and dungeon-level only, so mobs elsewhere keep vanilla behaviour.
            if (!mob.m_9236_().f_46443_ && mob.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                // 1. Get Rarity
                MonsterRarity rarity = MonsterRarity.COMMON;
                // The first tag with the prefix decides, and the loop stops there even if parsing
                // fails. Case and surrounding spaces are ignored, so "TemplateMod_Rarity: epic"
                // gives EPIC. An unknown name throws IllegalArgumentException and leaves COMMON.
                for (String tag : mob.m_19880_()) {
                    if (tag.startsWith("TemplateMod_Rarity:")) {
                        try {
                            String rarityName = tag.substring("TemplateMod_Rarity:".length()).trim().toUpperCase();
                            rarity = MonsterRarity.valueOf(rarityName);
                        } catch (IllegalArgumentException ignored) {}
                        break;
                    }
                }

                if (rarity == MonsterRarity.LEGENDARY || rarity == MonsterRarity.MYTHIC) {
                    // Runaway Logic (HP < 10%)
                    float health = mob.m_21223_();
                    float maxHealth = mob.m_21233_();
                    
                    // Flees below 10% health: 15 of 200 is 0.075 and flees, 20 of 200 is exactly
                    // 0.1 and does not. health > 0 keeps dying mobs out, and maxHealth > 0 guards
                    // the division.
                    if (health > 0 && maxHealth > 0 && (health / maxHealth) < 0.1f) {
                        ServerPlayer nearestPlayer = null;
                        double minDistance = Double.MAX_VALUE;
                        
                        // Scans every player in the level with no distance limit and keeps the one
                        // with the smallest m_20280_ value to the mob.
                        for (ServerPlayer p : ((ServerLevel) mob.m_9236_()).m_6907_()) {
                            double dist = p.m_20280_(mob);
                            if (dist < minDistance) {
                                minDistance = dist;
                                nearestPlayer = p;
                            }
                        }
                        
                        if (nearestPlayer != null) {
                            // Subtracting the player's position from the mob's gives a vector
                            // pointing from the player toward the mob, so moving along it leads
                            // away.
                            Vec3 direction = mob.m_20182_().m_82546_(nearestPlayer.m_20182_());
                            // Near-zero vectors are skipped, so a mob standing on the player's
                            // position gets no flee order.
                            if (direction.m_82556_() > 0.0001) {
                                // The direction is rescaled by m_82541_ and m_82490_(8.0) and
                                // added to the mob's position, picking a point about 8 blocks
                                // further from the player.
                                direction = direction.m_82541_().m_82490_(8.0);
                                Vec3 target = mob.m_20182_().m_82549_(direction);
                                
                                // Re-issued every tick while health stays under 10%, so the mob
                                // keeps heading toward a new point as the player moves.
                                mob.m_6710_(null);
                                mob.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.2);
                            }
                        }
                    }
                    
                    // Regen Logic (No combat for 60s)
                    long currentTime = mob.m_9236_().m_46467_();
                    // Defaults to 0 when no tag exists, so a mob never hurt in the dungeon counts
                    // as idle once game time passes 1200.
                    long lastHurtTime = 0;
                    for (String tag : mob.m_19880_()) {
                        if (tag.startsWith("TemplateMod_LastHurtTime:")) {
                            try {
                                lastHurtTime = Long.parseLong(tag.substring("TemplateMod_LastHurtTime:".length()));
                            } catch (NumberFormatException ignored) {}
                            break;
                        }
                    }
                    
                    // 60s = 1200 ticks
                    if (currentTime - lastHurtTime > 1200) {
                        // Check health < 50%
                        if (mob.m_21223_() < mob.m_21233_() * 0.5f) {
                            // Check cooldown (regen every 3s = 60 ticks)
                            long lastRegenTime = -1;
                            for (String tag : mob.m_19880_()) {
                                if (tag.startsWith("TemplateMod_LastRegenTime:")) {
                                    try {
                                        lastRegenTime = Long.parseLong(tag.substring("TemplateMod_LastRegenTime:".length()));
                                    } catch (NumberFormatException ignored) {}
                                    break;
                                }
                            }
                            
                            // -1 means no regeneration has happened yet, so the first heal is
                            // immediate; after that, heals are at least 60 ticks apart.
                            if (lastRegenTime < 0 || currentTime - lastRegenTime >= 60) {
                                // Heals 1% of max health, at least 1. With max 200 and health 80
                                // the mob gains 2 and reaches 82; with max 50, 1% is 0.5, so it
                                // gains 1. The cap at half of max means health 99.5 of 200 stops
                                // at 100.
                                float healAmount = Math.max(1.0f, mob.m_21233_() * 0.01f);
                                // Cap at 50%
                                float targetMaxHealth = mob.m_21233_() * 0.5f;
                                float newHealth = Math.min(targetMaxHealth, mob.m_21223_() + healAmount);
                                
                                // Health and tag change only when health actually rises, so a mob
                                // already at the cap keeps its old regeneration time.
                                if (newHealth > mob.m_21223_()) {
                                    mob.m_21153_(newHealth);
                                    // Update tag
                                    mob.m_19880_().removeIf(s -> s.startsWith("TemplateMod_LastRegenTime:"));
                                    mob.m_20049_("TemplateMod_LastRegenTime:" + currentTime);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the amount argument before the hurt body sees it. Defense talents of a server-player
     * target run first, then offense talents of a server player returned by m_7639_. In
     * player-versus-player hits, the attacker's modifier starts from the amount the defender's
     * step returned. For example, if the defense step turns 10 into 5, the offense step starts
     * from 5.
     */
    @ModifyVariable(method = "hurt", at = @At("HEAD"), argsOnly = true)
    private float modifyDamageAmount(float amount, DamageSource source) {
        LivingEntity target = (LivingEntity) (Object) this;
        float newAmount = amount;
        
        // Defense Talents
        if (target instanceof ServerPlayer player) {
            newAmount = TalentEventHandler.modifyIncomingDamage(player, source, newAmount);
        }
        
        // Offense Talents
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            newAmount = TalentEventHandler.modifyPlayerDamage(attacker, target, newAmount, source);
        }
        
        return newAmount;
    }

    /**
     * As a RETURN hook it scales whatever vanilla computed: 1.0 becomes 1.3, and 0.5 becomes 0.65.
     * Only ServerPlayer instances are affected.
     */
    @Inject(method = "getScale", at = @At("RETURN"), cancellable = true)
    private void onGetScale(CallbackInfoReturnable<Float> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof ServerPlayer player) {
            if (TalentData.hasTalent(player, TalentType.ULTIMATE_TITAN)) {
                // 30% bigger
                cir.setReturnValue(cir.getReturnValue() * 1.3f);
            }
        }
    }

    /**
     * This runs after the fire-resistance HEAD hook and the amount modifier, in the same hurt
     * call. Each early return skips every later check, so lifesteal and thorns only fire when none
     * of the blocks above cancelled the hit. A cancelled hit returns before the RETURN hook runs,
     * so each cancel that fire damage can reach gives back the fire resistance itself.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void onHurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;

        // YUBAN11 at rune-panel entry 4 makes the player immune to every hit except magic types,
        // f_268745_-tagged, f_268415_-tagged or f_268738_-tagged sources. Fire-tagged hits always
        // pass this filter, and only fire-tagged hits trigger the fire-resistance removal, so this
        // cancel has nothing to restore.
        if (self instanceof ServerPlayer sp) {
            boolean hasYuban11 = false;
            if (sp instanceof PlayerExtension ext) {
                CompoundTag data = ext.getPersistentData();
                if (data.m_128425_("RunePanel", Tag.TAG_COMPOUND)) {
                    CompoundTag panel = data.m_128469_("RunePanel");
                    ListTag list = panel.m_128437_("Items", Tag.TAG_COMPOUND);
                    int i = 4;
                    if (i < list.size()) {
                        ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
                        if (!stack.m_41619_() && stack.m_150930_(ModItems.YUBAN11.get())) hasYuban11 = true;
                    }
                }
            }
            if (hasYuban11) {
                boolean isMagic = source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_);
                boolean isFire = source.m_269533_(DamageTypeTags.f_268745_);
                boolean isExplosion = source.m_269533_(DamageTypeTags.f_268415_);
                boolean isVoidLike = (source.m_269533_(DamageTypeTags.f_268738_) && !isFire && !isExplosion);
                if (!(isMagic || isFire || isExplosion || isVoidLike)) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
        
        if (self instanceof ServerPlayer player) {
            // The YUBAN6 disaster-slot rune cancels three damage types outright. It also cancels
            // magic-typed hits whose direct entity from m_7640_ is a ThrownPotion or an
            // AreaEffectCloud; magic from other carriers still lands.
            if (hasYuban6InDisasterSlot(player)) {
                boolean starve = source.m_276093_(DamageTypes.f_268441_);
                boolean drown = source.m_276093_(DamageTypes.f_268722_);
                boolean inWall = source.m_276093_(DamageTypes.f_268612_);
                boolean potionMagic = (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) && (source.m_7640_() instanceof ThrownPotion || source.m_7640_() instanceof AreaEffectCloud);
                if (starve || drown || inWall || potionMagic) {
                    cir.setReturnValue(false);
                    return;
                }
            }
        }

        if (self instanceof ServerPlayer player) {
            // A mob whose persistent "OwnerUUID" string equals this player's UUID string cannot
            // hurt that player. Mobs without EntityExtension skip this check.
            if (source.m_7639_() instanceof Mob minion && minion instanceof EntityExtension minionExt) {
                if (minionExt.getPersistentData().m_128461_("OwnerUUID").equals(player.m_20148_().toString())) {
                    restoreFireResistance(source, amount, cir);
                    cir.setReturnValue(false);
                    return;
                }
            }
        }
        
        // Dungeon Mob Friendly Fire Prevention
        if (!self.m_9236_().f_46443_ && self.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
            // Any mob hurt by a source whose m_7639_ is a mob is spared inside the dungeon,
            // whatever the owners, so dungeon monsters cannot damage each other.
            if (self instanceof Mob && source.m_7639_() instanceof Mob) {
                // Cancel damage between mobs in dungeon
                restoreFireResistance(source, amount, cir);
                cir.setReturnValue(false);
                return;
            }
        }

        // --- Defense Talents ---
        if (self instanceof ServerPlayer target) {
            
            // 0. Berserker Immunity
            if (TalentEventHandler.checkBerserkerImmunity(target, source, amount)) {
                restoreFireResistance(source, amount, cir);
                cir.setReturnValue(false);
                return;
            }

            // 1. 检查处决/爆出 (On Player Hurt)
            if (TalentEventHandler.onPlayerHurt(target, source, amount)) {
                restoreFireResistance(source, amount, cir);
                cir.setReturnValue(false);
                return;
            }
            
            // 2. Paladin Shield Bash
            if (TalentData.hasTalent(target, TalentType.PALADIN_SHIELD)) {
                float shieldChance = TalentData.getTalentValue(target, TalentType.PALADIN_SHIELD);
                // The talent value is compared with a random float from m_188501_, so a value of
                // 0.15 blocks a hit when the roll is under 0.15.
                if (target.m_217043_().m_188501_() < shieldChance) {
                    if (target.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 1, 0, 0, 0, 0);
                    }
                    restoreFireResistance(source, amount, cir);
                    cir.setReturnValue(false);
                    return;
                }
            }

            // 3. 闪避 (Avoid)
            float chance = TalentData.getTalentValue(target, TalentType.DODGE);
            if (chance > 0) {
                // Same roll scheme as the shield: a DODGE value of 0.2 avoids the hit when the
                // roll is under 0.2.
                if (target.m_217043_().m_188501_() < chance) {
                    // 闪避成功
                    if (target.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 5, 0.2, 0.2, 0.2, 0.1);
                    }
                    restoreFireResistance(source, amount, cir);
                    cir.setReturnValue(false); // 取消伤害
                    return;
                }
            }
        }
        
        // --- Offense Talents (Lifesteal) ---
        if (source.m_7639_() instanceof ServerPlayer attacker && amount > 0) {
            float lifesteal = TalentData.getTalentValue(attacker, TalentType.LIFESTEAL);
            if (lifesteal > 0) {
                // Lifesteal Limit Logic
                long currentTime = attacker.m_9236_().m_46467_();
                // The cast reaches the per-entity fields on the attacker, not the victim, so the
                // cap counts all of one attacker's hits in a tick. A sweep that hits five mobs in
                // one tick heals only for the first three.
                MixinLivingEntity accessor = (MixinLivingEntity) (Object) attacker;
                
                // Reset count on a new tick
                if (accessor.templateMod$lastAttackTime != currentTime) {
                    accessor.templateMod$lastAttackTime = currentTime;
                    accessor.templateMod$lifestealCount = 0;
                }
                
                // Cap at 3
                if (accessor.templateMod$lifestealCount < 3) {
                    // For example, a 10-damage hit with lifesteal 0.2 heals 2.
                    float healAmount = amount * lifesteal;
                    attacker.m_5634_(healAmount);
                    accessor.templateMod$lifestealCount++;
                }
            }
        }

        // --- Thorns ---
        // A thorns hit is not reflected again, and a player's own damage is not sent back to him,
        // so two thorns players never bounce one blow between them.
        if (self instanceof ServerPlayer player && source.m_7639_() instanceof LivingEntity attacker && attacker != player && !"thorns".equals(source.m_19385_())) {
            // Only players with a positive THORNS value reflect; the guard above keeps a thorns
            // hit and self-damage from being reflected.
            float thorns = TalentData.getTalentValue(player, TalentType.THORNS);
            if (thorns > 0) {
                // Reflect damage back to the attacker
                float reflectDamage = amount * thorns * 2.0f;
                attacker.m_6469_(player.m_269291_().m_269374_(player), reflectDamage);
            }
        }
    }

    /**
     * At TAIL, and only when hurt returned true, so cancelled or refused hits trigger none of
     * these follow-ups.
     */
    @Inject(method = "hurt", at = @At("TAIL"))
    private void onHurtTail(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) {
            LivingEntity self = (LivingEntity) (Object) this;
            
            // Dungeon Monster Regen Logic: Update LastHurtTime
            if (self instanceof Mob mob) {
                if (!mob.m_9236_().f_46443_ && mob.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
                    long currentTime = mob.m_9236_().m_46467_();
                    // Remove old tag
                    mob.m_19880_().removeIf(s -> s.startsWith("TemplateMod_LastHurtTime:"));
                    // Add new tag
                    mob.m_20049_("TemplateMod_LastHurtTime:" + currentTime);
                }
            }
            
            // On Player Hit Mob
            if (source.m_7639_() instanceof ServerPlayer attacker) {
                // Hit follow-ups for the attacker run only for hits that landed, after the hurt
                // body has applied the damage.
                TalentEventHandler.onPlayerAttack(attacker, self, source, amount);
            }
            
            // On Player Hurt
            if (self instanceof ServerPlayer player) {
                TalentEventHandler.onPlayerHurtPost(player, source, amount);
            }
        }
    }

    /**
     * Kill talents run only when a server player gets the kill and the victim has no "OwnerUUID"
     * key. Killing any summoned mob, owned by anyone, does not feed them.
     */
    @Inject(method = "die", at = @At("HEAD"))
    private void onDie(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        
        // On Player Kill
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            // 检查被击杀者是否是召唤物
            boolean isSummoned = false;
            if (self instanceof EntityExtension ext) {
                isSummoned = ext.getPersistentData().m_128441_("OwnerUUID");
            }
            
            if (!isSummoned) {
                TalentEventHandler.onPlayerKill(attacker, self);
            }
        }
    }

    /**
     * When the persistent flag "Yuban11DissipateTriggered" is true, the death is cancelled. The
     * player is left at health 1, with "Yuban11AwaitMove" set and "Yuban11LastKill" reset to 0.
     * Particles and a sound play only when the level is a ServerLevel; the cancel happens either
     * way.
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void onDieYuban11Revive(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof ServerPlayer player) {
            boolean equipped = false;
            if (player instanceof PlayerExtension ext) {
                CompoundTag data = ext.getPersistentData();
                if (data.m_128471_("Yuban11DissipateTriggered")) {
                    if (TalentEventHandler.class != null) {
                        equipped = true;
                    }
                    if (equipped) {
                        // Clearing the flag first makes the revive one-shot; the next death
                        // proceeds unless the flag is set again.
                        data.m_128379_("Yuban11DissipateTriggered", false);
                        data.m_128379_("Yuban11AwaitMove", true);
                        data.m_128356_("Yuban11LastKill", 0L);
                        player.m_21153_(1.0f);
                        if (player.m_9236_() instanceof ServerLevel sl) {
                            sl.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 8, 0.2, 0.2, 0.2, 0.01);
                            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0f, 1.0f);
                        }
                        ci.cancel();
                    }
                }
            }
        }
    }

    /**
     * Replaces the loot-table roll inside dropFromLootTable. The void-drops affix may skip
     * everything, and summoned entities drop nothing. Non-mobs and COMMON mobs roll normally.
     * Rarer mobs roll with scaled counts and, on a player kill, get extra stones. Each early
     * return skips the roll entirely, so that path yields no loot at all.
     */
    @Redirect(method = "dropFromLootTable", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/storage/loot/LootTable;getRandomItems(Lnet/minecraft/world/level/storage/loot/LootParams;JLjava/util/function/Consumer;)V"))
    private void onGetRandomItems(LootTable lootTable, LootParams params, long seed, Consumer<ItemStack> consumer) {
        LivingEntity entity = (LivingEntity) (Object) this;

        // 1. Dungeon Affix: VOID_DROPS (Must run first to cancel if triggered)
        if (entity.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
            // Takes the f_81456_ parameter first and falls back to f_81458_ when that is a Player;
            // the affixes come from that player's persistent data.
            Player player = params.m_287267_(LootContextParams.f_81456_);
            
            if (player == null) {
                Entity killer = params.m_287267_(LootContextParams.f_81458_);
                if (killer instanceof Player p) {
                    player = p;
                }
            }
            if (player instanceof PlayerExtension pe) {
                CompoundTag pdata = pe.getPersistentData();
                if (pdata.m_128441_("ActiveDungeonAffixes")) {
                    ListTag affixList = pdata.m_128437_("ActiveDungeonAffixes", Tag.TAG_STRING);
                    boolean hasVoid = false;
                    for (int i = 0; i < affixList.size(); i++) {
                        // Needs an exact match with "VOID_DROPS"; other list entries are ignored.
                        if (affixList.m_128778_(i).equals("VOID_DROPS")) {
                            hasVoid = true;
                            break;
                        }
                    }
                    
                    if (hasVoid) {
                        // 30% chance to lose drops
                        if (entity.m_217043_().m_188501_() < 0.3f) {
                            return; // Cancel drops
                        }
                    }
                }
            }
        }
        
        // Block drops for summoned entities (Common) - Always block
        if (entity instanceof EntityExtension ext) {
            // Any "OwnerUUID" key blocks drops in every level, not only the dungeon.
            if (ext.getPersistentData().m_128441_("OwnerUUID")) {
                return;
            }
        }

        // 2. Dungeon Monster Loot Bonus
        if (!(entity instanceof Mob)) {
            lootTable.m_287276_(params, seed, consumer);
            return;
        }

        // 获取稀有度标签
        MonsterRarity rarity = MonsterRarity.COMMON;
        // Same parsing as in the tick hook: the first prefixed tag wins, and an unknown name
        // leaves COMMON.
        for (String tag : entity.m_19880_()) {
            if (tag.startsWith("TemplateMod_Rarity:")) {
                try {
                    String rarityName = tag.substring("TemplateMod_Rarity:".length()).trim().toUpperCase();
                    rarity = MonsterRarity.valueOf(rarityName);
                } catch (IllegalArgumentException ignored) {}
                break;
            }
        }

        if (rarity == MonsterRarity.COMMON) {
            lootTable.m_287276_(params, seed, consumer);
            return;
        }

        boolean isPlayerKill = false;
        // Any exception from the lookup is swallowed and leaves isPlayerKill false, so the
        // fallback below still gets a chance.
        try {
            // Check if killed by player
            if (params.m_287267_(LootContextParams.f_81456_) != null) {
                isPlayerKill = true;
            }
        } catch (Exception ignored) {}

        // 额外检查：最近被玩家攻击过，也视为玩家击杀
        if (!isPlayerKill && f_20889_ < 100 && f_20888_ != null) {
             isPlayerKill = true;
        }

        float multiplier = 1.0f;
        // Multipliers double from RARE upward: a LEGENDARY mob scales counts by 8. COMMON never
        // reaches this switch.
        switch (rarity) {
            case UNCOMMON: multiplier = 1.5f; break;
            case RARE: multiplier = 2.0f; break;
            case EPIC: multiplier = 4.0f; break;
            case LEGENDARY: multiplier = 8.0f; break;
            case MYTHIC: multiplier = 16.0f; break;
            default: break;
        }

        float finalMultiplier = multiplier;
        // Stacks whose registry id namespace is "puyu" pass through unchanged. Others get their
        // count from MonsterLevelHandler.applyMultiplier using the mob's random, so 3 bones on an
        // EPIC mob become applyMultiplier(3, 4.0, random). A result of 0 or less drops the stack.
        Consumer<ItemStack> lootInterceptor = (stack) -> {
            Item item = stack.m_41720_();
            ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item);
            boolean isModItem = key != null && key.m_135827_().equals("puyu");

            if (!isModItem) {
                int originalCount = stack.m_41613_();
                int newCount = MonsterLevelHandler.applyMultiplier(originalCount, finalMultiplier, entity.m_217043_());
                if (newCount > 0) {
                    // The stack is changed in place before it is handed on, so the consumer
                    // receives the scaled count.
                    stack.m_41764_(newCount);
                    consumer.accept(stack);
                }
            } else {
                consumer.accept(stack);
            }
        };

        lootTable.m_287276_(params, seed, lootInterceptor);

        // 3. Add special drops (Stones)
        if (isPlayerKill) {
            // Extra stones go straight to the original consumer, so the rarity multiplier is not
            // applied to them.
            addExtraDrops(entity, rarity, consumer);
        }
    }

    /**
     * Adds stone stacks by rarity on top of a 10% roll for one upgrade stone. RARE gives 1 to 2
     * upgrade stones. EPIC gives 3 to 4 upgrade stones and 1 refining stone. LEGENDARY gives 8 to
     * 9 upgrade, 4 refining, 1 lucky and 1 lock. MYTHIC gives 16 to 17 upgrade, 16 refining, 4
     * lucky and 4 lock. UNCOMMON gets only the 10% roll.
     */
    @Unique
    private void addExtraDrops(LivingEntity entity, MonsterRarity rarity, Consumer<ItemStack> consumer) {
        RandomSource random = entity.m_217043_();
        
        // Weapon/Equipment Upgrade Stone Logic
        int upgradeStoneCount = 0;
        
        // 1. Base chance: 0.1 chance for 1 stone (regardless of rarity)
        if (random.m_188501_() < 0.1f) {
            upgradeStoneCount += 1;
        }
        
        // 2. Additional stones based on rarity
        switch (rarity) {
            case RARE:
                upgradeStoneCount += 1;
                break;
            case EPIC:
                upgradeStoneCount += 3;
                break;
            case LEGENDARY:
                upgradeStoneCount += 8;
                break;
            case MYTHIC:
                upgradeStoneCount += 16;
                break;
            default:
                break;
        }
        
        // Each stone kind is sent as a single stack, and a count of 0 sends nothing.
        if (upgradeStoneCount > 0) {
            consumer.accept(new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), upgradeStoneCount));
        }
        
        // Refining Stone (Epic/Legendary/Mythic) - 修炼石
        // 史诗级以上才能掉落
        int refiningStoneCount = 0;
        switch (rarity) {
            case EPIC: refiningStoneCount += 1; break;
            case LEGENDARY: refiningStoneCount += 4; break;
            case MYTHIC: refiningStoneCount += 16; break;
            default: break;
        }
        if (refiningStoneCount > 0) {
            consumer.accept(new ItemStack(ModItems.REFINING_STONE.get(), refiningStoneCount));
        }
        
        // Lucky Stone (Legendary/Mythic) - 幸运石
        // 传说级以上才能掉落
        int luckyStoneCount = 0;
        switch (rarity) {
            case LEGENDARY: luckyStoneCount += 1; break;
            case MYTHIC: luckyStoneCount += 4; break;
            default: break;
        }
        if (luckyStoneCount > 0) {
            consumer.accept(new ItemStack(ModItems.LUCKY_STONE.get(), luckyStoneCount));
        }

        // Lock Stone (Legendary/Mythic) - 锁石
        // 传说级以上才能掉落
        int lockStoneCount = 0;
        switch (rarity) {
            case LEGENDARY: lockStoneCount += 1; break;
            case MYTHIC: lockStoneCount += 4; break;
            default: break;
        }
        if (lockStoneCount > 0) {
            consumer.accept(new ItemStack(ModItems.LOCK_STONE.get(), lockStoneCount));
        }
    }
}
