// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    MutableComponent shallowCopy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        return copy;
    }

    /** The translation key, or null for literal text. */
    @Nullable
    public String key() { return key; }

    public Object[] args() { return args; }

    public String ownText() {
        if (key == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    public Style m_7383_() { return style; }

    public List<Component> m_7360_() { return siblings; }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) m_130940_(format);
        return this;
    }

    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    public int hashCode() { return Objects.hash(text, key, style, siblings); }

    /** The text with its formatting codes, as a chat line would show it. */
    public String toString() {
        // The game's toString gives a debug description of contents, siblings and style, not
        // formatted text.
        StringBuilder sb = new StringBuilder(style.codes()).append(ownText());
        for (Component sibling : siblings) sb.append(sibling);
        return sb.toString();
    }
}
