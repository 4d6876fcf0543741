/*
 * Describes one item in its hover text. Nothing is stored per instance, so each call to m_7373_
 * depends solely on Screen.m_96638_() and appends either three keyed lines or one hint to the
 * list.
 */
package com.example.template.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Yuban15Item extends Item {

    public Yuban15Item(Properties properties) {
        super(properties);
    }

    /**
     * Only adds to tooltip and never clears or reorders it. Keys follow item.puyu.yuban15.* with
     * GRAY, DARK_AQUA and GOLD styling, in that order.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban15.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban15.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban15.category").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
