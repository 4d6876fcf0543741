/*
 * Drives the talent tree end to end: key 85 opens TalentScreen, a node button unlocks a node for
 * stones, rendering frames the unlocked button, and a toggle shows page 2. Unlock packets are
 * checked against each refusal rule, and reset packets against their refunds. last is also
 * imported by TalentSkillTest.
 */
package com.example.template.talent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.config.ModConfig;
import com.example.template.network.NetworkHandler;
import com.example.template.network.TalentResetPacket;
import com.example.template.network.TalentUnlockPacket;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TalentTreeTest {

    @Test
    void uKeyOpensTheTreeWhoseButtonUnlocksANodeForStones() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_150109_().m_36054_(new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), 10));
        Minecraft client = Minecraft.m_91087_();

        client.keyPress(85);
        client.keyRelease(85);
        // One server tick after the key press and release is expected to leave a TalentScreen
        // open; the cast fails otherwise.
        TestGame.tick(server, 1);
        TalentScreen screen = (TalentScreen) client.f_91080_;
        Button attack = button(screen, "attack 2");
        screen.m_6375_(attack.m_252754_() + 1, attack.m_252907_() + 1, 0);

        assertEquals(8, count(steve, ModItems.WEAPON_UPGRADE_STONE.get()));
        assertEquals(Set.of("attack"), TalentData.getUnlockedNodes(steve));
        assertEquals(1.0 + TalentType.ATTACK.getValue(), steve.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals("§a天赋解锁成功！", last(steve));
        // The client copy is checked with no tick in between, so the unlock is expected to sync at
        // once.
        assertTrue(ClientTalentData.isNodeUnlocked("attack"));
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0);
        // The recorded fill reaches one pixel past the button's left, top and right edges and down
        // to y + 15.
        assertTrue(graphics.drawn().contains(String.format("fill %d,%d-%d,%d #FF55FF55", attack.m_252754_() - 1,
                attack.m_252907_() - 1, attack.m_252754_() + attack.m_5711_() + 1, attack.m_252907_() + 15)));

        Button toggle = button(screen, "进阶天赋树");
        screen.m_6375_(toggle.m_252754_() + 1, toggle.m_252907_() + 1, 0);
        // The y of the bottom row; each button off that row must satisfy y + 14 ≤ this value.
        int bottom = button(screen, "重置").m_252907_();
        assertTrue(screen.m_6702_().stream().map(w -> (Button) w).filter(b -> b.m_252907_() != bottom)
                .allMatch(b -> b.m_252907_() + 14 <= bottom), "page 2's nodes stay above the page buttons");
        // button throws when no label matches, so this line alone asserts that page 2 lists
        // arcane_god.
        button(screen, "§6arcane_god 4");
    }

    private static Button button(TalentScreen screen, String label) {
        // The first widget that is a Button with exactly this label; orElseThrow fails the test
        // when there is none.
        return (Button) screen.m_6702_().stream()
                .filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void unlockRulesRefuseWithTheCodesMessageAndTakeNothing() {
        MinecraftServer server = TestGame.server();
        ServerPlayer alex = TestGame.join(server, "Alex");
        alex.m_150109_().m_36054_(new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), 64));

        unlock(alex, "no_such_node");
        assertEquals("§c无效的天赋节点！", last(alex));
        unlock(alex, "assassin");
        assertEquals("§c需要前置天赋解锁！", last(alex));
        unlock(alex, "attack");
        unlock(alex, "attack");
        assertEquals("§c该天赋已解锁！", last(alex));
        unlock(alex, "dragon_blood");
        unlock(alex, "crit_damage");
        // After dragon_blood and crit_damage succeed, assassin is refused again, but with a
        // different message than the first time.
        unlock(alex, "assassin");
        assertEquals("§c只能选择一种终极天赋！", last(alex));
        // The cap is a static field shared by all tests, so it is set to 3 here and restored in
        // finally.
        int cap = ModConfig.TALENT_PAGE1_MAX_POINTS;
        ModConfig.TALENT_PAGE1_MAX_POINTS = 3;
        try {
            unlock(alex, "lifesteal");
            assertEquals("§c第一页已达到最大天赋点数限制 (3)！", last(alex));
        } finally {
            ModConfig.TALENT_PAGE1_MAX_POINTS = cap;
        }
        // advanced_start was never sent, yet the test expects it unlocked and at no cost.
        assertEquals(Set.of("attack", "dragon_blood", "advanced_start", "crit_damage"), TalentData.getUnlockedNodes(alex));
        // 64 − 2 − 8 − 2 = 52: only the three accepted unlocks are charged, and no refusal takes
        // stones.
        assertEquals(64 - 2 - 8 - 2, count(alex, ModItems.WEAPON_UPGRADE_STONE.get()));
        TestGame.tick(server, 20);
        assertEquals(20.0F, alex.m_21233_(), "the free page-2 start carries no health");
        assertEquals(0, ClientTalentData.getTalentLevel(TalentType.HEALTH));

        // No golden stones were given, so arcane_god is refused and stays locked.
        unlock(alex, "arcane_god");
        assertEquals("§c黄金石不足！需要 4 个", last(alex));
        assertFalse(TalentData.isNodeUnlocked(alex, "arcane_god"));
    }

    @Test
    void resetRefundsAQuarterOfOnePageAndTheClientFollows() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_150109_().m_36054_(new ItemStack(ModItems.WEAPON_UPGRADE_STONE.get(), 10));
        steve.m_150109_().m_36054_(new ItemStack(ModItems.GOLDEN_STONE.get(), 4));
        for (String id : new String[] {"haste", "miner", "arcane_god"}) unlock(steve, id);
        assertEquals(0, count(steve, ModItems.WEAPON_UPGRADE_STONE.get()) + count(steve, ModItems.GOLDEN_STONE.get()));
        assertTrue(ClientTalentData.getTalentLevel(TalentType.LEGEND_ARCANE_GOD) > 0);

        // The first reset is expected to clear only page 2: arcane_god goes and 4 × 25 % = 1
        // golden stone comes back.
        NetworkHandler.sendToServer(new TalentResetPacket());
        assertEquals(1, count(steve, ModItems.GOLDEN_STONE.get()));
        assertEquals(Set.of("haste", "miner"), TalentData.getUnlockedNodes(steve));
        assertEquals(0, ClientTalentData.getTalentLevel(TalentType.LEGEND_ARCANE_GOD));

        // The second reset clears page 1: 10 spent stones × 25 % = 2.5, and the test expects 2
        // back.
        NetworkHandler.sendToServer(new TalentResetPacket());
        assertEquals(2, count(steve, ModItems.WEAPON_UPGRADE_STONE.get()));
        assertEquals(Set.of(), TalentData.getUnlockedNodes(steve));
        assertFalse(ClientTalentData.isNodeUnlocked("haste"));
        assertEquals("§a基础天赋树已重置，返还 2 个强化石 (25%)", last(steve));
    }

    private static void unlock(ServerPlayer player, String nodeId) {
        // The assertions right after each call expect the packet to be handled before sendToServer
        // returns.
        NetworkHandler.sendToServer(new TalentUnlockPacket(nodeId));
    }

    static int count(ServerPlayer player, Item item) {
        // Sums the stack sizes of every stack of that item in f_35974_.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    static String last(ServerPlayer player) {
        // The newest entry of messages(), as plain text; an empty list makes get throw.
        return player.messages().get(player.messages().size() - 1).getString();
    }
}
