// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder.
package net.minecraft.world.level.border;

/** The stand-in keeps no border: nothing it runs stops at one, so the settings are dropped. */
public class WorldBorder {
    /** setCenter */
    public void m_61949_(double x, double z) {}

    /** setSize */
    public void m_61917_(double size) {}
}
