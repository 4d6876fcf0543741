// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    /** setCenter */
    public void m_61949_(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /** setSize */
    public void m_61917_(double size) { this.size = size; }

    /** getSize */
    public double m_61959_() { return size; }

    /** getCenterX */
    public double m_6347_() { return centerX; }

    /** getCenterZ */
    public double m_6345_() { return centerZ; }

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5 - centerX) < size / 2 && Math.abs(pos.m_123343_() + 0.5 - centerZ) < size / 2;
    }
}
