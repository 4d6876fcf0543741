/*
 * Drives active talent skills through client input and checks the results on the server player:
 * sneaking use casts, a sneaking attack-start stance with a cooldown, a dash, a summon limit, and
 * fireballs chosen by whether key 341 is held. Nodes are granted with TalentPassiveTest.grant and
 * chat is read with TalentTreeTest.last. Messages are compared as exact strings.
 */
package com.example.template.talent;

import static com.example.template.talent.TalentPassiveTest.grant;
import static com.example.template.talent.TalentTreeTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TalentSkillTest {

    private static long fireballs(ServerPlayer player, String tag) {
        // Counts every LargeFireball in the player's level carrying the tag, so a ball still in
        // flight from an earlier cast stays in the count.
        return player.m_284548_().allEntities().stream().filter(e -> e instanceof LargeFireball && e.m_19880_().contains(tag)).count();
    }

    @Test
    void sneakRightClickCastsTheTalentsSkills() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        TestGame.tick(server, 1); // the client sees the hand
        grant(steve, "ghost_sniper");
        Minecraft client = Minecraft.m_91087_();

        // The same m_91277_ call is made twice, before and after m_20260_(true), and only the
        // second is expected to add f_19609_, lasting 200 ticks.
        client.m_91277_();
        assertFalse(steve.m_21023_(MobEffects.f_19609_), "only a sneaking click casts");
        steve.m_20260_(true);
        client.m_91277_();
        assertEquals(200, steve.m_21124_(MobEffects.f_19609_).m_19557_());
        assertEquals("\u00a77\u00a7l\u5e7d\u7075\u6f5c\u884c...", last(steve));
    }

    @Test
    void sneakLeftClickRaisesTheValkyrieStanceOncePerCooldown() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        grant(steve, "valkyrie");
        steve.m_20260_(true);
        // 600 ticks are the 30 s cooldown named in the last assertion, so game time is a full
        // cooldown past zero before the first try.
        TestGame.tick(server, 600);
        Minecraft client = Minecraft.m_91087_();

        client.f_91072_.startDestroyBlock(new BlockPos(0, 63, 0));
        assertEquals(4, steve.m_21124_(MobEffects.f_19606_).m_19564_());
        // The cast stores the current game time under ValkyrieInvulTime; a second try in the same
        // tick is expected to be refused.
        assertEquals(steve.m_9236_().m_46467_(), steve.getPersistentData().m_128454_("ValkyrieInvulTime"));
        // Removing the effect lets the last assertion see whether the second try adds it back.
        steve.m_21195_(MobEffects.f_19606_);
        client.f_91072_.startDestroyBlock(new BlockPos(0, 63, 0));
        assertFalse(steve.m_21023_(MobEffects.f_19606_), "the stance waits out its 30 s cooldown");
    }

    @Test
    void theValkyriesSneakRightClickDashCarriesThePlayerAlongItsLook() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        TestGame.tick(server, 1); // the client sees the hand
        grant(steve, "valkyrie");
        steve.m_20260_(true);
        // Only z is expected to change, by more than 1.5 over 40 ticks, so the look must point
        // along +z.
        double x = steve.m_20185_(), z = steve.m_20189_();

        Minecraft.m_91087_().m_91277_();
        TestGame.tick(server, 40);
        assertEquals(x, steve.m_20185_());
        assertTrue(steve.m_20189_() - z > 1.5, "further south than the dash's first tick: " + (steve.m_20189_() - z));
    }

    @Test
    void sneakRightClickRaisesTheLegionUpToTheSummonLimit() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        TestGame.tick(server, 1); // the client sees the hand
        grant(steve, "legion_god");
        steve.m_20260_(true);

        Minecraft.m_91087_().m_91277_();
        // One cast is expected to raise six skeletons whose OwnerUUID string equals the player's
        // m_20149_(); a second cast then sends the message compared below.
        assertEquals(6, steve.m_284548_().allEntities().stream().filter(e -> e instanceof Skeleton
                && e.getPersistentData().m_128461_("OwnerUUID").equals(steve.m_20149_())).count());
        Minecraft.m_91087_().m_91277_();
        assertEquals("\u00a7c\u519b\u56e2\u5df2\u6ee1\u5458\uff01", last(steve));
    }

    @Test
    void ctrlRightClickThrowsTheArcaneFireballOncePerMinute() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
        // 1200 ticks, the 60 s cooldown, pass before the first cast, as the 600 do in the stance
        // test.
        TestGame.tick(server, 1200);
        // The pig sits 4 blocks along +z at eye height minus 0.5, the direction the dash test
        // shows the look pointing.
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_(), steve.m_20188_() - 0.5, steve.m_20189_() + 4);
        pig.m_20242_(true); // it stays at eye height, in the fireball's way
        Minecraft client = Minecraft.m_91087_();
        // Key 341 is released in finally, so a failed assertion does not leave it held for the
        // rest of this test.
        client.keyPress(341);
        try {
            client.m_91277_();
            assertEquals(0, fireballs(steve, "ArcaneFireball"), "without the talent Ctrl changes nothing");

            grant(steve, "arcane_god");
            client.m_91277_();
            assertEquals(1, fireballs(steve, "ArcaneFireball"));
            client.m_91277_();
            // A second cast inside the cooldown leaves the count at 1.
            assertEquals(1, fireballs(steve, "ArcaneFireball"));
            assertEquals("\u00a7c\u70c8\u7130\u7206\u53d1\u51b7\u5374\u4e2d\uff1a60\u79d2", last(steve));
        } finally {
            client.keyRelease(341);
        }
        // Ticks until the pig's health leaves 10, giving up after 100 ticks, so the wait does not
        // depend on a fixed flight time.
        for (int i = 0; i < 100 && pig.m_21223_() == 10.0F; i++) TestGame.tick(server, 1);
        // 10 × 0.7 = 7 health left.
        assertEquals(10.0F * 0.7F, pig.m_21223_(), 1e-5, "the fireball takes 30 % of its target's health");
        assertTrue(pig.m_6060_());
        steve.m_20260_(true);
        client.m_91277_();
        assertEquals(1, fireballs(steve, "ArcaneIceball"), "a sneaking click without Ctrl throws the ice ball");
        // Key 341 is already up here, and the ice ball is expected to set ArcaneGodIceCD in the
        // player's persistent data.
        assertTrue(steve.getPersistentData().m_128441_("ArcaneGodIceCD"));
    }
}
