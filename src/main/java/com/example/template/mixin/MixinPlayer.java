/*
 * Changes how a player attacks, heals, mines and saves data. The critical-hit multiplier and
 * mining speed are scaled by talent values, and mining speed also by the level of the held tool.
 * Each tick on the server side the player is passed to the pending dungeon teleport check, and
 * talent regeneration is applied every 40 counts of f_19797_. The class also holds a player-level
 * data tag. It is written into the save under "TemplateModData", merged with the entity-level
 * extension tag, and read back into both tags on load.
 */
package com.example.template.mixin;

import com.example.template.CommonClass;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.PlayerExtension;
import com.example.template.talent.TalentData;
import com.example.template.talent.TalentType;
import com.example.template.tool.ToolLeveling;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public class MixinPlayer implements PlayerExtension {

    /**
     * 暴击增强
     */
    @ModifyConstant(method = "attack", constant = @Constant(floatValue = 1.5F))
    private float modifyCritMultiplier(float constant) {
        // The double cast is needed because the mixin class is not a Player subtype at compile
        // time, while at runtime `this` is the Player being patched.
        Player player = (Player)(Object)this;
        float critBonus = TalentData.getTalentValue(player, TalentType.CRIT_DAMAGE);

        // 叠加逻辑：原本是 1.5 (150%)。
        // 如果有天赋，结果就是 1.5 + 加成值。
        if (critBonus > 0) {
            // The talent adds to the multiplier rather than scaling it: a CRIT_DAMAGE value of 0.5
            // turns 1.5 into 2.0, and a value of 0 or below leaves 1.5 unchanged.
            return constant + critBonus;
        }
        
        return constant;
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void onTick(CallbackInfo ci) {
        Player player = (Player)(Object)this;
        // Only runs when m_9236_().f_46443_ is false, and the teleport hook only ever receives
        // ServerPlayer instances.
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            CommonClass.tickPendingDungeonTeleport(serverPlayer);
        }
        // Runs only when f_19797_ is a multiple of 40, so a REGEN value of 1.0 hands m_5634_ 1.0
        // once per 40 counts rather than every tick.
        if (!player.m_9236_().f_46443_ && player.f_19797_ % 40 == 0) {
            float heal = TalentData.getTalentValue(player, TalentType.REGEN);
            // Heals only while m_21223_ is below m_21233_, and a talent value of 0 or less never
            // heals.
            if (heal > 0 && player.m_21223_() < player.m_21233_()) {
                player.m_5634_(heal);
            }
        }
    }

    /**
     * Starts as an empty tag rather than null, so getPersistentData never returns null and the
     * save and load hooks can use it directly.
     */
    @Unique
    private CompoundTag persistentData = new CompoundTag();

    @Override
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void onAddAdditionalSaveData(CompoundTag compound, CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        // The entity-level tag is copied in first and this player's own tag second. If both are
        // empty, no "TemplateModData" key is written at all.
        CompoundTag merged = new CompoundTag();
        if (self instanceof EntityExtension eext) {
            CompoundTag entityData = eext.getPersistentData();
            if (entityData != null && !entityData.m_128456_()) {
                merged.m_128391_(entityData);
            }
        }
        if (!persistentData.m_128456_()) {
            merged.m_128391_(persistentData);
        }
        if (!merged.m_128456_()) {
            compound.m_128365_("TemplateModData", merged);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void onReadAdditionalSaveData(CompoundTag compound, CallbackInfo ci) {
        // The type check means a key holding something other than a compound is ignored. Any
        // exception while copying is swallowed, so loading carries on with whatever data was
        // already present.
        if (compound.m_128425_("TemplateModData", Tag.TAG_COMPOUND)) {
            try {
                CompoundTag data = compound.m_128469_("TemplateModData");
                persistentData.m_128391_(data);
                Entity self = (Entity)(Object)this;
                if (self instanceof EntityExtension eext) {
                    // The loaded data is also pushed into the entity-level tag, so both extension
                    // views start from the same saved content.
                    eext.getPersistentData().m_128391_(persistentData);
                }
            } catch (Exception ignored) {}
        }
    }

    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void onGetDestroySpeed(BlockState state, CallbackInfoReturnable<Float> cir) {
        Player player = (Player)(Object)this;
        ItemStack mainHand = player.m_21205_();
        // Multipliers stack on the vanilla result. For example, 2.0 with a 0.2 tool bonus gives
        // 2.4, HASTE 0.25 raises it to 3.0, and ULTIMATE_MINER then gives 4.2.
        float originalSpeed = cir.getReturnValue();
        float newSpeed = originalSpeed;

        if (ToolLeveling.isTool(mainHand)) {
            int level = ToolLeveling.getLevel(mainHand);
            // Level 1 tools get no speed bonus; only levels above 1 ask ToolLeveling for a
            // percentage.
            if (level > 1) {
                float bonus = ToolLeveling.getSpeedBonusPercentage(level);
                if (bonus > 0) {
                    newSpeed = newSpeed * (1.0f + bonus);
                }
            }
        }

        float hasteBonus = TalentData.getTalentValue(player, TalentType.HASTE);
        if (hasteBonus > 0) {
            newSpeed = newSpeed * (1.0f + hasteBonus);
        }

        if (TalentData.hasTalent(player, TalentType.ULTIMATE_MINER)) {
            newSpeed = newSpeed * 1.4f;
        }

        // The return value is only replaced when at least one bonus applied, so without bonuses
        // the vanilla value passes through untouched.
        if (newSpeed != originalSpeed) {
            cir.setReturnValue(newSpeed);
        }
    }
}
