// Stand-in for Minecraft's net.minecraft.core.NonNullList.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    @Nullable
    private final E defaultValue;

    protected NonNullList(List<E> list, @Nullable E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    /** create */
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>(), null); }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E defaultValue) {
        // Unlike the game, a null default is not rejected here; the list then starts full of
        // nulls.
        List<E> list = new ArrayList<>(Collections.nCopies(size, defaultValue));
        return new NonNullList<>(list, defaultValue);
    }

    public E get(int index) { return list.get(index); }

    public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

    public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }

    public E remove(int index) { return list.remove(index); }

    public int size() { return list.size(); }

    public void clear() {
        if (defaultValue == null) list.clear();
        else Collections.fill(list, defaultValue);
    }
}
