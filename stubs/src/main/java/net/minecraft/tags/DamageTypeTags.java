// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Contents are fixed lists here rather than read from data packs as in the game, so a type left
 * off a list is outside that tag.
 */
public interface DamageTypeTags {
    TagKey<DamageType> f_268745_ = TagManager.vanilla(create("is_fire"), "in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    TagKey<DamageType> f_268415_ = TagManager.vanilla(create("is_explosion"), "fireworks", "explosion", "player_explosion", "bad_respawn_point");
    TagKey<DamageType> f_268524_ = TagManager.vanilla(create("is_projectile"), "arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown");
    TagKey<DamageType> f_268738_ = TagManager.vanilla(create("bypasses_invulnerability"), "out_of_world", "generic_kill");
    TagKey<DamageType> BYPASSES_RESISTANCE = TagManager.vanilla(create("bypasses_resistance"), "out_of_world", "generic_kill");
    TagKey<DamageType> BYPASSES_ARMOR = TagManager.vanilla(create("bypasses_armor"), "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic",
            "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border");

    private static TagKey<DamageType> create(String id) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(id)); }
}
