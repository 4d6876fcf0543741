// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Gui {
    private final Minecraft f_92986_;
    @Nullable
    private Component f_92990_;
    private int f_92991_;

    public Gui(Minecraft minecraft) { this.f_92986_ = minecraft; }

    /** setOverlayMessage: the action-bar line, shown for the next 60 ticks (not animated in the stand-in) */
    public void m_93063_(Component message, boolean animate) {
        this.f_92990_ = message;
        this.f_92991_ = 60;
    }

    /** tick: the overlay message's time runs down */
    public void m_193832_(boolean paused) {
        if (!paused && f_92991_ > 0) f_92991_--;
    }

    /** render: the HUD; here only the overlay message, centred 72 pixels above the bottom (over the hotbar) while its time lasts */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        if (f_92990_ == null || f_92991_ <= 0) return;
        // No fade-out as time runs low, unlike Minecraft.
        graphics.m_280653_(f_92986_.f_91062_, f_92990_, f_92986_.m_91268_().m_85445_() / 2, f_92986_.m_91268_().m_85446_() - 72, 0xFFFFFF);
    }
}
