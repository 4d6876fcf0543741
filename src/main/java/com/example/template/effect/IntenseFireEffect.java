/*
 * Harmful effect whose m_6584_ passes only on durations that are a multiple of 10. On those calls
 * it raises m_20094_ to at least 20 and deals a flat 1.0 damage whatever the amplifier. A 25-tick
 * effect qualifies at 20 and 10.
 */
package com.example.template.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class IntenseFireEffect extends MobEffect {
    public IntenseFireEffect() { super(MobEffectCategory.HARMFUL, 0xFF4500); }

    @Override
    public boolean m_6584_(int duration, int amplifier) { return duration % 10 == 0; }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!entity.m_9236_().f_46443_) {
            entity.m_7311_(Math.max(entity.m_20094_(), 20));
            entity.m_6469_(entity.m_269291_().m_269549_(), 1.0f);
        }
    }
}
