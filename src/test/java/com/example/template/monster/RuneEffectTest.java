/*
 * Checks what rune tablets worn in the player's rune panel do: ramming damage, changes to damage
 * dealt and taken, death after too long without a kill, a bonus for the mount, and effects renewed
 * every tick. The wear helper writes the panel straight into the player's persistent data in the
 * form the panel saves, so tablets are set up without opening a menu. Their effects then come from
 * server ticks or direct hits. Several tests advance the world clock first, because cooldowns and
 * kill stamps are compared with the world's game time.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RuneEffectTest {

    /** The player's rune panel as the panel saves it on close: tablets at those slots (slot, item, slot, item...). */
    private static void wear(ServerPlayer player, Object... slotsAndTablets) {
        // All ten slots start empty, and every slot, empty or not, is written out, so the saved
        // list always has ten entries.
        ItemStack[] slots = new ItemStack[10];
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
        // Arguments are read in pairs of Integer slot and Item. An odd count, a slot outside 0–9
        // or the wrong types throw at the index or at the cast.
        for (int i = 0; i < slotsAndTablets.length; i += 2) slots[(Integer) slotsAndTablets[i]] = new ItemStack((Item) slotsAndTablets[i + 1]);
        ListTag items = new ListTag();
        for (ItemStack stack : slots) items.add(stack.m_41739_(new CompoundTag()));
        CompoundTag panel = new CompoundTag();
        // This replaces any panel saved earlier as a whole, so each call describes the full set of
        // tablets.
        panel.m_128365_("Items", items);
        ((PlayerExtension) player).getPersistentData().m_128365_("RunePanel", panel);
    }

    @Test
    void agileSlotRamTabletHurtsAMobThePlayerTouches() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // The tablet goes in slot 2, the slot this test treats as the agile slot.
        wear(steve, 2, ModItems.YUBAN9.get());
        TestGame.tick(server, 100); // the ram's cooldown counts from the world's start
        // The pig spawns exactly at the player's position, so the two touch on the next tick.
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_(), steve.m_20186_(), steve.m_20189_());

        // A single tick is enough for the touch to land both hits. On a pig's 10 health, 5 % is
        // 0.5; adding the 1-point speed hit leaves 8.5.
        TestGame.tick(server, 1);
        // 5 % of its health, then the speed hit's 1 damage in full
        assertEquals(8.5F, pig.m_21223_(), 1e-4);
        // Both cooldown stamps equal the current game time, which shows that both hits landed on
        // this very tick.
        assertEquals(steve.m_9236_().m_46467_(), ((PlayerExtension) steve).getPersistentData().m_128454_("Yuban9LastHpDamage"));
        assertEquals(steve.m_9236_().m_46467_(), ((PlayerExtension) steve).getPersistentData().m_128454_("Yuban9LastVelDamage"), "the speed hit's cooldown starts");
    }

    @Test
    void sprintRamLandsItsSpeedHitAfterThePercentageHit() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        wear(steve, 2, ModItems.YUBAN9.get());
        TestGame.tick(server, 100);
        steve.m_6858_(true);
        // Close enough for the sprint ram, too far apart for a push
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_() + 0.9, steve.m_20186_(), steve.m_20189_());
        // Maximum and current health are both set to 400, so the percentage hit is 20, equal to
        // the speed hit's cap. If both land, 400 − 20 − 20 = 360.
        pig.m_21051_(Attributes.f_22276_).m_22100_(400.0);
        pig.m_21153_(400.0F);

        TestGame.tick(server, 1);
        // 5 % of its health is 20, as much as the capped speed hit: both land
        assertEquals(360.0F, pig.m_21223_(), 1e-4);
    }

    @Test
    void tabletsChangeDamageDealtAndTaken() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // Two tablets are worn together: YUBAN3 in slot 0 and YUBAN11 in slot 4.
        wear(steve, 0, ModItems.YUBAN3.get(), 4, ModItems.YUBAN11.get());
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_() + 1, steve.m_20186_(), steve.m_20189_());
        Zombie zombie = TestGame.spawn(steve.m_284548_(), EntityType.f_20501_, steve.m_20185_() + 1, steve.m_20186_(), steve.m_20189_());

        steve.m_5706_(pig);
        // The expected value assumes a fresh player with 20 food points and a 1-point bare hit.
        // The bonus is 20 × 0.02 = 40 %, so the hit deals 1.4 and leaves the pig at 8.6.
        assertEquals(10.0F - 1.0F * (1 + 20 * 0.02F), pig.m_21223_(), 1e-4, "the gluttony tablet adds 2 % per food point");

        assertFalse(steve.m_6469_(steve.m_269291_().m_269333_(zombie), 4.0F), "the ethereal tablet lets no blow through");
        assertEquals(20.0F, steve.m_21223_());
        // A 1-point hit from this other source lands in full, taking health from 20 to 19.
        assertTrue(steve.m_6469_(steve.m_269291_().m_269549_(), 1.0F), "but fire still burns");
        assertEquals(19.0F, steve.m_21223_());
    }

    @Test
    void etherealTabletDissipatesThePlayerAfterTooLongWithoutAKill() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        wear(steve, 4, ModItems.YUBAN11.get());
        TestGame.tick(server, 1); // a kill stamped at the world's tick 0 reads as no kill
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_() + 1, steve.m_20186_(), steve.m_20189_());
        // At 1 health the pig dies to one attack, and that kill stamps the tick from which the
        // timeout is counted.
        pig.m_21153_(1.0F);
        steve.m_5706_(pig);
        assertTrue(pig.m_21224_());

        // The player is checked 20 ticks before and 20 ticks after the configured timeout, so the
        // test doesn't depend on the exact tick on which the check runs.
        TestGame.tick(server, ModConfig.YUBAN11_DISSIPATE_TICKS - 20);
        assertFalse(steve.m_21224_());
        TestGame.tick(server, 40);
        assertTrue(steve.m_21224_(), "no kill for the whole timeout: the spirit dissipates");
    }

    @Test
    void mountTabletBonusLeavesTheMountWithItsRider() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        wear(steve, 2, ModItems.YUBAN4.get());
        Pig pig = TestGame.spawn(steve.m_284548_(), EntityType.PIG, steve.m_20185_(), steve.m_20186_(), steve.m_20189_());
        steve.m_20329_(pig);
        TestGame.tick(server, 1);
        // While ridden, speed is the base 0.25 × (1 + YUBAN4_MOUNT_SPEED), and maximum health goes
        // from the pig's 10 to 13.
        assertEquals(0.25 * (1 + ModConfig.YUBAN4_MOUNT_SPEED), pig.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(13.0F, pig.m_21233_(), 1e-4);

        steve.m_8127_();
        // One tick after dismounting, both values must be back at their base; a bonus left on the
        // pig would fail here.
        TestGame.tick(server, 1);
        assertEquals(0.25, pig.m_21133_(Attributes.f_22279_), 1e-6, "the former mount keeps no speed bonus");
        assertEquals(10.0F, pig.m_21233_(), 1e-4);
    }

    @Test
    void cloudTabletKeepsSpeedAndJumpBoostUpEachTick() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        wear(steve, 3, ModItems.YUBAN17.get());
        TestGame.tick(server, 1);
        assertTrue(steve.m_21023_(MobEffects.f_19596_) && steve.m_21023_(MobEffects.f_19603_));
        // All effects are cleared so that the next tick shows the tablet adding them again, not
        // effects left over from before.
        steve.m_21219_();
        TestGame.tick(server, 1);
        assertTrue(steve.m_21023_(MobEffects.f_19596_), "renewed");
    }
}
