/*
 * Adds item-specific hover lines: Yuban18Item subclasses Item without extra state, and its m_7373_
 * appends either three keyed Components or one hint, with the branch fixed by Screen.m_96638_().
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

public class Yuban18Item extends Item {

    public Yuban18Item(Properties properties) {
        super(properties);
    }

    /**
     * stack, level and flag go unread, so a null level changes nothing. Each call appends to
     * tooltip and removes none of its earlier entries.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban18.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban18.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban18.category").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
