// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    public byte m_7060_() { return TAG_STRING; }
    public Tag m_6426_() { return this; }
    public String m_7916_() { return data; }
    public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    public int hashCode() { return data.hashCode(); }
    /**
     * Escapes only double quotes; the game also escapes backslashes.
     */
    public String toString() { return '"' + data.replace("\"", "\\\"") + '"'; }
}
