// Stand-in for Minecraft's net.minecraft.world.level.Explosion.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** explode: entities within twice the radius take damage falling off with distance */
    public void m_46061_() {
        float diameter = radius * 2.0F;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        DamageSource damage = level.m_269111_().m_269093_(this);
        for (Entity e : level.m_45933_(source, box)) {
            double dist = Math.sqrt(e.m_20275_(x, y, z)) / diameter;
            if (dist > 1.0) continue;
            // Impact assumes full exposure and no knockback follows, unlike Minecraft, which
            // scales impact by how much of the entity the blast can see and pushes it away.
            double impact = 1.0 - dist;
            e.m_6469_(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
        }
    }

    /** getDirectSourceEntity */
    @Nullable
    public Entity m_252906_() { return source; }

    /** getIndirectSourceEntity: a living source itself, a projectile's living owner, else nobody */
    @Nullable
    public LivingEntity m_253049_() {
        if (source instanceof LivingEntity living) return living;
        return source instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner ? owner : null;
    }
}
