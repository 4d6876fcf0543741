/*
 * Checks passive talents after nodes are granted: attribute bonuses that wait for a server tick
 * and come back on rejoin, crit damage, regeneration, mining speed, per-tick step height and
 * effects, and a speed bonus that only applies in rain. Each test gets a server from TestGame,
 * joins a player, grants nodes, ticks, and compares exact numbers. grant is also imported by
 * TalentSkillTest.
 */
package com.example.template.talent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TalentPassiveTest {

    /** The nodes as TalentUnlockPacket leaves them once their rules and costs are met. */
    static void grant(ServerPlayer player, String... nodeIds) {
        // Calls TalentData.unlockNode directly, one id at a time in the order given, so no stones
        // and no packet are involved.
        for (String id : nodeIds) TalentData.unlockNode(player, id);
    }

    @Test
    void talentAttributesApplyEachSecondAndOnJoin() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        grant(steve, "health", "defense", "speed");
        // Still 20 before any tick: granting alone changes nothing yet.
        assertEquals(20.0F, steve.m_21233_());

        // 20 ticks are one second, after which the health node is expected to give 20 + 4 = 24.
        TestGame.tick(server, 20);
        assertEquals(24.0F, steve.m_21233_());
        assertEquals(2.0, steve.m_21133_(Attributes.f_22284_), 1e-6);
        // The speed node scales the 0.1 base: 0.1 × 1.1 = 0.11.
        assertEquals(0.1 * 1.1, steve.m_21133_(Attributes.f_22279_), 1e-6);

        server.m_6846_().m_11286_(steve);
        TestGame.join(server, "Alex");
        assertEquals(0, ClientTalentData.getTalentLevel(TalentType.HEALTH), "the join sync replaces the client's copy");
        // No tick runs after this rejoin, so 24 here shows the bonus is applied on join itself.
        ServerPlayer back = TestGame.join(server, "Steve");
        assertEquals(24.0F, back.m_21233_());
        assertEquals(1, ClientTalentData.getTalentLevel(TalentType.HEALTH));
    }

    @Test
    void critRegenAndMiningSpeedFollowTheirTalents() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        float plainSpeed = steve.m_36281_(Blocks.f_50069_.m_49966_());
        grant(steve, "crit_damage", "regen");

        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, 2, 64, 0);
        // The damage expected below includes a 1.5 factor, so this falling state must make the hit
        // count as a crit: 10 − 1 × (1.5 + 0.3) = 8.2.
        steve.f_19789_ = 1.0F;
        steve.m_6853_(false);
        steve.m_5706_(pig);
        assertEquals(10.0F - 1.0F * (1.5F + 0.3F), pig.m_21223_(), 1e-5);

        steve.m_21153_(10.0F);
        // 40 ticks are two seconds; the test expects exactly one point healed, 10 → 11.
        TestGame.tick(server, 40);
        assertEquals(11.0F, steve.m_21223_());

        // The expected product below works out to plainSpeed × 2.016.
        grant(steve, "haste", "miner");
        // HASTE counts in Forge's break-speed hook and again in the player mixin; the miner adds 40 %.
        assertEquals(plainSpeed * 1.2F * 1.2F * 1.4F, steve.m_36281_(Blocks.f_50069_.m_49966_()), 1e-4);
    }

    @Test
    void stepHeightNightVisionAndInvisibilityAreKeptUpEachTick() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // One tick first gives the baseline: 0.6 and no f_19611_ effect.
        TestGame.tick(server, 1);
        assertEquals(0.6F, steve.m_274421_());
        assertFalse(steve.m_21023_(MobEffects.f_19611_));

        grant(steve, "step_height", "night_vision", "invisibility");
        // One tick after granting is expected to be enough for all three talents.
        TestGame.tick(server, 1);
        assertEquals(0.6F + 0.5F, steve.m_274421_(), 1e-6);
        assertEquals(400, steve.m_21124_(MobEffects.f_19611_).m_19557_(), 1);
        assertTrue(steve.m_21023_(MobEffects.f_19609_));
    }

    @Test
    void theStormLordRunsFasterInTheRain() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        grant(steve, "storm_lord");
        TestGame.tick(server, 20);
        assertEquals(0.1, steve.m_21133_(Attributes.f_22279_), 1e-6, "a new world starts clear");

        // The m_8606_ call is expected to start rain; 20 more ticks then give 0.1 × 1.3 = 0.13.
        server.m_129783_().m_8606_(0, 6000, true, false);
        TestGame.tick(server, 20);
        assertEquals(0.1 * 1.3, steve.m_21133_(Attributes.f_22279_), 1e-6);
    }
}
