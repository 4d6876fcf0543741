// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownEnderpearl.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }

    public ThrownEnderpearl(Level level, LivingEntity shooter) { super(EntityType.ENDER_PEARL, shooter, level); }

    /** onHitEntity: the thrower lands where the pearl hit */
    protected void m_5790_(EntityHitResult result) {
        Entity owner = m_19749_();
        // Minecraft also hurts the thrower with 5 fall damage; this stub does not.
        if (owner != null) owner.m_6021_(m_20185_(), m_20186_(), m_20189_());
        m_146870_();
    }
}
