/*
 * Attaches hover text to a stateless item type whose only override, m_7373_, adds either three
 * keyed lines or one hint line to the passed list, depending on whether Screen.m_96638_() returns
 * true.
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

public class Yuban14Item extends Item {

    public Yuban14Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_("item.puyu.yuban14.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.puyu.yuban14.desc2").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("item.puyu.yuban14.category").m_130940_(ChatFormatting.GOLD));
        } else {
            // Uses the shared key item.puyu.hold_shift in DARK_GRAY. This false branch adds
            // exactly one line, while the true branch adds three ending with a GOLD category line.
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
