// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo: walks straight towards the point, a step per tick scaled by the movement speed */
    public boolean m_26519_(double x, double y, double z, double speed) {
        // Always true, with no path search; Minecraft's moveTo returns false when it finds no
        // path.
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** stop */
    public void m_26573_() { this.target = null; }

    /** tick */
    public void m_7638_() {
        if (target == null) return;
        Vec3 pos = mob.m_20182_();
        Vec3 delta = target.m_82546_(pos);
        double step = speed * mob.m_21133_(Attributes.f_22279_);
        if (delta.m_82553_() <= step) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            target = null;
        } else {
            Vec3 next = pos.m_82549_(delta.m_82541_().m_82490_(step));
            mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
    }
}
