// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** width: 6 pixels a character, as the default font's average */
    public int m_92895_(String text) { return text.length() * 6; }

    /** width(Component) */
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
}
