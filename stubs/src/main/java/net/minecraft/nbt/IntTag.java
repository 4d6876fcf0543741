// Stand-in for Minecraft's net.minecraft.nbt.IntTag.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /** valueOf */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    public byte m_7060_() { return TAG_INT; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return value; }
    public int m_7047_() { return value; }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof IntTag t && t.value == value; }
    public int hashCode() { return value; }
    public String toString() { return String.valueOf(value); }
}
