/*
 * Supplies hover text for one item type: the stateless class overrides m_7373_ to append either
 * three keyed description lines or one hint to the given list, selected by Screen.m_96638_().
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

public class Yuban1Item extends Item {

    public Yuban1Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban1.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban1.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            // The category key is styled DARK_PURPLE and added last, so it follows the two desc
            // lines in the list. The false branch adds only the DARK_GRAY hold_shift line.
            tooltip.add(Component.m_237115_("item.puyu.yuban1.category").m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
