// Stand-in for Minecraft's net.minecraft.nbt.FloatTag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /** valueOf */
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    public byte m_7060_() { return TAG_FLOAT; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return (long) value; }
    public int m_7047_() { return (int) Math.floor(value); }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof FloatTag t && t.value == value; }
    public int hashCode() { return Float.hashCode(value); }
    public String toString() { return value + "f"; }
}
