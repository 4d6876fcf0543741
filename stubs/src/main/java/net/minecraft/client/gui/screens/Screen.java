// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.hooks.client.screen.ScreenAccess;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** init(minecraft, width, height): lays the screen out, then Architectury's INIT_POST listeners add to it */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
        ClientGuiEvent.INIT_POST.invoker().init(this, new ScreenAccess() {
            public <T extends AbstractWidget> T addRenderableWidget(T widget) { return Screen.this.m_142416_(widget); }
        });
    }

    /** init */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        children.clear();
        renderables.clear();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    /** render: the widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** mouseClicked: the first widget under the pointer takes the click */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) if (child.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /** removed */
    public void m_7861_() {}

    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** hasShiftDown */
    public static boolean m_96638_() {
        // Asks about a fixed window handle of 0, where Minecraft passes the game window's handle.
        return InputConstants.m_84830_(0L, 340) || InputConstants.m_84830_(0L, 344);
    }
}
