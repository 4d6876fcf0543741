// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Each call is recorded as a line of text in drawn rather than drawn to the screen, unlike
 * Minecraft's GuiGraphics; text entries leave out the colour and shadow, and blit entries leave
 * out u and v.
 */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    /** What was drawn, in order, one line an operation. */
    public List<String> drawn() { return drawn; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { drawn.add(String.format("fill %d,%d-%d,%d #%08X", x1, y1, x2, y2, color)); }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) { drawn.add(String.format("outline %d,%d %dx%d #%08X", x, y, width, height, color)); }

    /** drawString(font, String, x, y, color, shadow) */
    public int m_280056_(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        drawn.add(String.format("text %d,%d \"%s\"", x, y, text));
        return x + font.m_92895_(text);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280056_(font, text.getString(), x, y, color, shadow); }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true); }

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add(String.format("blit %s %d,%d %dx%d", texture, x, y, width, height));
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) drawn.add(String.format("item %d,%d %s", x, y, stack));
    }
}
