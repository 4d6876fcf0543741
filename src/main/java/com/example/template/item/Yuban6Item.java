/*
 * Attaches hover lines to one item type: the constructor passes properties straight to Item, and
 * m_7373_ appends either three keyed Components or one hint, picked by Screen.m_96638_().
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

public class Yuban6Item extends Item {

    public Yuban6Item(Properties properties) {
        super(properties);
    }

    /**
     * Appends without clearing, and stack, level and flag are not read. On true, the category line
     * is styled DARK_PURPLE and follows the GRAY and DARK_AQUA lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban6.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban6.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban6.category").m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
