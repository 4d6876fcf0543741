// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParams.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>(new ResourceLocation("this_entity"));
    public static final LootContextParam<Player> f_81456_ = new LootContextParam<>(new ResourceLocation("last_damage_player"));
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = new LootContextParam<>(new ResourceLocation("damage_source"));
    public static final LootContextParam<Entity> f_81458_ = new LootContextParam<>(new ResourceLocation("killer_entity"));
    public static final LootContextParam<Vec3> f_81460_ = new LootContextParam<>(new ResourceLocation("origin"));
}
