/*
 * An item whose only custom behaviour is its tooltip. When Screen.m_96638_ is true it adds three
 * literal lines, one of which embeds ModConfig.YUBAN10_LIGHTNING_PERCENT; otherwise it adds a
 * single dark-gray hint looked up from the item.puyu.hold_shift key.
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

public class Yuban10Item extends Item {
    public Yuban10Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7磐石槽位生效：受到伤害时召唤落雷惩罚攻击者"));
            // The config fraction is multiplied by 100 and printed with one decimal, so 0.25 shows
            // as 25.0%, and %% prints the percent sign. The cost 4 is typed into the text rather
            // than read from getRuneCost.
            tooltip.add(Component.m_237113_(String.format("§b落雷伤害=目标最大生命的%.1f%%，自身不会被该落雷伤害；费用：4", ModConfig.YUBAN10_LIGHTNING_PERCENT * 100.0F)));
            tooltip.add(Component.m_237113_("§2类别：磐石玉板 · 槽位限制：磐石 · 费用：4"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
