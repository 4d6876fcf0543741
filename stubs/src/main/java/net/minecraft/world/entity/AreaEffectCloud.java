// Stand-in for Minecraft's net.minecraft.world.entity.AreaEffectCloud.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class AreaEffectCloud extends Entity {
    private float radius = 3.0F;
    private int duration = 600;
    private int color;
    private ParticleOptions particle = ParticleTypes.ENTITY_EFFECT;
    @Nullable
    private UUID ownerUUID;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        m_6034_(x, y, z);
    }

    protected void m_8097_() {}

    /** setRadius */
    public void m_19712_(float radius) { this.radius = radius; }

    /** getRadius */
    public float m_19743_() { return radius; }

    /** setDuration */
    public void m_19734_(int duration) { this.duration = duration; }

    /** setFixedColor */
    public void m_19714_(int color) { this.color = color; }

    /** setParticle */
    public void m_19724_(ParticleOptions particle) { this.particle = particle; }

    /** setOwner */
    public void m_19718_(@Nullable LivingEntity owner) { this.ownerUUID = owner == null ? null : owner.m_20148_(); }

    /** getOwner */
    @Nullable
    public LivingEntity m_19749_() {
        return ownerUUID != null && m_9236_() instanceof ServerLevel sl && sl.m_8791_(ownerUUID) instanceof LivingEntity le ? le : null;
    }

    /** tick: the cloud lasts its duration, then goes away */
    public void m_8119_() {
        // Only the expiry is kept. Minecraft's cloud also waits before starting, shrinks its
        // radius and applies its effects to living entities inside it, none of which happens here.
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ >= duration) m_146870_();
    }

    protected void m_7378_(CompoundTag tag) {
        radius = tag.m_128457_("Radius");
        duration = tag.m_128451_("Duration");
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Radius", radius);
        tag.m_128405_("Duration", duration);
    }
}
