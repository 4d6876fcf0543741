// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType.
package net.minecraft.world.damagesource;

/** Damage types are told apart by their resource keys alone: a type carries nothing the stand-in reads. */
public final class DamageType {
}
