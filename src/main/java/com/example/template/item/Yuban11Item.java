/*
 * An item whose only custom behaviour is its tooltip. When Screen.m_96638_ is true it adds three
 * literal lines, one of which embeds a seconds value derived from
 * ModConfig.YUBAN11_DISSIPATE_TICKS; otherwise it adds the dark-gray item.puyu.hold_shift hint.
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

public class Yuban11Item extends Item {
    public Yuban11Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7天运槽位生效：失去全部护甲，最大生命固定为1"));
            // %d needs an integral quotient. With an int tick count the division truncates, so 610
            // ticks shows as 30 seconds. The cost 8 is literal text, kept separately from
            // getRuneCost.
            tooltip.add(Component.m_237113_(String.format("§b无视所有物理伤害，仅受魔法/药水、火焰、虚空、爆炸伤害；%d秒无击杀将灵魂消散后恢复1点生命；费用：8", ModConfig.YUBAN11_DISSIPATE_TICKS / 20)));
            tooltip.add(Component.m_237113_("§6类别：天运玉板 · 槽位限制：天运 · 费用：8"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
