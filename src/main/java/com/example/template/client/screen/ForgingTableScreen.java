package com.example.template.client.screen;

import com.example.template.block.menu.ForgingTableMenu;
import com.example.template.network.ForgingActionPacket;
import com.example.template.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 锻造台 GUI 客户端渲染类 (Forging Table Screen)
 *
 * Flat fills like RunePanelScreen, no texture. The button asks the server to forge what is in the
 * target, stone and lucky slots; the result appears in the output slot.
 */
public class ForgingTableScreen extends AbstractContainerScreen<ForgingTableMenu> {
    /**
     * ARGB colours; the leading FF makes them fully opaque.
     */
    private static final int SLOT_BG = 0xFFC6C6C6;
    private static final int SLOT_BORDER = 0xFF8B8B8B;

    public ForgingTableScreen(ForgingTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 176x166 matches the menu's slot layout: inputs at y 48, inventory at y 84, hotbar at 142.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        // super computes the panel offsets that place the button, so it must run first.
        super.m_7856_();
        // Right of the output slot (98,48), on the same row. The action type is not read by
        // CommonClass.processForgingAction, so 0 is sent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("锻造"),
                        b -> NetworkHandler.sendToServer(new ForgingActionPacket(0)))
                .m_252987_(this.f_97735_ + 120, this.f_97736_ + 46, 50, 20)
                .m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Slot coordinates are relative to the panel's top-left corner, so they are offset by x
        // and y.
        int x = this.f_97735_;
        int y = this.f_97736_;
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFFD0D0D0);
        // Every slot of the menu: 36 player slots, then target, stone, lucky and output
        for (Slot s : this.f_97732_.f_38839_) {
            // Slots are 16x16, so an 18x18 box drawn one pixel up and to the left frames the item
            // with a one-pixel border.
            int sx = x + s.f_40220_ - 1;
            int sy = y + s.f_40221_ - 1;
            guiGraphics.m_280509_(sx, sy, sx + 18, sy + 18, SLOT_BG);
            guiGraphics.m_280637_(sx, sy, 18, 18, SLOT_BORDER);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // These calls paint in order, so whatever is drawn later lands on top of what was drawn
        // before.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
