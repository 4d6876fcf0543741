// Stand-in for Minecraft's net.minecraft.nbt.ShortTag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /** valueOf */
    public static ShortTag m_129258_(short value) { return new ShortTag(value); }

    public byte m_7060_() { return TAG_SHORT; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return value; }
    public int m_7047_() { return value; }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof ShortTag t && t.value == value; }
    public int hashCode() { return value; }
    public String toString() { return value + "s"; }
}
