/*
 * After any survival or creative inventory screen initialises, adds a 40 by 20 button that sends
 * OpenRunePanelPacket. The button is placed 4 pixels to the right of the inventory's panel and 4
 * pixels below its top, using getGuiLeft so it follows the panel when it shifts sideways.
 */
package com.example.template.client;

import com.example.template.network.NetworkHandler;
import com.example.template.network.OpenRunePanelPacket;

import dev.architectury.event.events.client.ClientGuiEvent;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

public class InventoryButtonHandler {

    public static void init() {
        ClientGuiEvent.INIT_POST.register((screen, access) -> {
            if (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen) {
                // The creative panel is wider, so its button sits further right: 195 instead of
                // 176.
                int xSize = (screen instanceof CreativeModeInventoryScreen) ? 195 : 176;
                // 创造背包与生存背包的高度均按 166 计算
                int ySize = 166;
                // The screen's own left edge, e.g. 125 at width 427, or 202 when the recipe book
                // shown beside it moves the inventory right.
                int leftPos = ((AbstractContainerScreen<?>) screen).getGuiLeft();
                // The top is centred from f_96544_; at 240 this gives (240 - 166) / 2 = 37,
                // placing the button at y 41. With leftPos 125 a survival button lands at x 125 +
                // 176 + 4 = 305.
                int topPos = (screen.f_96544_ - ySize) / 2;
                
                // 在背包界面右侧顶部增加一个“符文”按钮
                Button btn = Button.m_253074_(Component.m_237113_("符文"), b -> {
                    NetworkHandler.sendToServer(new OpenRunePanelPacket());
                })
                .m_252987_(leftPos + xSize + 4, topPos + 4, 40, 20)
                .m_253136_();
                
                // 我们使用 addRenderableWidget 将按钮添加到 GUI
                access.addRenderableWidget(btn);
            }
        });
    }
}
