// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_;
    protected int f_97729_;
    protected int f_97730_;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Component f_169604_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = inventory.m_5446_();
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = f_97727_ - 94;
    }

    protected void m_7856_() {
        this.f_97735_ = (f_96543_ - f_97726_) / 2;
        this.f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Forge's getGuiLeft: the left edge the screen was laid out at */
    public int getGuiLeft() { return f_97735_; }

    /** Forge's getGuiTop */
    public int getGuiTop() { return f_97736_; }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The labels go at their raw offsets, not shifted by the left and top edges, whereas
        // Minecraft translates them by the screen's position.
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** render: background, widgets, slot items, labels */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : f_97732_.f_38839_) graphics.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
        m_280003_(graphics, mouseX, mouseY);
    }

    /** renderTooltip: the hovered slot's item tooltip */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Every line is drawn as plain text at the same height with no tooltip box, and the
        // carried item is not checked, unlike Minecraft.
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_, y = f_97736_ + slot.f_40221_;
            if (slot.m_6657_() && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                for (Component line : slot.m_7993_().m_41651_(f_96541_.f_91074_, TooltipFlag.f_256752_)) graphics.m_280614_(f_96547_, line, mouseX + 12, mouseY, 0xFFFFFF, true);
            }
        }
    }

    /** onClose: the client asks the server to close the menu */
    public void m_7379_() {
        // Closes the menu on the server player directly, where Minecraft goes through the local
        // player's closeContainer.
        ServerPlayer player = f_96541_.serverPlayer();
        if (player != null) player.m_6915_();
        super.m_7379_();
    }
}
