/*
 * Gives one item type its hover text through an m_7373_ override that appends to the caller's
 * list. The class carries no state, so Screen.m_96638_() alone decides what is added.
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

public class Yuban5Item extends Item {

    public Yuban5Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // True appends the three item.puyu.yuban5 keys, with the category in RED last; false
        // appends only the DARK_GRAY hold_shift line.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban5.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban5.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban5.category").m_130940_(ChatFormatting.RED));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
