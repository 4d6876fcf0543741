/*
 * Describes one item type in its hover text. Holding no fields, it overrides m_7373_ to add either
 * the three item.puyu.yuban7 keys or the shared hint key to the supplied list.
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

public class Yuban7Item extends Item {

    public Yuban7Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban7.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban7.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban7.category").m_130940_(ChatFormatting.GOLD));
        } else {
            // The hint key item.puyu.hold_shift, in DARK_GRAY, is the only line added when
            // Screen.m_96638_() returns false. True adds three lines, ending with GOLD.
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
