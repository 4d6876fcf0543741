/*
 * Drives a dungeon run from end to end on a test server. A dungeon stone built by stone() is used
 * from the main hand, and after a 300-tick delay the player is moved to the dungeon level, with
 * the stone's affixes copied into persistent data. The helpers enter and data are also imported by
 * RespawnTest. The tests cover refining a stone and entering with it, a team led in together, each
 * member leaving by a double L tap or a sneaking use, the timed return, which mobs the dungeon
 * level accepts and when it is cleared, and creative shift-scrolling of the stone's level.
 */
package com.example.template.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.config.ModConfig;
import com.example.template.extension.PlayerExtension;
import com.example.template.team.TeamManager;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DungeonTest {

    /** An identified dungeon stone (structure "111", Lv.3) carrying those affixes. */
    static ItemStack stone(String... affixes) {
        ItemStack stone = new ItemStack(ModItems.DUNGEON_STONE.get());
        CompoundTag tag = stone.m_41784_();
        // The structure id and the fixed flag make the stone count as identified; the first test
        // shows that a bare stone without them is refused.
        tag.m_128359_("DungeonType", "111");
        tag.m_128379_("DungeonTypeFixed", true);
        tag.m_128405_("DungeonLevel", 3);
        ListTag list = new ListTag();
        for (String affix : affixes) list.add(StringTag.m_129297_(affix));
        // The affix list is written only when affixes are given, so stone() with no arguments has
        // no DungeonAffixes key at all rather than an empty list.
        if (affixes.length > 0) tag.m_128365_("DungeonAffixes", list);
        return stone;
    }

    /** The player uses such a stone and is taken into the dungeon after the 300-tick delay. */
    static void enter(MinecraftServer server, ServerPlayer player, String... affixes) {
        player.m_21008_(InteractionHand.MAIN_HAND, stone(affixes));
        player.f_8941_.useItem(InteractionHand.MAIN_HAND);
        // 300 ticks is the whole entry delay, so the assertion below fails at once if the player
        // has not arrived by then.
        TestGame.tick(server, 300);
        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, player.m_9236_().m_46472_());
    }

    /**
     * Run state such as ActiveDungeonAffixes and DungeonEntryTime is kept in this persistent data,
     * read through PlayerExtension.
     */
    static CompoundTag data(ServerPlayer player) {
        return ((PlayerExtension) player).getPersistentData();
    }

    /** A mob tagged as the dungeon's own (rarity given, so it gets no random gear), one block east of the player. */
    static <T extends Mob> T dungeonMob(ServerPlayer near, EntityType<T> type, String rarity) {
        T mob = type.m_20615_(near.m_9236_());
        // The DungeonMob tag is what lets the dungeon level accept the mob; the stray-mob test
        // shows that untagged zombies are refused there.
        mob.m_20049_("TemplateMod_DungeonMob");
        mob.m_20049_("TemplateMod_Rarity:" + rarity);
        mob.m_6034_(near.m_20185_() + 1, near.m_20186_(), near.m_20189_());
        // Spawning must succeed, or the caller would get back a mob that is not in the world.
        assertTrue(near.m_9236_().m_7967_(mob));
        return mob;
    }

    @Test
    void refinedStoneTakesThePlayerIntoTheDungeonWithItsAffixes() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ItemStack unidentified = new ItemStack(ModItems.DUNGEON_STONE.get());
        steve.m_21008_(InteractionHand.MAIN_HAND, unidentified);
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        // The stack still holds one stone, so nothing was consumed and no run was scheduled.
        assertEquals(1, unidentified.m_41613_(), "an unidentified stone is refused");

        ItemStack dungeonStone = stone();
        steve.m_21008_(InteractionHand.MAIN_HAND, dungeonStone);
        // With a refining stone in the off hand, using the dungeon stone refines it instead of
        // starting a run.
        steve.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.REFINING_STONE.get()));
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        ListTag affixes = dungeonStone.m_41783_().m_128437_("DungeonAffixes", 8);
        // Refining writes three affixes onto a stone that had none.
        assertEquals(3, affixes.size());
        assertTrue(steve.m_21206_().m_41619_(), "the refining stone is used up");

        // The second use has no refining stone beside it, so it consumes the dungeon stone and
        // starts the 300-tick delay.
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        assertTrue(dungeonStone.m_41619_(), "the dungeon stone is used up");
        // After 299 ticks the player is still in the overworld; the move happens exactly on tick
        // 300.
        TestGame.tick(server, 299);
        assertEquals(Level.f_46428_, steve.m_9236_().m_46472_());
        TestGame.tick(server, 1);
        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, steve.m_9236_().m_46472_());
        // The affixes refined onto the stone become the run's active affixes.
        assertEquals(affixes, data(steve).m_128437_("ActiveDungeonAffixes", 8));
        // The entry time equals the 300 ticks run so far in this test.
        assertEquals(300L, data(steve).m_128454_("DungeonEntryTime"));
        // Inside the dungeon the player is switched to adventure mode and holds three ender
        // pearls.
        assertEquals(GameType.ADVENTURE, steve.gameMode());
        assertTrue(ItemStack.m_41728_(new ItemStack(Items.f_42584_, 3), steve.m_21205_()), "three ender pearls");
        // No structure template ships, so the player lands on the platform the mod builds.
        assertSame(Blocks.f_50222_, steve.m_9236_().m_8055_(steve.m_20183_().m_7495_()).m_60734_());
    }

    @Test
    void leaderTakesTheAcceptedTeamInAndEachLeavesByDoubleLOrSneakUse() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        TestGame.tick(server, 1);
        // Steve creates team red, Alex joins it, Steve calls a battle and Alex accepts; after this
        // Alex follows the leader in.
        TestGame.command(server, steve, "/puyu team create red");
        TestGame.command(server, alex, "/puyu team join red");
        TestGame.command(server, steve, "/puyu team battle");
        TestGame.command(server, alex, "/puyu team battle accept");
        TeamManager.Team red = TeamManager.get(server.m_129783_()).getTeam("red");

        alex.m_21008_(InteractionHand.MAIN_HAND, stone());
        alex.f_8941_.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, alex.m_21205_().m_41613_(), "an accepted member cannot start a run of his own");
        steve.m_21008_(InteractionHand.MAIN_HAND, stone());
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        TestGame.tick(server, 300);
        // Alex entered without using a stone of his own, carried in by the leader's run.
        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, alex.m_9236_().m_46472_());
        // Both players land on the same block.
        assertEquals(steve.m_20183_(), alex.m_20183_(), "the team shares one landing spot");

        // Alex plays on this client: a single tap of L (press and release) only asks for a second one.
        Minecraft.m_91087_().keyPress(76);
        Minecraft.m_91087_().keyRelease(76);
        // After one tap Alex is still inside; the second tap of the pair sends him to the
        // overworld and clears his affixes.
        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, alex.m_9236_().m_46472_());
        Minecraft.m_91087_().keyPress(76);
        Minecraft.m_91087_().keyRelease(76);
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
        assertFalse(data(alex).m_128441_("ActiveDungeonAffixes"));
        assertTrue(red.isBattleStarted(), "the leader is still inside");

        ItemStack held = stone();
        steve.m_21008_(InteractionHand.MAIN_HAND, held);
        // Sneaking makes the use of a dungeon stone inside the dungeon leave the run rather than
        // start another.
        steve.m_20260_(true);
        steve.f_8941_.useItem(InteractionHand.MAIN_HAND);
        assertEquals(Level.f_46428_, steve.m_9236_().m_46472_());
        assertEquals(1, held.m_41613_(), "leaving keeps the stone");
        assertFalse(red.isBattleStarted(), "the battle ends with the last member out");
    }

    @Test
    void dungeonTimerSendsThePlayerBackAfterItsTime() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        // Alex uses an ENDURANCE stone just before enter() runs Steve's, so both runs start on the
        // same tick and their timers can be compared.
        alex.m_21008_(InteractionHand.MAIN_HAND, stone("ENDURANCE"));
        alex.f_8941_.useItem(InteractionHand.MAIN_HAND);
        enter(server, steve);

        // 45 minutes at 20 ticks a second is 54000 ticks; one tick short of that, Steve is still
        // inside.
        TestGame.tick(server, 45 * 60 * 20 - 1);
        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, steve.m_9236_().m_46472_());
        TestGame.tick(server, 1);
        assertEquals(Level.f_46428_, steve.m_9236_().m_46472_());
        // Returning restores survival mode and removes the entry time.
        assertEquals(GameType.SURVIVAL, steve.gameMode());
        assertFalse(data(steve).m_128441_("DungeonEntryTime"));

        assertEquals(CommonClass.DUNGEON_LEVEL_KEY, alex.m_9236_().m_46472_(), "ENDURANCE adds 15 minutes");
        // 15 more minutes, 18000 ticks, end Alex's 60-minute run.
        TestGame.tick(server, 15 * 60 * 20);
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_());
    }

    @Test
    void dungeonRefusesStrayMobsAndIsClearedOnceEmpty() {
        MinecraftServer server = TestGame.server();
        ServerLevel dungeon = server.m_129880_(CommonClass.DUNGEON_LEVEL_KEY);
        // A plain zombie spawned into the dungeon cannot be looked up by id afterwards, so the
        // level refused it.
        Zombie stray = TestGame.spawn(dungeon, EntityType.f_20501_, 0, 80, 0);
        assertNull(dungeon.m_6815_(stray.m_19879_()));
        // The same spawn in the overworld is kept, so the refusal applies only to the dungeon.
        Zombie overworldZombie = TestGame.spawn(server.m_129783_(), EntityType.f_20501_, 0, 80, 0);
        assertSame(overworldZombie, server.m_129783_().m_6815_(overworldZombie.m_19879_()));
        // A wither is accepted in the dungeon without the DungeonMob tag.
        WitherBoss wither = TestGame.spawn(dungeon, EntityType.WITHER, 0, 80, 0);
        assertSame(wither, dungeon.m_6815_(wither.m_19879_()));
        Zombie dungeonZombie = EntityType.f_20501_.m_20615_(dungeon);
        // Tagged as the dungeon's own, this zombie is accepted.
        dungeonZombie.m_20049_("TemplateMod_DungeonMob");
        assertTrue(dungeon.m_7967_(dungeonZombie));

        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_8999_(dungeon, 0, 80, 0, 0, 0);
        // The tagged zombie survives 200 ticks while Steve is inside.
        TestGame.tick(server, 200);
        assertFalse(dungeonZombie.m_213877_(), "a dungeon with a player in it is kept");
        steve.m_8999_(server.m_129783_(), 0, 80, 0, 0, 0);
        // Once the dungeon has been empty for 200 ticks, its mobs are removed, the wither
        // included, while the overworld zombie stays.
        TestGame.tick(server, 200);
        assertTrue(dungeonZombie.m_213877_());
        assertTrue(wither.m_213877_());
        assertFalse(overworldZombie.m_213877_());
    }

    @Test
    void creativeShiftScrollMovesTheStoneLevelWithinItsBounds() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ItemStack held = stone();
        // Starting one below DUNGEON_MAX_TIER lets the test reach the upper bound in one step and
        // then push past it.
        held.m_41783_().m_128405_("DungeonLevel", ModConfig.DUNGEON_MAX_TIER - 1);
        steve.m_21008_(InteractionHand.MAIN_HAND, held);
        Minecraft client = Minecraft.m_91087_();
        // The shift key is held for the whole try block and released in finally, so a failing
        // assertion does not leave it held.
        client.m_91268_().press(340);
        try {
            // One tick lets the client see the stack in hand before it scrolls.
            TestGame.tick(server, 1);
            client.mouseScroll(-1);
            assertEquals(ModConfig.DUNGEON_MAX_TIER - 1, held.m_41783_().m_128451_("DungeonLevel"), "only in creative");

            steve.m_143403_(GameType.CREATIVE);
            // Scrolling down raises the level: MAX-1 becomes MAX on the first scroll, and the
            // second scroll is held at MAX.
            client.mouseScroll(-1);
            client.mouseScroll(-1);
            assertEquals(ModConfig.DUNGEON_MAX_TIER, held.m_41783_().m_128451_("DungeonLevel"));
            // DUNGEON_MAX_TIER scrolls up each lower the level by one: MAX-1 of them reach 1, and
            // the last is held at 1.
            for (int i = 0; i < ModConfig.DUNGEON_MAX_TIER; i++) client.mouseScroll(1);
            assertEquals(1, held.m_41783_().m_128451_("DungeonLevel"));
        } finally {
            client.m_91268_().release(340);
        }
        // With shift released, the same scroll leaves the level at 1.
        client.mouseScroll(-1);
        assertEquals(1, held.m_41783_().m_128451_("DungeonLevel"), "only with shift held");
    }
}
