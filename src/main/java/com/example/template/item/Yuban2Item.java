/*
 * Supplies hover lines for one item type. With no fields of its own, its m_7373_ output depends
 * only on Screen.m_96638_(), giving either three item.puyu.yuban2 keys or one hint.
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

public class Yuban2Item extends Item {

    public Yuban2Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban2.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban2.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            // The category is styled DARK_GREEN and appended last, after the GRAY and DARK_AQUA
            // lines. Entries already in tooltip are left untouched.
            tooltip.add(Component.m_237115_("item.puyu.yuban2.category").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
