/*
 * Checks two items used from the hand on a test server. A loot box is spent one at a time and puts
 * a reward in the inventory, with a chat message naming it. A talisman adds
 * ExperienceTalismanItem.EXPERIENCE_POINTS of experience and is used up.
 */
package com.example.template.item;

import static com.example.template.item.Hands.count;
import static com.example.template.item.Hands.rightClick;
import static com.example.template.item.Hands.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Job 19: the legendary loot box and the experience talisman, used from the hand. */
class LootBoxAndTalismanTest {
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Lucky");

    @Test
    void aLootBoxUsedByAPlayerIsConsumedAndItsRewardLandsInTheInventory() {
        // Two boxes go in slot 0, so one remains after use and keeps that slot filled.
        player.m_150109_().m_6836_(0, stack(ModItems.LOOT_BOX, 2));
        rightClick(server);

        assertEquals(1, count(player, ModItems.LOOT_BOX));
        // Slot 1 is the first free slot because slot 0 still holds the other box.
        ItemStack reward = player.m_150109_().m_8020_(1);
        assertFalse(reward.m_41619_(), "the reward goes to the first free slot");
        String shown = Minecraft.m_91087_().f_91074_.messages().get(0).getString();
        // The message must contain the reward's name and end with its count, as in ' x3'.
        assertTrue(shown.contains(reward.m_41786_().getString()) && shown.endsWith(" x" + reward.m_41613_()), shown);
    }

    @Test
    void theExperienceTalismanGivesExperienceAndIsUsedUp() {
        player.m_150109_().m_6836_(0, stack(ModItems.EXPERIENCE_TALISMAN, 1));
        rightClick(server);
        assertEquals(ExperienceTalismanItem.EXPERIENCE_POINTS, player.experience());
        assertEquals(0, count(player, ModItems.EXPERIENCE_TALISMAN));
    }
}
