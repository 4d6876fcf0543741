/*
 * Builds the hover tooltip for this item in its overridden m_7373_. When Screen.m_96638_ is true,
 * three detailed colour-coded lines are added; otherwise a single grey hint line is added.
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

public class Yuban8Item extends Item {
    public Yuban8Item(Properties properties) { super(properties); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The detailed lines use §-colour codes. The heal line turns the config fraction into a
        // percent with %.0f, so a value of 0.05 prints as "5%". The cost of 4 is fixed text and
        // does not come from config.
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7智慧槽位生效：对免疫火焰伤害的生物强制生效火伤"));
            tooltip.add(Component.m_237113_(String.format("§b自身受到火伤时每秒恢复 %.0f%% 最大生命值（不足1点按1点）；费用：4", ModConfig.YUBAN8_HEAL_PERCENT * 100.0f)));
            tooltip.add(Component.m_237113_("§9类别：智慧玉板 · 槽位限制：智慧 · 费用：4"));
        } else {
            // The fallback adds only the translatable key item.puyu.hold_shift, coloured dark grey
            // through m_130940_.
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
