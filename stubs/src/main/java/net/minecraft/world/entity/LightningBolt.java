// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    protected void m_8097_() {}

    /** setVisualOnly */
    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }

    /** tick: strikes the entities next to it once (5 damage and fire), then goes away */
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ == 1 && !visualOnly && !m_9236_().f_46443_) {
            // Hits each entity alike; the game calls thunderHit, so creepers charge and villagers
            // turn witches.
            for (Entity e : m_9236_().m_45933_(this, m_20191_().m_82377_(3.0, 3.0, 3.0))) {
                e.m_20254_(8);
                e.m_6469_(m_269291_().m_269548_(), 5.0F);
            }
        }
        if (f_19797_ >= 2) m_146870_();
    }

    protected void m_7378_(CompoundTag tag) {}

    protected void m_7380_(CompoundTag tag) {}
}
