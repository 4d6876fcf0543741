// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownTrident.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        // Unlike Minecraft, damage scales with speed.
        m_36781_(8.0);
    }
}
