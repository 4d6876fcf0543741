/*
 * Registers a client tooltip listener that reads the stack's RefinedAttributes list, turns each
 * entry with a known attribute name into an indented line built by RefinedAttribute.getDisplayName
 * from its AttributeValue, and appends a suffix to locked ones. The lines go under a blank line
 * and a purple bold heading, and only when at least one entry was turned into a line.
 */
package com.example.template.client;

import com.example.template.refining.RefinedAttribute;

import dev.architectury.event.events.client.ClientTooltipEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * 洗练属性显示：appends the item's RefinedAttributes entries, locked ones marked as in the lock
 * stone message.
 */
public class RefiningTooltipHandler {

    public static void init() {
        ClientTooltipEvent.ITEM.register((stack, lines, flag) -> {
            CompoundTag tag = stack.m_41783_();
            // A stack with no tag, or with RefinedAttributes of another tag type, gets no section
            // at all.
            if (tag == null || !tag.m_128425_("RefinedAttributes", Tag.TAG_LIST)) return;

            ListTag list = tag.m_128437_("RefinedAttributes", Tag.TAG_COMPOUND);
            List<Component> entries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                RefinedAttribute attr;
                try {
                    attr = RefinedAttribute.valueOf(entry.m_128461_("AttributeName"));
                } catch (IllegalArgumentException e) {
                    continue; // unknown names are skipped, as RefiningHandler does
                }
                MutableComponent line = Component.m_237113_("  ").m_7220_(attr.getDisplayName(entry.m_128459_("AttributeValue")));
                if (entry.m_128471_("Locked")) line.m_130946_(" §l(已锁定)");
                entries.add(line);
            }
            // A list whose entries all have unknown names adds nothing, not even the heading.
            if (entries.isEmpty()) return;

            // The blank line also ends the attribute section AttributeMergeTooltipHandler scans.
            lines.add(Component.m_237119_());
            lines.add(Component.m_237113_("◆ 洗练属性 ◆").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            lines.addAll(entries);
        });
    }
}
