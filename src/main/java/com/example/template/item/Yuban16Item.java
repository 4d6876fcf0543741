/*
 * Builds the hover lines for a single item type: the constructor just hands properties to Item,
 * and m_7373_ appends either the item's three item.puyu.yuban16 keys or the shared hold_shift key.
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

public class Yuban16Item extends Item {

    public Yuban16Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // True adds desc, desc2 and a GOLD category, in that order; false adds one DARK_GRAY line,
        // so the list grows by either three or one.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban16.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban16.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban16.category").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
