// Stand-in for Minecraft's net.minecraft.nbt.ByteTag.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    /**
     * valueOf builds a new tag per call; the game reuses cached ones.
     */
    private ByteTag(byte value) { this.value = value; }

    /** valueOf */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

    public byte m_7060_() { return TAG_BYTE; }
    public Tag m_6426_() { return this; }
    public long m_7046_() { return value; }
    public int m_7047_() { return value; }
    public double m_7061_() { return value; }
    public boolean equals(Object o) { return o instanceof ByteTag t && t.value == value; }
    public int hashCode() { return value; }
    public String toString() { return value + "b"; }
}
