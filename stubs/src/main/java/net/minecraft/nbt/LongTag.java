// Stand-in for Minecraft's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /** valueOf */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    public byte m_7060_() { return TAG_LONG; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return value; }
    public int m_7047_() { return (int) value; }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof LongTag t && t.value == value; }
    public int hashCode() { return Long.hashCode(value); }
    public String toString() { return value + "L"; }
}
