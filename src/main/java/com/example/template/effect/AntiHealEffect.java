package com.example.template.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 禁疗：while active the entity cannot heal (MixinLivingEntity blocks heal()); no tick effect.
 */
public class AntiHealEffect extends MobEffect {

    public AntiHealEffect() {
        // HARMFUL category; the int is the effect's RGB colour.
        super(MobEffectCategory.HARMFUL, 0x5A1A1A);
    }
}
