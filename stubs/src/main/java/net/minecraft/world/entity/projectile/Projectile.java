// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** setOwner */
    public void m_5602_(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    /** getOwner */
    @Nullable
    public Entity m_19749_() {
        if (cachedOwner == null && ownerUUID != null && m_9236_() instanceof ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
        return cachedOwner;
    }

    /** shoot: sets the motion along the direction at the given speed */
    public void m_6686_(double x, double y, double z, float speed, float inaccuracy) {
        // Minecraft also adds random spread scaled by inaccuracy and turns the projectile to face
        // its motion; here inaccuracy is ignored.
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82490_(speed);
        m_20256_(motion);
    }

    /** shootFromRotation */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float speed, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        double x = -Math.sin(yRot * rad) * Math.cos(xRot * rad);
        double y = -Math.sin((xRot + roll) * rad);
        double z = Math.cos(yRot * rad) * Math.cos(xRot * rad);
        // Unlike Minecraft, the shooter's own motion is not added.
        m_6686_(x, y, z, speed, inaccuracy);
    }

    /** tick: moves by its motion and hits the first living entity other than its owner in its path */
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        Vec3 motion = m_20184_();
        // Unlike Minecraft's projectiles, only entities are hit, never blocks, so a block impact
        // does nothing.
        AABB swept = m_20191_().m_82377_(Math.abs(motion.f_82479_), Math.abs(motion.f_82480_), Math.abs(motion.f_82481_));
        for (Entity e : m_9236_().m_45933_(this, swept)) {
            if (e != m_19749_() && e instanceof LivingEntity && e.m_6084_()) {
                m_5790_(new EntityHitResult(e));
                if (m_213877_()) return;
            }
        }
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -m_7139_(), 0.0));
        if (f_19797_ > 1200) m_146870_();
    }

    /** getGravity */
    protected float m_7139_() { return 0.05F; }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult result) {}

    protected void m_8097_() {}

    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }

    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }
}
