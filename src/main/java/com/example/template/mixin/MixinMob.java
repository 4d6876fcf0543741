/*
 * Gives every mob two synced data fields, a level that defaults to -1 and a rarity that defaults
 * to an empty string, and exposes them through MobDataExtension for the entity and renderer hooks.
 * It also stops mobs in the dungeon dimension from targeting other mobs.
 */
package com.example.template.mixin;

import com.example.template.CommonClass;
import com.example.template.extension.MobDataExtension;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MixinMob implements MobDataExtension {
    /**
     * These ids get their defaults in onDefineSynchedData; the getters and setters below read and
     * write only through them.
     */
    @Unique private static final EntityDataAccessor<Integer> TM_LEVEL = SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135028_);
    @Unique private static final EntityDataAccessor<String> TM_RARITY = SynchedEntityData.m_135353_(Mob.class, EntityDataSerializers.f_135030_);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void onDefineSynchedData(CallbackInfo ci) {
        ((Mob)(Object)this).m_20088_().m_135372_(TM_LEVEL, -1);
        ((Mob)(Object)this).m_20088_().m_135372_(TM_RARITY, "");
    }

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void onSetTarget(LivingEntity target, CallbackInfo ci) {
        Mob mob = (Mob)(Object)this;
        // Returns early when that level flag is set or the target is null, leaving the original
        // method to run.
        if (mob.m_9236_().f_46443_) return;
        if (target == null) return;
        
        // Check if in dungeon
        if (mob.m_9236_().m_46472_().equals(CommonClass.DUNGEON_LEVEL_KEY)) {
             // Mobs in the dungeon never target other mobs
             if (target instanceof Mob) {
                 // Cancelling at HEAD skips the whole assignment, so any target the mob already
                 // had stays in place.
                 ci.cancel();
             }
        }
    }

    @Override
    public int template$getLevel() {
        return ((Mob)(Object)this).m_20088_().m_135370_(TM_LEVEL);
    }

    @Override
    public void template$setLevel(int lvl) {
        ((Mob)(Object)this).m_20088_().m_135381_(TM_LEVEL, lvl);
    }

    @Override
    public String template$getRarity() {
        return ((Mob)(Object)this).m_20088_().m_135370_(TM_RARITY);
    }

    /**
     * Null is stored as an empty string, which the readers treat as unassigned.
     */
    @Override
    public void template$setRarity(String rarity) {
        ((Mob)(Object)this).m_20088_().m_135381_(TM_RARITY, rarity == null ? "" : rarity);
    }
}
