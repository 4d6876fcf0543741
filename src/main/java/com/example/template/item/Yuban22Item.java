/*
 * Builds hover text for one item type from literal strings and one ModConfig value. m_7373_
 * appends three lines when Screen.m_96638_() is true and otherwise the hold_shift hint.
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

public class Yuban22Item extends Item {

    public Yuban22Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7智慧槽位生效：增加无视伤害概率"));
            // YUBAN22_CHANCE_PER_SLAB times 100 is printed with %.0f, so 0.03 shows +3 while 0.004
            // rounds to +0. The %% outputs a literal percent sign, and the cost of 4 is fixed
            // text.
            tooltip.add(Component.m_237113_(String.format("§b符文栏每多放置 1 块玉板 → 无视任何伤害概率 +%.0f%%；费用：4",
                    ModConfig.YUBAN22_CHANCE_PER_SLAB * 100f)));
            tooltip.add(Component.m_237113_("§9类别：智慧玉板 · 槽位限制：智慧 · 费用：4"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
