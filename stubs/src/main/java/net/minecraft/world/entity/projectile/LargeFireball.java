// Stand-in for Minecraft's net.minecraft.world.entity.projectile.LargeFireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class LargeFireball extends Fireball {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int power) {
        super(EntityType.FIREBALL, shooter, dx, dy, dz, level);
        this.explosionPower = power;
    }

    /** onHitEntity: 6 fireball damage, then it explodes */
    protected void m_5790_(EntityHitResult result) {
        Entity owner = m_19749_();
        result.m_82443_().m_6469_(m_269291_().m_269453_(this, owner), 6.0F);
        // Minecraft's blast can start fires and break blocks under mob griefing; this one never
        // does.
        m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), explosionPower, Level.ExplosionInteraction.NONE);
        m_146870_();
    }
}
