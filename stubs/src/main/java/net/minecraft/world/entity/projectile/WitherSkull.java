// Stand-in for Minecraft's net.minecraft.world.entity.projectile.WitherSkull.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }

    /** onHitEntity: 8 damage and wither for 10 seconds, then a small explosion */
    protected void m_5790_(EntityHitResult result) {
        Entity owner = m_19749_();
        Entity target = result.m_82443_();
        // Minecraft heals the owner on a kill and sets the wither time by difficulty; here neither
        // happens.
        if (target.m_6469_(m_269291_().m_269120_(this, owner), 8.0F) && target instanceof LivingEntity living) {
            living.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 200, 1), this);
        }
        m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 1.0F, Level.ExplosionInteraction.NONE);
        m_146870_();
    }
}
