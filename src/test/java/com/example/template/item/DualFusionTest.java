/*
 * Tests fusing two swords held one in each hand, whose upgrade level is stored as
 * EmeraldUpgradeLevel in their tag. Equal levels at or above a threshold fuse on a right click.
 * The success chance comes from the static ModConfig.DUAL_UPGRADE_SUCCESS_RATE, which the tests
 * pin to 100 or 0 and restore in finally, so later code sees the configured value again.
 */
package com.example.template.item;

import static com.example.template.item.Hands.hold;
import static com.example.template.item.Hands.rightClick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;
import com.example.template.config.ModConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Job 3: two copies of an upgraded item, one in each hand, fuse into one a level higher. */
class DualFusionTest {
    /**
     * Field initialisers run once per test instance, and by default JUnit makes one instance per
     * test method.
     */
    private final MinecraftServer server = TestGame.server();
    private final ServerPlayer player = TestGame.join(server, "Smith");

    private static ItemStack sword(int level) {
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41784_().m_128405_("EmeraldUpgradeLevel", level);
        return sword;
    }

    private static int level(ItemStack stack) {
        return stack.m_41783_().m_128451_("EmeraldUpgradeLevel");
    }

    @Test
    void twoEqualSwordsFuseIntoOneLevelHigher() {
        int rate = ModConfig.DUAL_UPGRADE_SUCCESS_RATE;
        try {
            ModConfig.DUAL_UPGRADE_SUCCESS_RATE = 100;
            ItemStack main = sword(20);
            ItemStack off = sword(20);
            hold(player, main, off);
            rightClick(server);
            assertEquals(21, level(main));
            // The display name starts with the new level in brackets.
            assertTrue(main.m_41786_().getString().startsWith("[+21] "));
            assertTrue(off.m_41619_(), "the off-hand copy is used up");
        } finally {
            ModConfig.DUAL_UPGRADE_SUCCESS_RATE = rate;
        }
    }

    @Test
    void fusionNeedsEqualLevelsFromTheThresholdAndFailuresCanCostTheSword() {
        // Levels 21 and 20 differ, so nothing fuses whatever the success rate is.
        ItemStack main = sword(21);
        ItemStack off = sword(20);
        hold(player, main, off);
        rightClick(server);
        assertFalse(off.m_41619_(), "unequal levels: nothing is used");
        assertEquals(21, level(main));

        // Equal levels of 5 are below the dual threshold; level 20 fuses and level 5 does not.
        main = sword(5);
        off = sword(5);
        hold(player, main, off);
        rightClick(server);
        assertFalse(off.m_41619_(), "below the dual threshold there is no fusion");
        assertEquals(5, level(main));

        int rate = ModConfig.DUAL_UPGRADE_SUCCESS_RATE;
        try {
            // Every fusion fails: the main sword is destroyed, drops a level or stays as it was.
            ModConfig.DUAL_UPGRADE_SUCCESS_RATE = 0;
            Set<String> outcomes = new HashSet<>();
            // Up to 100 tries run until all three failure outcomes have been seen; every failed
            // try still uses up the off-hand copy.
            for (int i = 0; i < 100 && outcomes.size() < 3; i++) {
                main = sword(20);
                off = sword(20);
                hold(player, main, off);
                rightClick(server);
                assertTrue(off.m_41619_());
                outcomes.add(main.m_41619_() ? "destroyed" : "level " + level(main));
            }
            // Exactly these three outcomes appear: no failure raised the level or dropped it by
            // more than one.
            assertEquals(Set.of("destroyed", "level 19", "level 20"), outcomes);
        } finally {
            ModConfig.DUAL_UPGRADE_SUCCESS_RATE = rate;
        }
    }
}
