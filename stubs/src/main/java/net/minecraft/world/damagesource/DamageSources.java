// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    /**
     * Builds a new source on every call, while the game hands back one shared instance for each
     * entity-less source such as inFire or generic.
     */
    private DamageSource source(ResourceKey<DamageType> type) { return new DamageSource(type); }

    private DamageSource source(ResourceKey<DamageType> type, @Nullable Entity entity) { return new DamageSource(type, entity); }

    private DamageSource source(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(type, direct, causing);
    }

    /** inFire */
    public DamageSource m_269387_() { return source(DamageTypes.f_268631_); }

    /** onFire */
    public DamageSource m_269549_() { return source(DamageTypes.f_268468_); }

    /** lightningBolt */
    public DamageSource m_269548_() { return source(DamageTypes.LIGHTNING_BOLT); }

    /** magic */
    public DamageSource m_269425_() { return source(DamageTypes.f_268515_); }

    /** freeze */
    public DamageSource m_269109_() { return source(DamageTypes.FREEZE); }

    /** dragonBreath */
    public DamageSource m_269254_() { return source(DamageTypes.DRAGON_BREATH); }

    /** generic */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.f_268566_, mob); }

    /** playerAttack */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player); }

    /** thorns */
    public DamageSource m_269374_(Entity entity) { return source(DamageTypes.THORNS, entity); }

    /** indirectMagic */
    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) { return source(DamageTypes.f_268530_, direct, causing); }

    /** explosion(direct, causing) */
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    /** explosion(Explosion): the exploding entity, blamed on its indirect source (a projectile's owner) */
    public DamageSource m_269093_(@Nullable Explosion explosion) {
        return explosion == null ? m_269036_(null, null) : m_269036_(explosion.m_252906_(), explosion.m_253049_());
    }

    /** arrow */
    public DamageSource m_269418_(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.f_268739_, arrow, owner); }

    /** fireball */
    public DamageSource m_269453_(Entity fireball, @Nullable Entity owner) {
        return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }

    /** witherSkull */
    public DamageSource m_269120_(Entity skull, @Nullable Entity owner) { return source(DamageTypes.WITHER_SKULL, skull, owner); }
}
