/*
 * Writes hover text for one item type, deriving two figures from ModConfig.YUBAN3_DAMAGE_PER_FOOD.
 * m_7373_ appends three lines when Screen.m_96638_() is true and the hold_shift hint otherwise.
 */
package com.example.template.item;

import com.example.template.config.ModConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Yuban3Item extends Item {

    public Yuban3Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            // The per-point value is scaled by 100 and printed with no decimals, so 0.012 prints
            // 1. The %% yields a literal percent sign.
            tooltip.add(Component.m_237113_(String.format("§7强攻槽位生效：每 1 点饱食度 → 伤害 +%.0f%%",
                    ModConfig.YUBAN3_DAMAGE_PER_FOOD * 100f)));
            // The same value is multiplied by 20 and 100 before rounding, so 0.012 prints 24, not
            // the 20 that the rounded per-point figure of 1 would suggest.
            tooltip.add(Component.m_237113_(String.format("§b例如：饱食度 20 → 伤害 +%.0f%%",
                    ModConfig.YUBAN3_DAMAGE_PER_FOOD * 20f * 100f)));
            tooltip.add(Component.m_237113_("§c类别：强攻玉板 · 槽位限制：强攻 · 费用：3"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
