/*
 * Gives one item type its hover text: the class holds no fields, and its m_7373_ override appends
 * to the supplied list either a three-line description or a single hint, chosen by
 * Screen.m_96638_().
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

public class Yuban13Item extends Item {

    public Yuban13Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban13.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban13.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            // Appended after the two desc lines and styled BLUE. Existing list entries are kept,
            // and stack, level and flag are never read.
            tooltip.add(Component.m_237115_("item.puyu.yuban13.category").m_130940_(ChatFormatting.BLUE));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
