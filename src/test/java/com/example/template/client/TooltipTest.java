/*
 * Checks the tooltip lines of upgraded, refined and special items, built with the advanced flag
 * for the client player and compared as plain strings. upgraded writes EmeraldUpgradeLevel
 * directly, refinedEntry builds one RefinedAttributes entry, and text resolves a translation key
 * as the tooltip does, so expectations follow the loaded language. Blocks are compared as sets
 * where the order of vanilla attribute lines is not part of the rule, and as exact sublists where
 * the order of the mod's own sections is.
 */
package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.refining.RefiningHandler;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class TooltipTest {

    @Test
    void upgradedToolAndRefinedItemShowTheirLines() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOD_REINFORCEMENT_STONE.get()));
        steve.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        // Using the stone in the main hand upgrades the off-hand pickaxe to level 1, which adds
        // the mod's bonus section after the vanilla lines.
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);

        List<String> pickaxe = tooltip(steve.m_21206_());
        // Entries 1 to 4 are the blank line, the main-hand heading and the two attribute lines;
        // the upgraded attack line gets a leading space.
        assertEquals(Set.of("", "When in Main Hand:", " +4.50 Attack Damage", "-2.8 Attack Speed"), Set.copyOf(pickaxe.subList(1, 5)));
        assertEquals(List.of("", "◆ 强化奖励 ◆", " 等级: +1", " 近战攻击加成: +0.5", " 挖掘效率加成: +1.0"), pickaxe.subList(5, pickaxe.size()));

        // A refined and upgraded sword: the refined percent modifiers keep their own lines.
        ItemStack sword = upgraded(Items.f_42388_, 5);
        ListTag refined = new ListTag();
        refined.add(refinedEntry("ATTACK_DAMAGE", 0.1, true));
        refined.add(refinedEntry("ARMOR", 0.05, false));
        sword.m_41784_().m_128365_("RefinedAttributes", refined);
        // Turns the stored entries into modifiers, shown below as their own +10% and +5% lines
        // beside the upgraded flat attack line.
        RefiningHandler.updateRefinedAttributes(sword);
        List<String> lines = tooltip(sword);
        assertTrue(lines.containsAll(List.of(" +11 Attack Damage", "+10% Attack Damage", "+5% Armor")), lines.toString());
        // Each refined entry shows its attribute's translated name and the percent with one
        // decimal, and the locked entry adds a bold suffix.
        assertEquals(List.of("", "◆ 洗练属性 ◆", "  " + text(Attributes.f_22281_.m_22087_()) + " +10.0% §l(已锁定)",
                "  " + text(Attributes.f_22284_.m_22087_()) + " +5.0%"), lines.subList(7, 11));
    }

    @Test
    void attributeLinesCarryTheUpgradeBonus() {
        TestGame.server();
        // Chestplate level 8, sword level 24 and bow level 3 each show the bonus inside their
        // attribute lines; the bow ends with a damage line of its own under main hand.
        List<String> chestplate = tooltip(upgraded(Items.f_42473_, 8));
        assertTrue(chestplate.containsAll(List.of(" +16 Armor", " +3 Armor Toughness")), chestplate.toString());
        List<String> sword = tooltip(upgraded(Items.f_42388_, 24));
        assertTrue(sword.contains(" +33 Attack Damage"), sword.toString());
        List<String> bow = tooltip(upgraded(Items.BOW, 3));
        assertEquals(List.of("", "When in Main Hand:", " +3 远程伤害"), bow.subList(bow.size() - 3, bow.size()));
        // Level 0 is the control: exactly five lines, all vanilla, and the attack line without the
        // leading space.
        List<String> plain = tooltip(upgraded(Items.f_42388_, 0));
        assertEquals(Set.of("Diamond Sword", "", "When in Main Hand:", "+6 Attack Damage", "-2.4 Attack Speed"), Set.copyOf(plain));
        assertEquals(5, plain.size());
    }

    @Test
    void itemTextsFollowTheirRules() {
        TestGame.server();
        ItemStack book = new ItemStack(Items.f_42690_);
        // A count of 3 out of a limit of 3 adds the final notice line to the section.
        book.m_41784_().m_128405_("PuyuBreakthroughCount", 3);
        assertEquals(List.of("", "◆ 突破强化 ◆", "  已突破次数: 3 / 3", "  [已达到最大突破次数]"), tooltip(book).subList(1, 5));

        ItemStack stone = new ItemStack(ModItems.DUNGEON_STONE.get());
        // Type, level, fixed flag and one affix are set by hand; the expected lines show the
        // stored type as a style name, then level, the bound mark and the affix heading.
        stone.m_41784_().m_128359_("DungeonType", "111");
        stone.m_41784_().m_128405_("DungeonLevel", 3);
        stone.m_41784_().m_128379_("DungeonTypeFixed", true);
        ListTag affixes = new ListTag();
        affixes.add(StringTag.m_129297_("TREASURE"));
        stone.m_41784_().m_128365_("DungeonAffixes", affixes);
        assertEquals(List.of("§7副本样式: §fwestlibrary\uff08\u897f\u65b9\u56fe\u4e66\u9986\uff09", "§7副本难度: §6Lv.3", "§b[已绑定结构]", "", "§6--- 副本词缀 ---"),
                tooltip(stone).subList(1, 6));

        ItemStack tablet = new ItemStack(ModItems.YUBAN1.get());
        ItemStack blade = new ItemStack(ModItems.HANSHAUNG_BAIYE.get());
        // Without Shift, the tablet shows one hint from a translation key and the blade its own
        // literal hint.
        assertEquals(List.of(text("item.puyu.hold_shift")), tooltip(tablet).subList(1, 2));
        assertTrue(tooltip(blade).contains("§8按下Shift查看详细效果"));
        // 340 is the GLFW code for left Shift; finally releases it so later tooltips are read
        // without Shift.
        Minecraft.m_91087_().m_91268_().press(340);
        try {
            assertEquals(List.of(text("item.puyu.yuban1.desc"), text("item.puyu.yuban1.desc2"), text("item.puyu.yuban1.category")), tooltip(tablet).subList(1, 4));
            assertTrue(tooltip(blade).contains("§9冻结: §7移速-35%，每秒冻伤1点"));
        } finally {
            Minecraft.m_91087_().m_91268_().release(340);
        }
    }

    private static List<String> tooltip(ItemStack stack) {
        return stack.m_41651_(Minecraft.m_91087_().f_91074_, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
    }

    private static ItemStack upgraded(Item item, int level) {
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128405_("EmeraldUpgradeLevel", level);
        return stack;
    }

    private static CompoundTag refinedEntry(String name, double value, boolean locked) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("AttributeName", name);
        entry.m_128347_("AttributeValue", value);
        entry.m_128379_("Locked", locked);
        return entry;
    }

    private static String text(String key) {
        return Component.m_237115_(key).getString();
    }
}
