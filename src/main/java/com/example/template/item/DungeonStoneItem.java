/*
 * Builds a dungeon stone's tooltip from its NBT: style, difficulty level, whether the structure is
 * bound, and any affixes. A stack with no tag gets fixed placeholder lines. Otherwise a missing
 * DungeonType or DungeonLevel falls back to "unknown" or 0. The type string goes through
 * CommonClass.getDungeonDisplayName, and the affixes come from DungeonRefiningHandler.getAffixes,
 * which reads the same list the refining step writes.
 */
package com.example.template.item;

import com.example.template.CommonClass;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DungeonStoneItem extends Item {

    public DungeonStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        if (!stack.m_41782_()) {
            // 未初始化
            tooltip.add(Component.m_237113_("§7副本样式: §f未知"));
            tooltip.add(Component.m_237113_("§7副本难度: §6Lv.0"));
            tooltip.add(Component.m_237113_("§8[鉴定后固定结构]"));
            return;
        }

        CompoundTag tag = stack.m_41783_();
        // Each key is checked on its own, so a tag holding only one of them still produces both
        // lines.
        String type = tag.m_128441_("DungeonType") ? tag.m_128461_("DungeonType") : "unknown";
        int tier = tag.m_128441_("DungeonLevel") ? tag.m_128451_("DungeonLevel") : 0;

        // Receives "unknown" when no type is stored, so getDungeonDisplayName must cope with that
        // value.
        String displayName = CommonClass.getDungeonDisplayName(type);

        tooltip.add(Component.m_237113_("§7副本样式: §f" + displayName));
        tooltip.add(Component.m_237113_("§7副本难度: §6Lv." + tier));

        // 显示是否已鉴定
        if (tag.m_128471_("DungeonTypeFixed")) {
            tooltip.add(Component.m_237113_("§b[已绑定结构]"));
        } else {
            tooltip.add(Component.m_237113_("§8[鉴定后固定结构]"));
        }

        // 显示洗炼词缀
        List<DungeonAffix> affixes = DungeonRefiningHandler.getAffixes(stack);
        if (!affixes.isEmpty()) {
            // The blank line separates the affix block, which is shown only when at least one
            // stored name resolves to an affix.
            tooltip.add(Component.m_237113_(""));
            tooltip.add(Component.m_237113_("§6--- 副本词缀 ---"));
            for (DungeonAffix affix : affixes) {
                tooltip.add(Component.m_237113_(affix.getDisplayName()));
            }
        }
    }
}
