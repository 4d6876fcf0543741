/*
 * Appends an upgrade section to the tooltips of weapons, ranged weapons, armor and tools whose
 * stored EmeraldUpgradeLevel is positive. Tools show half the level as a melee bonus, plus a
 * mining bonus that grows by three per level from 30. Weapons show the level, with an extra line
 * from 24, and armor shows the level, with an extra line from 8.
 */
package com.example.template.client;

import com.example.template.item.ItemTypeUtils;

import dev.architectury.event.events.client.ClientTooltipEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * 客户端绿宝石强化鼠标提示框拦截处理器 (Client Emerald Upgrade Tooltip Handler)
 *
 * 接入 ClientTooltipEvent.ITEM 事件，在鼠标悬浮到具有强化等级的物品上时，
 * 在提示框末尾追加当前强化等级，以及近战攻击、护甲、挖掘效率等加成数值。
 */
public class EmeraldUpgradeTooltipHandler {

    public static void init() {
        ClientTooltipEvent.ITEM.register((stack, lines, flag) -> {
            // 仅处理工具、近战、远程武器、以及装备
            boolean isWeapon = ItemTypeUtils.isWeapon(stack) || ItemTypeUtils.isRangedWeapon(stack);
            boolean isArmor = ItemTypeUtils.isArmor(stack);
            boolean isTool = ItemTypeUtils.isTool(stack);

            // Items of none of the three kinds are skipped before any level is read.
            if (!isWeapon && !isArmor && !isTool) return;

            // If m_41782_ is false the level counts as 0. Zero or negative levels add nothing, so
            // the blank separator appears only when there is a bonus to list.
            int level = stack.m_41782_() ? stack.m_41783_().m_128451_("EmeraldUpgradeLevel") : 0;
            if (level <= 0) return;

            lines.add(Component.m_237119_());
            lines.add(Component.m_237113_("◆ 强化奖励 ◆").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
            lines.add(Component.m_237113_(" 等级: +" + level).m_130940_(ChatFormatting.YELLOW));

            // 根据类型动态添加对应效能加成展示
            if (isTool) {
                // 工具展示近战攻击加成
                lines.add(Component.m_237113_(" 近战攻击加成: +" + (level * 0.5)).m_130940_(ChatFormatting.BLUE));
            } else if (isWeapon) {
                // 武器展示近战伤害加成
                lines.add(Component.m_237113_(" 近战攻击加成: +" + level)
                        .m_130940_(ChatFormatting.BLUE));
                // Reached only for non-tools, because tools take the first branch. An item that is
                // both a tool and a weapon shows the tool's half-level line (level 5 gives +2.5)
                // and never this bonus.
                if (level >= 24) {
                    lines.add(Component.m_237113_(" 满级额外加成: +10% 攻击力").m_130940_(ChatFormatting.GOLD));
                }
            }

            // Armor is tested outside the tool/weapon chain, so an item counted as both armor and
            // weapon gets both sections.
            if (isArmor) {
                // 装备展示护甲点加成
                lines.add(Component.m_237113_(" 护甲加成: +" + level)
                        .m_130940_(ChatFormatting.BLUE));
                if (level >= 8) {
                    lines.add(Component.m_237113_(" 满级额外加成: +1 护甲韧性").m_130940_(ChatFormatting.GOLD));
                }
            }

            if (isTool) {
                float speedBonus;
                // Below 30 the bonus equals the level; from 30 each level adds 3 on top of 29. So
                // 30 gives 32.0 and 36 gives 50.0, and at 29 both formulas give 29, leaving no
                // jump.
                if (level < 30) {
                    speedBonus = level * 1.0f;
                } else {
                    speedBonus = 29 + ((level - 29) * 3.0f);
                }
                lines.add(Component.m_237113_(" 挖掘效率加成: +" + String.format("%.1f", speedBonus))
                        .m_130940_(ChatFormatting.BLUE));
                if (level >= 36) {
                    lines.add(Component.m_237113_(" 满级额外加成: +10% 挖掘效率").m_130940_(ChatFormatting.GOLD));
                }
            }
        });
    }
}
