/*
 * Declares the mod's four custom status effects under the "puyu" namespace and queues them in one
 * deferred register. Nothing is created until register() submits that register.
 */
package com.example.template;

import com.example.template.effect.AntiHealEffect;
import com.example.template.effect.FrozenEffect;
import com.example.template.effect.InfernoEffect;
import com.example.template.effect.IntenseFireEffect;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;

public class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create("puyu", Registries.f_256929_);

    // 反愈疗 Effect
    public static final RegistrySupplier<MobEffect> ANTI_HEAL = EFFECTS.register("anti_heal", AntiHealEffect::new);
    /**
     * Each supplier only records a constructor reference; the effect object exists only after the
     * register fires, so read these fields through get() after register() has run.
     */
    public static final RegistrySupplier<MobEffect> FREEZE = EFFECTS.register("freeze", FrozenEffect::new);
    public static final RegistrySupplier<MobEffect> INFERNO = EFFECTS.register("inferno", InfernoEffect::new);
    public static final RegistrySupplier<MobEffect> INTENSE_FIRE = EFFECTS.register("intense_fire", IntenseFireEffect::new);

    public static void register() {
        // Call during mod setup, before any code reads one of the effect suppliers above.
        EFFECTS.register();
    }
}
