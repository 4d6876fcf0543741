// Stand-in for Minecraft's net.minecraft.nbt.ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte m_7060_() { return TAG_LIST; }

    /** getElementType */
    public int m_7264_() { return type; }

    /**
     * An empty list's copy here has no element type; the game's copy keeps the source list's type.
     */
    public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }

    public String m_7916_() { return toString(); }

    public Tag get(int index) { return list.get(index); }
    public int size() { return list.size(); }

    public Tag set(int index, Tag tag) {
        accept(tag);
        return list.set(index, tag);
    }

    public void add(int index, Tag tag) {
        accept(tag);
        list.add(index, tag);
    }

    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    private void accept(Tag tag) {
        if (type == TAG_END) type = tag.m_7060_();
        else if (type != tag.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
    }

    /** getCompound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString */
    public String m_128778_(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag tag = list.get(index);
        return tag instanceof StringTag ? tag.m_7916_() : tag.toString();
    }

    /** getInt */
    public int m_128763_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag t ? t.m_7047_() : 0;
    }

    public String toString() { return list.toString(); }
}
