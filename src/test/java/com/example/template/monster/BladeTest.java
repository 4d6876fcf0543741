/*
 * Checks the two mod blades on a test server: a skill fired from the client with the frost blade,
 * one used through the server with the inferno blade, and the effects each leaves on a hit. Each
 * test joins a player, puts a blade in the main hand and ticks once. It then spawns pigs at set
 * distances and reads effects, fire ticks, health and the item cooldown.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModEffects;
import com.example.template.ModItems;
import com.example.template.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BladeTest {

    @Test
    void frostBladeSkillFreezesAndHurtsWhatIsNearThenCoolsDown() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HANSHAUNG_BAIYE.get()));
        TestGame.tick(server, 1); // the client sees the hand
        // Pigs at 4 and 9 blocks: the first must be caught by the skill and the second not.
        Pig near = TestGame.spawn(level, EntityType.PIG, steve.m_20185_() + 4, steve.m_20186_(), steve.m_20189_());
        Pig far = TestGame.spawn(level, EntityType.PIG, steve.m_20185_() + 9, steve.m_20186_(), steve.m_20189_());

        // This client call fires the frost skill; its results on the server are checked right
        // after it.
        Minecraft.m_91087_().m_91277_();
        assertEquals(120, near.m_21124_(ModEffects.FREEZE.get()).m_19557_());
        // A pig starts at 10 health, so 4.0 means the skill dealt 6.
        assertEquals(4.0F, near.m_21223_(), 1e-4);
        assertFalse(far.m_21023_(ModEffects.FREEZE.get()));
        assertEquals(10.0F, far.m_21223_());
        assertTrue(steve.m_36335_().m_41519_(ModItems.HANSHAUNG_BAIYE.get()));

        // Twenty ticks later the cooldown is still running; the freeze is cleared first so that a
        // new one would show.
        TestGame.tick(server, 20);
        near.m_21195_(ModEffects.FREEZE.get());
        Minecraft.m_91087_().m_91277_();
        assertFalse(near.m_21023_(ModEffects.FREEZE.get()), "nothing while cooling down");
    }

    @Test
    void infernoBladeSkillSetsAblazeHurtsAndHealsTheUser() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MINGYAN_FENXIN.get()));
        TestGame.tick(server, 1); // the client sees the hand
        steve.m_21153_(10.0F);
        Pig[] pigs = new Pig[2];
        for (int i = 0; i < 2; i++) pigs[i] = TestGame.spawn(level, EntityType.PIG, steve.m_20185_() + 2 + i, steve.m_20186_(), steve.m_20189_());

        // The skill is used through the server's game mode, not from the client.
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        for (Pig pig : pigs) {
            assertEquals(100, pig.m_20094_());
            // 10 - 8 = 2 for each pig, and both get 100 fire ticks.
            assertEquals(2.0F, pig.m_21223_(), 1e-4);
        }
        // 10 + 1 for each of the two pigs gives 12.
        assertEquals(12.0F, steve.m_21223_(), 1e-4, "one point per target");
        assertTrue(steve.m_36335_().m_41519_(ModItems.MINGYAN_FENXIN.get()));
    }

    @Test
    void bladeHitsLeaveTheirEffects() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MINGYAN_FENXIN.get()));
        TestGame.tick(server, 1); // the client sees the hand
        Pig pig = TestGame.spawn(level, EntityType.PIG, steve.m_20185_() + 1, steve.m_20186_(), steve.m_20189_());
        steve.m_5706_(pig);
        // An inferno blade hit gives INFERNO for 80 ticks and at least as many fire ticks.
        assertEquals(80, pig.m_21124_(ModEffects.INFERNO.get()).m_19557_());
        assertTrue(pig.m_20094_() >= 80);

        // a quarter of frost blade hits freeze: within 100 hits one does
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HANSHAUNG_BAIYE.get()));
        TestGame.tick(server, 1); // the client sees the hand
        Pig target = null;
        // At one in four, 100 hits that all miss has a chance of 0.75^100, about 3e-13; each pig
        // is removed after its hit so the next one spawns alone.
        for (int i = 0; i < 100 && target == null; i++) {
            Pig p = TestGame.spawn(level, EntityType.PIG, steve.m_20185_() + 1, steve.m_20186_(), steve.m_20189_());
            steve.m_5706_(p);
            if (p.m_21023_(ModEffects.FREEZE.get())) target = p;
            p.m_146870_();
        }
        // A freezing hit gives 240 ticks, twice the skill's 120.
        assertEquals(240, target.m_21124_(ModEffects.FREEZE.get()).m_19557_());
    }
}
