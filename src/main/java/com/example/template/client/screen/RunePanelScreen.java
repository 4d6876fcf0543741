/*
 * Draws the rune panel container with filled rectangles instead of a texture and labels the rune
 * slots by category. m_7286_ paints the panel and an 18-pixel box behind every slot. m_280003_
 * adds the title, six category labels and a cost line, and m_88315_ wraps the base render. The
 * first RunePanelMenu.SLOT_COUNT menu slots are treated as rune slots and the rest as inventory.
 */
package com.example.template.client.screen;

import com.example.template.ModItems;
import com.example.template.config.ModConfig;
import com.example.template.item.ItemTypeUtils;
import com.example.template.menu.RunePanelMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 符文玉板栏 GUI 客户端渲染类 (Rune Panel Screen)
 *
 * 提供符文玉板栏的背景与槽位绘制、分类标签与费用提示显示
 */
public class RunePanelScreen extends AbstractContainerScreen<RunePanelMenu> {
    /**
     * Opaque ARGB fill and outline colours shared by both slot loops.
     */
    private static final int SLOT_BG = 0xFFC6C6C6;
    private static final int SLOT_BORDER = 0xFF8B8B8B;

    public RunePanelScreen(RunePanelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // f_97735_ and f_97736_ serve as the panel origin, and slot positions below are offsets
        // from it.
        int x = this.f_97735_;
        int y = this.f_97736_;
        // Panel background
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFFD0D0D0);
        // Slot backgrounds (10 rune panel slots)
        for (int i = 0; i < Math.min(RunePanelMenu.SLOT_COUNT, this.f_97732_.f_38839_.size()); i++) {
            Slot s = this.f_97732_.f_38839_.get(i);
            // Each box starts one pixel up and left of the slot position. A slot at (8, 18) gets a
            // box from origin + (7, 17) to origin + (25, 35).
            int sx = this.f_97735_ + s.f_40220_ - 1;
            int sy = this.f_97736_ + s.f_40221_ - 1;
            guiGraphics.m_280509_(sx, sy, sx + 18, sy + 18, SLOT_BG);
            guiGraphics.m_280637_(sx, sy, 18, 18, SLOT_BORDER);
        }
        // Inventory slots
        int firstInv = RunePanelMenu.SLOT_COUNT;
        int total = this.f_97732_.f_38839_.size();
        // Starts right after the rune slots and runs to the end, so the two loops together cover
        // every slot once. It does nothing when the list is no longer than SLOT_COUNT.
        for (int i = firstInv; i < total; i++) {
            Slot s = this.f_97732_.f_38839_.get(i);
            int sx = this.f_97735_ + s.f_40220_ - 1;
            int sy = this.f_97736_ + s.f_40221_ - 1;
            guiGraphics.m_280509_(sx, sy, sx + 18, sy + 18, SLOT_BG);
            guiGraphics.m_280637_(sx, sy, 18, 18, SLOT_BORDER);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Title
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("符文玉板栏"), 6, 6, 0x404040, false);
        // Inventory label
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, 8, this.f_97727_ - 94, 0x404040, false);

        // 分类槽位标签
        int baseX = 8;
        // Each label spans two 18-pixel columns plus an 8-pixel gap, giving x of 8, 52 (8 + 2*18 +
        // 8) and 96 (8 + 4*18 + 16) on both rows.
        int gap = 8;
        int topY = 14;
        int bottomY = 38;
        
        // 顶排
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u5f3a\u653b"), baseX + (0 * 18), topY, 0x202020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u654f\u6377"), baseX + (2 * 18) + gap, topY, 0x202020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u5929\u8fd0"), baseX + (4 * 18) + (2 * gap), topY, 0x202020, false);
        
        // 底排
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u667a\u6167"), baseX + (0 * 18), bottomY, 0x202020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u78d0\u77f3"), baseX + (2 * 18) + gap, bottomY, 0x202020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("\u707e\u90aa"), baseX + (4 * 18) + (2 * gap), bottomY, 0x202020, false);

        // Cost display
        int cost = 0;
        // Sums getRuneCost over occupied rune slots, only for display: two slots costing 3 and 4
        // show 7, whatever the limit.
        for (int i = 0; i < RunePanelMenu.SLOT_COUNT && i < f_97732_.f_38839_.size(); i++) {
            Slot s = f_97732_.f_38839_.get(i);
            if (s != null && s.m_6657_()) {
                cost += ItemTypeUtils.getRuneCost(s.m_7993_());
            }
        }
        int extra = 0;
        // Y13 bonus: only if a Y13 is placed in the rune slots
        boolean hasY13 = false;
        // Breaks at the first YUBAN13, so any number of them raises the limit by 4 just once.
        for (int i = 0; i < RunePanelMenu.SLOT_COUNT && i < this.f_97732_.f_38839_.size(); i++) {
            Slot s = this.f_97732_.f_38839_.get(i);
            if (s != null && s.m_6657_()) {
                if (s.m_7993_().m_150930_(ModItems.YUBAN13.get())) { hasY13 = true; break; }
            }
        }
        if (hasY13) {
            extra += 4;
        }
        int limit = ModConfig.RUNE_COST_LIMIT + extra;
        String costText = "费用: " + cost + "/" + limit;
        int textWidth = this.f_96547_.m_92895_(costText);
        // Right-aligned to 6 pixels from the panel edge at x = 176 - width - 6, so a 60-pixel
        // string starts at 110.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(costText), this.f_97726_ - textWidth - 6, 6, 0xAA0000, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Same draw order as the gem bag screen: m_280273_ before the container contents and
        // m_280072_ after them.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
