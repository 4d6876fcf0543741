/*
 * An item whose only custom behaviour is its tooltip. When Screen.m_96638_ is true it adds three
 * keyed lines in gray, dark aqua and red; otherwise it adds the shared item.puyu.hold_shift hint.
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

public class Yuban12Item extends Item {
    public Yuban12Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        if (Screen.m_96638_()) {
            // Unlike Yuban10Item and Yuban11Item, every line here is looked up by key through
            // m_237115_. The displayed wording, including any cost, therefore comes from the
            // entries for these keys, not from this class.
            tooltip.add(Component.m_237115_("item.puyu.yuban12.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban12.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban12.category").m_130940_(ChatFormatting.RED));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
