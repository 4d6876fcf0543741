// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only 26 of the game's damage type keys are declared here, so keys such as fall exist only as tag
 * entries.
 */
public interface DamageTypes {
    ResourceKey<DamageType> f_268631_ = create("in_fire");
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt");
    ResourceKey<DamageType> f_268468_ = create("on_fire");
    ResourceKey<DamageType> f_268546_ = create("lava");
    ResourceKey<DamageType> f_268612_ = create("in_wall");
    ResourceKey<DamageType> f_268722_ = create("drown");
    ResourceKey<DamageType> f_268441_ = create("starve");
    ResourceKey<DamageType> f_268585_ = create("cactus");
    ResourceKey<DamageType> f_268576_ = create("fly_into_wall");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> f_268515_ = create("magic");
    ResourceKey<DamageType> f_268493_ = create("wither");
    ResourceKey<DamageType> DRAGON_BREATH = create("dragon_breath");
    ResourceKey<DamageType> FREEZE = create("freeze");
    ResourceKey<DamageType> f_268659_ = create("falling_block");
    ResourceKey<DamageType> f_268566_ = create("mob_attack");
    ResourceKey<DamageType> f_268464_ = create("player_attack");
    ResourceKey<DamageType> f_268739_ = create("arrow");
    ResourceKey<DamageType> f_268714_ = create("trident");
    ResourceKey<DamageType> FIREBALL = create("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = create("unattributed_fireball");
    ResourceKey<DamageType> WITHER_SKULL = create("wither_skull");
    ResourceKey<DamageType> f_268530_ = create("indirect_magic");
    ResourceKey<DamageType> THORNS = create("thorns");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");

    private static ResourceKey<DamageType> create(String id) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)); }
}
