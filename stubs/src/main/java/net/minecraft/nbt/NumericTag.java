// Stand-in for Minecraft's net.minecraft.nbt.NumericTag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    /** getAsLong */
    public abstract long m_7046_();

    /** getAsInt */
    public abstract int m_7047_();

    /** getAsByte */
    public byte m_7063_() { return (byte) m_7047_(); }

    /** getAsDouble */
    public abstract double m_7061_();

    /** getAsFloat */
    public float m_7057_() { return (float) m_7061_(); }

    public String m_7916_() { return toString(); }
}
