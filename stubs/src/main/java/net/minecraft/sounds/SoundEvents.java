// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only 26 of the game's sound events are declared here, so code that names any other constant the
 * game has will not compile against this stub.
 */
public class SoundEvents {
    public static final SoundEvent f_11665_ = register("block.anvil.destroy");
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11705_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11757_ = register("item.chorus_fruit.teleport");
    public static final SoundEvent f_11772_ = register("block.brewing_stand.brew");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11869_ = register("entity.evoker.prepare_wololo");
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent f_11888_ = register("block.ender_chest.close");
    public static final SoundEvent f_11894_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11923_ = register("entity.ghast.shoot");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_12018_ = register("entity.item.break");
    public static final SoundEvent f_12057_ = register("entity.iron_golem.attack");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12313_ = register("entity.player.attack.crit");
    public static final SoundEvent f_12404_ = register("particle.soul_escape");
    public static final SoundEvent f_12437_ = register("entity.splash_potion.throw");
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12507_ = register("entity.villager.no");
    public static final SoundEvent f_12513_ = register("item.totem.use");
    public static final SoundEvent f_12556_ = register("entity.wither.death");
    public static final SoundEvent f_12558_ = register("entity.wither.shoot");

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return BuiltInRegistries.f_256894_.register(location, SoundEvent.m_262824_(location));
    }
}
