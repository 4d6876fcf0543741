/*
 * Provides hover text for one item type through an m_7373_ override that writes into the caller's
 * list. The class has no fields, so its output changes only with Screen.m_96638_().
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

public class Yuban17Item extends Item {

    public Yuban17Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // On true, three keyed Components with the item.puyu.yuban17 prefix are appended, the
        // category in GOLD; on false, only the hold_shift hint is added.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban17.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban17.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban17.category").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
