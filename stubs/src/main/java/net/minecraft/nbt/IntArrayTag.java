// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    /** getAsIntArray */
    public int[] m_128648_() { return data; }

    public byte m_7060_() { return TAG_INT_ARRAY; }
    public Tag m_6426_() { return new IntArrayTag(data.clone()); }
    public String m_7916_() { return toString(); }
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
    public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints as [1, 2, 3]; the game's text form is [I;1,2,3].
     */
    public String toString() { return Arrays.toString(data); }
}
