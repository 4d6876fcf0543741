// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType ENTITY_EFFECT = register("entity_effect");
    public static final SimpleParticleType f_123744_ = register("flame");
    public static final SimpleParticleType f_123746_ = register("soul");
    public static final SimpleParticleType f_123747_ = register("flash");
    public static final SimpleParticleType f_123751_ = register("instant_effect");
    public static final SimpleParticleType f_123759_ = register("poof");
    public static final SimpleParticleType f_123762_ = register("smoke");
    public static final SimpleParticleType f_123765_ = register("squid_ink");
    public static final SimpleParticleType f_123771_ = register("witch");
    public static final SimpleParticleType f_123796_ = register("cloud");
    public static final SimpleParticleType f_123797_ = register("crit");
    public static final SimpleParticleType f_123799_ = register("dragon_breath");
    public static final SimpleParticleType f_123809_ = register("enchant");
    public static final SimpleParticleType f_123810_ = register("end_rod");
    public static final SimpleParticleType f_175821_ = register("snowflake");
    public static final SimpleParticleType f_175830_ = register("electric_spark");

    /**
     * The game builds each type with a flag for overriding the particle limit; these types carry
     * no such flag.
     */
    private static SimpleParticleType register(String id) { return BuiltInRegistries.f_257034_.register(new ResourceLocation(id), new SimpleParticleType()); }
}
