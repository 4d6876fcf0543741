/*
 * Draws the gem bag container screen from the generic_54 texture at 176 by 222, so the whole image
 * is shown. The constructor sets the size and label position that the base class and m_7286_ read.
 * m_7286_ paints the texture centred on screen, and m_88315_ wraps the base render between a call
 * before it and one after it.
 */
package com.example.template.client.screen;

import com.example.template.menu.GemBagMenu;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * 宝石袋 GUI 客户端渲染类 (GemBag Screen)
 * 
 * 复用原版箱子背景 generic_54.png 绘制容器和玩家物品栏。
 */
public class GemBagScreen extends AbstractContainerScreen<GemBagMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");

    public GemBagScreen(GemBagMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 222; // 原版 6 行箱子界面的高度
        // 222 - 94 = 128 is the y at which the inventory label is drawn.
        this.f_97731_ = this.f_97727_ - 94; // 标准原版标签 "物品栏" 的Y坐标
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Shader, full-white colour and texture are set before drawing, so the image is not tinted
        // by colour left over from earlier rendering.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        
        // Centres the image: a 427 by 240 area gives x 125 and y 9.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // 绘制整个背景纹理
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ draws before super paints slots and items, and m_280072_ draws after, so its
        // output stays on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
