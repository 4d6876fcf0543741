/*
 * Harmful effect that slows its holder and damages it at intervals. m_6584_ returns true for any
 * duration and amplifier. On each call, and only when the level's f_46443_ flag is clear, m_6742_
 * swaps in a speed modifier scaled by the amplifier. It also deals damage when the entity's
 * f_19797_ counter is a multiple of 20. m_6386_ removes the same fixed-id modifier, so the slow
 * does not outlive the effect.
 */
package com.example.template.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FrozenEffect extends MobEffect {

    /**
     * Shared by the apply and removal overrides. Each call removes and re-adds under this id, so
     * the entity carries at most one modifier from this effect at a time.
     */
    private static final UUID SPEED_MOD_UUID = UUID.fromString("9b7b67a9-0a9f-4b88-ae9d-6d0b77f3b001");

    public FrozenEffect() {
        super(MobEffectCategory.HARMFUL, 0x77CCFF);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // 每tick都尝试应用，方便做“持续掉血”
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Returns before touching attributes or damage whenever the entity's level has f_46443_
        // set.
        if (entity.m_9236_().f_46443_) return;

        // 减速：按等级递增（I=35%，II=40%，...）
        double slowRatio = 0.35 + 0.05 * amplifier;

        // 先移除旧修饰器，避免重复叠加
        AttributeInstance inst = entity.m_21051_(Attributes.f_22279_);
        // An entity without this attribute instance skips the slow, but the damage step below
        // still runs.
        if (inst != null) {
            inst.m_22120_(SPEED_MOD_UUID);
            // With MULTIPLY_TOTAL the final speed is scaled by 1 minus the ratio. Amplifier 0
            // leaves 0.65 of normal speed, and amplifier 2 leaves 0.55.
            var mod = new AttributeModifier(SPEED_MOD_UUID, "puyu_freeze_slow", -slowRatio,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
            inst.m_22118_(mod);
        }

        // 持续伤害：每秒1点基础 + 1*等级
        if (entity.f_19797_ % 20 == 0) {
            // Fires when the counter is a multiple of 20, which is once a second at 20 ticks per
            // second. Amplifier 2 deals 3.0 per hit.
            entity.m_6469_(entity.m_269291_().m_269109_(), 1.0f + amplifier);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        super.m_6386_(entity, map, amplifier);
        // 药水到期或被移除时，去掉移速修饰器
        AttributeInstance inst = entity.m_21051_(Attributes.f_22279_);
        // Uses the same id as the apply step, so it clears exactly the modifier that step added. A
        // missing attribute instance makes this a no-op.
        if (inst != null) inst.m_22120_(SPEED_MOD_UUID);
    }
}
