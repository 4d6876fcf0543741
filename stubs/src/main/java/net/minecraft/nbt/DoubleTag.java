// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    /** valueOf */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    public byte m_7060_() { return TAG_DOUBLE; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return (long) Math.floor(value); }
    public int m_7047_() { return (int) Math.floor(value); }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof DoubleTag t && t.value == value; }
    public int hashCode() { return Double.hashCode(value); }
    public String toString() { return value + "d"; }
}
