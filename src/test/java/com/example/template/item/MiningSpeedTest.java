package com.example.template.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.template.TestGame;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Job 24: a tool's upgrade level speeds up mining (the player's destroy speed, through Forge's BreakSpeed event). */
class MiningSpeedTest {
    private final ServerPlayer player = TestGame.join(TestGame.server(), "Miner");
    private final BlockState stone = Blocks.f_50069_.m_49966_();

    private float speedWith(ItemStack held, int level) {
        // Level 0 adds no tag at all, so the stack is measured as a never-upgraded tool.
        if (level > 0) held.m_41784_().m_128405_("EmeraldUpgradeLevel", level);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return player.m_36281_(stone);
    }

    @Test
    void anUpgradedPickaxeMinesStoneFaster() {
        // An iron pickaxe mines stone at 6; each level below 30 adds 1.2, from 30 on 4 a level, and 36 adds 10 % more.
        assertEquals(6.0F, speedWith(new ItemStack(Items.IRON_PICKAXE), 0), 1e-4);
        // Level 10: 6 + 10 × 1.2 = 18.
        assertEquals(18.0F, speedWith(new ItemStack(Items.IRON_PICKAXE), 10), 1e-4);
        // Level 30: 6 + 29 × 1.2 + 4 = 44.8. Level 36 adds 6 more levels at 4 each (62.8 in all),
        // and the result is then multiplied by 1.1.
        assertEquals(44.8F, speedWith(new ItemStack(Items.IRON_PICKAXE), 30), 1e-4);
        assertEquals((6.0F + 62.8F) * 1.1F, speedWith(new ItemStack(Items.IRON_PICKAXE), 36), 1e-3);
        // A sword mines stone at 1 whatever its level, because the bonus applies only to tools.
        assertEquals(1.0F, speedWith(new ItemStack(Items.f_42383_), 10), 1e-4, "a sword is no tool");
    }
}
