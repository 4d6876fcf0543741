// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int f_93620_;
    protected int f_93621_;
    protected int f_93618_;
    protected int f_93619_;
    protected Component f_93614_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.f_93614_ = message;
    }

    /** getMessage */
    public Component m_6035_() { return f_93614_; }

    /** getX */
    public int m_252754_() { return f_93620_; }

    /** getY */
    public int m_252907_() { return f_93621_; }

    /** getWidth */
    public int m_5711_() { return f_93618_; }

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {}

    /**
     * Unlike Minecraft, no click sound is played before onClick.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /**
     * Draws a flat grey box and the centred message in place of Minecraft's button sprite, and
     * keeps no hover state.
     */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        graphics.m_280509_(f_93620_, f_93621_, f_93620_ + f_93618_, f_93621_ + f_93619_, 0xFF6F6F6F);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, f_93614_, f_93620_ + f_93618_ / 2, f_93621_ + (f_93619_ - 8) / 2, 0xFFFFFF);
    }
}
