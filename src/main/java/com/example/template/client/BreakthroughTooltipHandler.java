/*
 * Adds a breakthrough section to the client tooltip of enchanted books whose tag has a positive
 * PuyuBreakthroughCount: a blank line, a title, the count out of 3, and a cap notice once the
 * count reaches 3.
 */
package com.example.template.client;

import com.example.template.item.ItemTypeUtils;

import dev.architectury.event.events.client.ClientTooltipEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * 强化突破显示处理器
 * 在附魔书 Tooltip 中显示突破次数和限制
 */
public class BreakthroughTooltipHandler {

    public static void init() {
        ClientTooltipEvent.ITEM.register((stack, lines, flag) -> {
            if (ItemTypeUtils.isEnchantedBook(stack)) {
                CompoundTag tag = stack.m_41783_();
                // Books without the key, or with a count of 0 or less, keep their normal tooltip.
                if (tag == null || !tag.m_128441_("PuyuBreakthroughCount")) return;
                
                int count = tag.m_128451_("PuyuBreakthroughCount");
                if (count <= 0) return;
                
                // 置于末尾
                lines.add(Component.m_237119_()); // 空行
                
                MutableComponent breakthroughLine = Component.m_237113_("◆ 突破强化 ◆")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD);
                lines.add(breakthroughLine);
                
                MutableComponent countLine = Component.m_237113_("  已突破次数: ")
                    .m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(String.valueOf(count))
                        .m_130940_(ChatFormatting.YELLOW));
                // The limit of 3 is written into this text and into the check below, so both must
                // change together.
                countLine.m_7220_(Component.m_237113_(" / 3")
                    .m_130940_(ChatFormatting.GRAY));
                lines.add(countLine);
                
                // A count above 3 is shown as it stands, e.g. 4 / 3, along with the cap notice.
                if (count >= 3) {
                    lines.add(Component.m_237113_("  [已达到最大突破次数]")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
                }
            }
        });
    }

}
