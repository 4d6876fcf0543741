/*
 * Fills the hover text for one item type, mixing fixed strings with one value read from ModConfig.
 * m_7373_ appends three lines when Screen.m_96638_() is true and only the hint key otherwise.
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

public class Yuban21Item extends Item {

    public Yuban21Item(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7强攻槽位生效：每攻击1次目标增加 5% 的攻击速度"));
            // YUBAN21_MAX_SPEED is scaled by 100 and printed with no decimals, so 0.5 shows as 50,
            // and %% yields a literal percent sign. The 5% per hit, the 3 seconds and the cost of
            // 4 are fixed text, not read from config.
            tooltip.add(Component.m_237113_(String.format("§b最高叠加至 %.0f%%；超过 3 秒未攻击则恢复正常；费用：4",
                    ModConfig.YUBAN21_MAX_SPEED * 100f)));
            tooltip.add(Component.m_237113_("§c类别：强攻玉板 · 槽位限制：强攻 · 费用：4"));
        } else {
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
