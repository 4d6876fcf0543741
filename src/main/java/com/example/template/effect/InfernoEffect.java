/*
 * Harmful effect whose m_6742_ runs only when the level's f_46443_ flag is clear. It keeps the
 * entity's m_20094_ value at 20 or more and deals 1 + amplifier damage each time f_19797_ is a
 * multiple of 20.
 */
package com.example.template.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class InfernoEffect extends MobEffect {
    public InfernoEffect() { super(MobEffectCategory.HARMFUL, 0xFF6622); }

    @Override public boolean m_6584_(int duration, int amplifier) { return true; }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        // Math.max never lowers the value, so a larger existing value is kept.
        entity.m_7311_(Math.max(entity.m_20094_(), 20));
        if (entity.f_19797_ % 20 == 0) {
            entity.m_6469_(entity.m_269291_().m_269549_(), 1.0f + amplifier);
        }
    }
}
