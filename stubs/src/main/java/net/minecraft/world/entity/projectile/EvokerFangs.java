// Stand-in for Minecraft's net.minecraft.world.entity.projectile.EvokerFangs.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    @Nullable
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) { super(type, level); }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmup, LivingEntity owner) {
        this(EntityType.EVOKER_FANGS, level);
        this.warmupDelayTicks = warmup;
        this.owner = owner;
        m_146922_(yRot);
        m_6034_(x, y, z);
    }

    protected void m_8097_() {}

    /** tick: after the warm-up the fangs bite the living entities they touch, 6 magic damage, then go away */
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (--warmupDelayTicks == -8) {
            for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(0.2, 0.0, 0.2))) {
                // Unlike Minecraft, allies of the owner and invulnerable entities are not skipped.
                if (e != owner && e.m_6084_()) {
                    e.m_6469_(owner == null ? m_269291_().m_269425_() : m_269291_().m_269104_(this, owner), 6.0F);
                }
            }
        }
        if (warmupDelayTicks < -20) m_146870_();
    }

    /**
     * Unlike Minecraft, the owner is not saved, so reloaded fangs deal plain magic damage.
     */
    protected void m_7378_(CompoundTag tag) { warmupDelayTicks = tag.m_128451_("Warmup"); }

    protected void m_7380_(CompoundTag tag) { tag.m_128405_("Warmup", warmupDelayTicks); }
}
