// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Unlike Minecraft, hits give no critical bonus, knockback or fire, and a refused hit does not
 * bounce the arrow back.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /** setBaseDamage */
    public void m_36781_(double damage) { this.baseDamage = damage; }

    /** onHitEntity: damage grows with speed */
    protected void m_5790_(EntityHitResult result) {
        float speed = (float) m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269418_(this, owner == null ? this : owner);
        if (result.m_82443_().m_6469_(source, damage)) m_146870_();
    }

    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
    }

    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
    }
}
