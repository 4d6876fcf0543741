// Stand-in for Minecraft's net.minecraft.world.entity.monster.Evoker.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/**
 * Extends Monster directly; Minecraft's Evoker sits under the illager classes.
 */
public class Evoker extends Monster {
    public Evoker(EntityType<? extends Evoker> type, Level level) { super(type, level); }

    public MobType m_6336_() { return MobType.ILLAGER; }
}
