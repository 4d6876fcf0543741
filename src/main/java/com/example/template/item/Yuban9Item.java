/*
 * Builds the hover tooltip for this item in its overridden m_7373_. When Screen.m_96638_ is true,
 * the detailed lines are filled from ModConfig values that are read each time the tooltip is
 * built. Otherwise a single grey hint line is shown.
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

public class Yuban9Item extends Item {
    public Yuban9Item(Properties properties) { super(properties); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237113_("§7敏捷槽位生效：增加自身 35% 移动速度"));
            // Config stores the max-health share as a fraction, so 0.025 becomes 2.5 and prints as
            // "2.5%" through %.1f.
            float hpPct = ModConfig.YUBAN9_HP_PERCENT * 100.0f;
            // Both cooldowns are held in ticks and divided by 20 with integer division. For
            // example, 100 ticks shows as 5s, and 30 ticks truncates to 1s.
            int hpCd = ModConfig.YUBAN9_HP_CD_TICKS / 20;
            int velCd = ModConfig.YUBAN9_VEL_CD_TICKS / 20;
            float velFactor = ModConfig.YUBAN9_VEL_DAMAGE_FACTOR;
            float maxVelDmg = ModConfig.YUBAN9_VEL_MAX_DAMAGE;
            // The format arguments must stay in this order and type (%.1f, %d, %.2f, %.0f, %d), or
            // String.format throws IllegalFormatConversionException when the tooltip is drawn.
            tooltip.add(Component.m_237113_(String.format("§b碰撞实体时：造成目标最大血量 %.1f%% 伤害(%ds CD)；并基于速度造成额外伤害(系数×%.2f, 上限%.0f点, %ds CD)与击退；费用：4", hpPct, hpCd, velFactor, maxVelDmg, velCd)));
            tooltip.add(Component.m_237113_("§a类别：敏捷玉板 · 槽位限制：敏捷 · 费用：4"));
        } else {
            // The fallback is the same grey item.puyu.hold_shift hint used when the detailed
            // branch is skipped.
            tooltip.add(Component.m_237115_("item.puyu.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
