// Stand-in for Minecraft's net.minecraft.util.Mth.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    /** clamp */
    public static float m_14036_(float v, float min, float max) { return Math.min(Math.max(v, min), max); }

    /** clamp */
    public static double m_14008_(double v, double min, double max) { return Math.min(Math.max(v, min), max); }

    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    /** sin (degrees as radians) */
    public static float m_14031_(float v) { return (float) Math.sin(v); }

    /** cos */
    public static float m_14089_(float v) { return (float) Math.cos(v); }
}
