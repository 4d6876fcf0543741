// Stand-in for Minecraft's net.minecraft.network.chat.Style.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style f_131099_ = new Style(null, false, false);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;

    private Style(ChatFormatting color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** applyFormat */
    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.BOLD) return new Style(color, true, italic);
        if (format == ChatFormatting.ITALIC) return new Style(color, bold, true);
        if (format == ChatFormatting.RESET) return f_131099_;
        return format.m_126664_() ? new Style(format, bold, italic) : this;
    }

    @Nullable
    public ChatFormatting color() { return color; }

    /** isBold */
    public boolean m_131154_() { return bold; }

    /** isItalic */
    public boolean m_131161_() { return italic; }

    /** The legacy formatting codes this style stands for, as a prefix of plain text. */
    public String codes() {
        return (color == null ? "" : color.toString()) + (bold ? ChatFormatting.BOLD : "") + (italic ? ChatFormatting.ITALIC : "");
    }

    public boolean equals(Object o) { return o instanceof Style s && s.color == color && s.bold == bold && s.italic == italic; }
    public int hashCode() { return Objects.hash(color, bold, italic); }
}
