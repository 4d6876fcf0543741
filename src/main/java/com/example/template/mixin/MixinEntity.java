/*
 * Gives every entity a private CompoundTag of mod data and hooks several entity methods. For
 * non-players, that tag is saved under TemplateModData and read back on load, where a mob with
 * both level and rarity keys gets them pushed into its MobDataExtension and loses any custom name
 * that looks like an internal id. Fire hooks make entities with the intense fire effect show as
 * burning and take fire damage, and fire from a player with Yuban8 in the wisdom slots ignores
 * invulnerability. The push hook turns contact from a player with Yuban9 into cooldown-gated
 * percentage and speed-scaled hits, and the display-name hook builds a rarity, level, name and
 * health label.
 */
package com.example.template.mixin;

import com.example.template.ModEffects;
import com.example.template.extension.EntityExtension;
import com.example.template.monster.MonsterRarity;
import com.example.template.talent.TalentEventHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class MixinEntity implements EntityExtension {
    /**
     * Starts empty for each entity and is replaced outright by onLoad when saved data exists;
     * holds the Yuban9 cooldown stamps and the monster level and rarity keys read below.
     */
    @Unique private CompoundTag persistentData = new CompoundTag();

    @Override
    public net.minecraft.nbt.CompoundTag getPersistentData() {
        return persistentData;
    }

    @Shadow public abstract Component m_7770_();

    /**
     * Both checks run at HEAD and only ever force false, so nothing here makes an entity
     * invulnerable; when neither applies, the original logic decides.
     */
    @Inject(method = "isInvulnerableTo", at = @At("HEAD"), cancellable = true)
    private void onIsInvulnerableTo(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity)(Object)this;
        
        // 1. 剧烈燃烧实体不免疫火焰伤害
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
             if (self instanceof LivingEntity le && le.m_21023_(ModEffects.INTENSE_FIRE.get())) {
                 cir.setReturnValue(false); // Not invulnerable -> Can be damaged
                 return;
             }
        }
        
        // 2. 持有玉斑8的攻击者造成的火焰伤害无视免疫
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
             Entity attacker = source.m_7639_();
             // The instanceof test also rejects a null attacker, so fire with no player behind it
             // is left to the original check.
             if (attacker instanceof ServerPlayer sp && TalentEventHandler.hasYuban8InWisdomSlots(sp)) {
                 cir.setReturnValue(false);
             }
        }
    }

    /**
     * Only forces true; without the effect the original result stands.
     */
    @Inject(method = "isOnFire", at = @At("HEAD"), cancellable = true)
    private void onIsOnFire(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity)(Object)this;
        // 3. 剧烈燃烧实体强制视觉燃烧
        if (self instanceof LivingEntity le && le.m_21023_(ModEffects.INTENSE_FIRE.get())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs on the pushing entity: only a server player with Yuban9 in the agile slots, pushing a
     * living entity, triggers anything. The cooldown stamps live in this player's persistentData,
     * which the save and load hooks below skip for players.
     */
    @Inject(method = "push", at = @At("HEAD"))
    private void onPush(Entity entity, CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        if (!(self instanceof ServerPlayer player)) return;
        if (!(entity instanceof LivingEntity target)) return;
        if (!TalentEventHandler.hasYuban9InAgileSlots(player)) return;
        
        // 坐骑保护：如果在骑乘，骑手和坐骑之间互不触发
        if (player.m_20202_() != null && (entity == player.m_20202_() || target.m_20365_(player))) return;

        // CD 与基础数据获取
        long now = player.m_9236_().m_46467_();
        var nbt = getPersistentData();
        
        long lastHpDamage = nbt.m_128454_("Yuban9LastHpDamage");
        long lastVelDamage = nbt.m_128454_("Yuban9LastVelDamage");
        
        // 等级与速度（度量：格/Tick）
        final double SPEED_BASE = 0.1D; // 速度基线
        // excess is the fraction by which the recorded speed passes 0.1 blocks per tick, clamped
        // at 0, so a slow or missing record leaves it at 0.
        double recentMax = nbt.m_128459_("Yuban9RecentSpeedMax");
        double excess = Math.max(0.0D, (recentMax - SPEED_BASE) / SPEED_BASE);

        // 每超出基线2%速度提升1级，再乘以(1 + 超出比例²×3)的增益
        float velDamage = 1.0F + (float)Math.floor(excess / 0.02D);
        velDamage *= 1.0F + (float)(excess * excess * 3.0D);
        // A factor of 0 or less leaves velDamage at or below 0, and the speed hit is then skipped.
        velDamage *= com.example.template.config.ModConfig.YUBAN9_VEL_DAMAGE_FACTOR;
        // 安全上限（可经配置调整）
        velDamage = Math.min(velDamage, com.example.template.config.ModConfig.YUBAN9_VEL_MAX_DAMAGE);
        
        // 1. 最大生命百分比伤害
        boolean hpLanded = false;
        // Cooldowns compare game-time ticks; the percentage stamp is written whenever hpDamage is
        // positive, even if the hit was refused.
        if (now - lastHpDamage >= com.example.template.config.ModConfig.YUBAN9_HP_CD_TICKS) {
            // Per the heading comment this is a share of the target's max health: 40 with a
            // configured fraction of 0.05 gives 2.
            float hpDamage = target.m_21233_() * com.example.template.config.ModConfig.YUBAN9_HP_PERCENT;
            if (hpDamage > 0) {
                hpLanded = target.m_6469_(player.m_269291_().m_269333_(player), hpDamage);
                nbt.m_128356_("Yuban9LastHpDamage", now);
            }
        }
        
        // 2. 速度等级增强伤害与击退
        if (now - lastVelDamage >= com.example.template.config.ModConfig.YUBAN9_VEL_CD_TICKS) {
            // A percentage hit that just landed in this push started the target's hurt cooldown;
            // it is cleared so the speed hit lands in full instead of being refused.
            if (hpLanded) target.f_19802_ = 0;
            // The speed stamp is written only when this hit is accepted, so a refused hit is tried
            // again on the next push.
            if (velDamage > 0 && target.m_6469_(player.m_269291_().m_269333_(player), velDamage)) {
                // 击退：按等级放大（限制在 0.4 到 3.0 之间），疾跑时进一步加成
                double baseScale = 0.4D;
                // Example: excess 0.5 gives 0.4 + 1.0 = 1.4, then 1.75 while sprinting; any excess
                // above 1.3 hits the 3.0 cap before the sprint bonus, so the final scale can reach
                // 3.75.
                double scaled = Math.max(0.4D, Math.min(3.0D, baseScale + excess * 2.0D));
                if (player.m_20142_()) scaled *= 1.25D; // 疾跑时进一步加强击退（约多25%）
                // Unit direction from player to target; its vertical part is dropped below and
                // replaced by a lift of 0.2 plus 0.2 per unit of excess.
                Vec3 dir = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                Vec3 knock = new Vec3(dir.f_82479_ * scaled, 0.2D + excess * 0.2D, dir.f_82481_ * scaled);
                target.m_20256_(target.m_20184_().m_82549_(knock));
                target.f_19864_ = true;
                nbt.m_128356_("Yuban9LastVelDamage", now);
            }
        }
    }

    /**
     * An empty tag is not written, and onLoad then keeps the fresh empty tag because no
     * TemplateModData key is found.
     */
    @Inject(method = "saveWithoutId", at = @At("TAIL"))
    private void onSaveWithoutId(net.minecraft.nbt.CompoundTag compound, CallbackInfoReturnable<net.minecraft.nbt.CompoundTag> cir) {
        Entity self = (Entity)(Object)this;
        if (!(self instanceof net.minecraft.world.entity.player.Player) && !persistentData.m_128456_()) {
            compound.m_128365_("TemplateModData", persistentData);
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void onLoad(net.minecraft.nbt.CompoundTag compound, CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        if (!(self instanceof net.minecraft.world.entity.player.Player) && compound.m_128425_("TemplateModData", Tag.TAG_COMPOUND)) {
            // The loaded tag replaces the current one instead of merging into it.
            persistentData = compound.m_128469_("TemplateModData");
        }

        // Restore DataTracker (Mob level/rarity) from persistentData if available
        if ((Object)this instanceof net.minecraft.world.entity.Mob mob) {
            boolean hasLevel = persistentData.m_128441_("TemplateMod_MonsterLevel");
            boolean hasRarity = persistentData.m_128441_("TemplateMod_MonsterRarity");
            
            if (hasLevel && hasRarity) {
                if (mob instanceof com.example.template.extension.MobDataExtension mde) {
                     mde.template$setLevel(persistentData.m_128451_("TemplateMod_MonsterLevel"));
                     mde.template$setRarity(persistentData.m_128461_("TemplateMod_MonsterRarity"));
                }
                
                // Clear custom names that only hold an internal level/rarity id
                Component customName = m_7770_();
                if (customName != null) {
                    String name = customName.getString();
                    // A name counts as an internal id if it has the fixed prefix or, once
                    // upper-cased, is digits, a colon and a rarity word, such as 12:rare.
                    boolean isInternalId = name.startsWith("§t§m§d:") || name.toUpperCase().matches("^\\d+:(COMMON|UNCOMMON|RARE|EPIC|LEGENDARY|MYTHIC)$");
                    if (isInternalId) {
                        mob.m_6593_(null);
                    }
                }
                mob.m_20340_(true);
            }
        }
    }

    // 怪物自定义名称显示
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void onGetDisplayName(CallbackInfoReturnable<Component> cir) {
        Entity entity = (Entity)(Object)this;
        // Entity level/rarity - First try DataTracker extension, then fallback to persistentData
        int level = -1;
        String rarityName = null;
        
        // Only mobs get the custom label; other entities, and mobs with no level or rarity, keep
        // the original name.
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
             if (mob instanceof com.example.template.extension.MobDataExtension mde) {
                 level = mde.template$getLevel();
                 rarityName = mde.template$getRarity();
             }
             
             // Synced values win; persistentData fills in when the synced level is negative or the
             // rarity blank, which are the defaults -1 and empty string set in MixinMob.
             if ((level < 0 || rarityName == null || rarityName.isEmpty())) {
                  var persist = getPersistentData();
                  if (persist.m_128441_("TemplateMod_MonsterLevel")) level = persist.m_128451_("TemplateMod_MonsterLevel");
                  if (persist.m_128441_("TemplateMod_MonsterRarity")) rarityName = persist.m_128461_("TemplateMod_MonsterRarity");
             }
             
             if (level >= 0 && rarityName != null && !rarityName.isEmpty()) {
                 MonsterRarity rarity = MonsterRarity.COMMON;
                 // An unknown rarity name falls back to COMMON instead of breaking the name.
                 try { rarity = MonsterRarity.valueOf(rarityName); } catch (Exception ignored) {}
                 float health = mob.m_21223_();
                 
                 // 格式: [稀有度 Lv.等级] 怪物名 ❤血量
                 var result = net.minecraft.network.chat.Component.m_237113_("[").m_130940_(ChatFormatting.WHITE)
                     .m_7220_(rarity.getDisplayName())
                     .m_7220_(net.minecraft.network.chat.Component.m_237113_(" Lv." + level + "] ").m_130940_(ChatFormatting.WHITE))
                     .m_7220_(entity.m_6095_().m_20676_().m_6881_().m_130940_(ChatFormatting.WHITE))
                     .m_7220_(net.minecraft.network.chat.Component.m_237113_(String.format(" %.1f❤", health)).m_130940_(ChatFormatting.RED));
                 // Example output: [<rarity> Lv.12] <type name> 18.0❤, with health shown to one
                 // decimal.
                 cir.setReturnValue(result);
             }
             return;
        }
    }
}
