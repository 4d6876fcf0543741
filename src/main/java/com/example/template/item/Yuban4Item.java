/*
 * Produces hover text for one item type, with one figure taken from ModConfig.YUBAN4_MOUNT_SPEED.
 * m_7373_ adds three lines if Screen.m_96638_() is true, else only the hint key.
 */
package com.example.template.item;

import com.example.template.config.ModConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Yuban4Item extends Item {

    public Yuban4Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            // Because this line goes through String.format, its literal percent signs are doubled:
            // 50%% and 30%% print as 50% and 30%, and a mount speed of 0.2 prints 20. The next
            // line skips String.format and keeps single percent signs.
            tooltip.add(Component.m_237113_(String.format("§7敏捷槽位生效：骑乘且自身血量>50%%时，坐骑移速+%.0f%%，生命上限+30%%",
                    ModConfig.YUBAN4_MOUNT_SPEED * 100f)));
            tooltip.add(Component.m_237113_("§b下马或血量≤50%时移除加成；费用：2"));
            tooltip.add(Component.m_237113_("§9类别：敏捷玉板 · 槽位限制：敏捷 · 费用：2"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
