/*
 * Checks dungeon affixes: each test enters a dungeon with the named affixes through DungeonTest's
 * helpers and watches their effect on hits, deaths, per-tick effects and kill drops. The
 * chance-based affixes are triggered in a loop up to a cap that stops as soon as the effect shows,
 * so the test fails only if the cap passes first. data gives the stored tag that holds the heart
 * flag and the revival time.
 */
package com.example.template.dungeon;

import static com.example.template.dungeon.DungeonTest.data;
import static com.example.template.dungeon.DungeonTest.dungeonMob;
import static com.example.template.dungeon.DungeonTest.enter;
import static com.example.template.dungeon.DungeonTest.stone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class DungeonAffixTest {

    @Test
    void divineAddsThirtyPercentAgainstUndead() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        enter(server, steve, "DIVINE");
        Skeleton skeleton = dungeonMob(steve, EntityType.f_20524_, "COMMON");
        steve.m_5706_(skeleton);
        // A bare-hand hit does 1; DIVINE makes it 1.3 against the undead skeleton, leaving 20 -
        // 1.3 = 18.7.
        assertEquals(20.0F - 1.3F, skeleton.m_21223_(), 1e-4F);
        // 0.5 is below the 1.3 taken within the hurt cooldown, so health stays at 18.7.
        skeleton.m_6469_(steve.m_269291_().m_269075_(steve), 0.5F);
        assertEquals(20.0F - 1.3F, skeleton.m_21223_(), 1e-4F, "a smaller hit inside the hurt cooldown lands nothing");
        Pillager pillager = dungeonMob(steve, EntityType.f_20513_, "COMMON"); // not undead: the plain hit
        steve.m_5706_(pillager);
        // The pillager has 24 health and takes only the plain 1.
        assertEquals(24.0F - 1.0F, pillager.m_21223_(), 1e-4F);
    }

    @Test
    void painSometimesNauseatesAHurtPlayer() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        enter(server, steve, "PAIN");
        DamageSource hit = steve.m_269291_().m_269264_();
        // Hits of 0.5 repeat, up to 300, until nausea appears, so the assertion fails only if none
        // of them caused it.
        for (int i = 0; i < 300 && !steve.m_21023_(MobEffects.f_19604_); i++) steve.m_6469_(hit, 0.5F);
        assertTrue(steve.m_21023_(MobEffects.f_19604_));
    }

    @Test
    void heartSavesOnceAndResurrectionRevivesAfterDeath() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        enter(server, steve, "HEART", "RESURRECTION");
        // Effects are cleared so no resistance softens the 100-damage hit.
        steve.m_21219_();
        DamageSource hit = steve.m_269291_().m_269264_();
        // The lethal hit is cancelled: hurt returns false, health is left at 1, the heart flag is
        // set and resistance is given.
        assertFalse(steve.m_6469_(hit, 100.0F));
        assertEquals(1.0F, steve.m_21223_());
        assertTrue(data(steve).m_128471_("DungeonHeartUsed"));
        assertTrue(steve.m_21023_(MobEffects.f_19606_));

        steve.m_21219_();
        // With the heart used, this hit kills, and ResTime is set to the current game time plus
        // 60.
        steve.m_6469_(hit, 100.0F);
        assertTrue(steve.m_21224_(), "the heart saves only once");
        long revival = data(steve).m_128454_("ResTime");
        assertEquals(steve.m_9236_().m_46467_() + 60, revival);
        TestGame.tick(server, 60);
        // After 60 ticks the player is back at 10% of max health, e.g. 2 of 20, and ResTime has
        // been removed.
        assertEquals(steve.m_21233_() * 0.1F, steve.m_21223_(), 1e-4F);
        assertFalse(data(steve).m_128441_("ResTime"));
    }

    @Test
    void perTickAffixesWorkWhileInside() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        steve.m_36324_().m_38705_(10);
        // Alex enters by using a stone with CORRUPTED and GLUTTONY instead of the helper, so his
        // landing can be compared with Steve's.
        alex.m_21008_(InteractionHand.MAIN_HAND, stone("CORRUPTED", "GLUTTONY"));
        alex.f_8941_.useItem(InteractionHand.MAIN_HAND);
        enter(server, steve, "HEALING_FOUNTAIN", "HEAVY", "DARK_VISION", "FULL_MEAL");

        TestGame.tick(server, 10);
        // Steve's landing resistance has amplifier 255; corruption halves it once, 255 / 2 = 127
        // in integer division.
        assertEquals(127, alex.m_21124_(MobEffects.f_19606_).m_19564_(), "corruption halves the landing's resistance once");
        assertEquals(255, steve.m_21124_(MobEffects.f_19606_).m_19564_());

        TestGame.tick(server, 290);
        assertTrue(steve.m_21023_(MobEffects.f_19605_), "the healing fountain outlasts the landing's regeneration");
        assertTrue(steve.m_21023_(MobEffects.f_19597_));
        assertTrue(steve.m_21023_(MobEffects.f_19610_), "darkness falls every 30 seconds");
        // Food started at 10, so 12 shows the meal affix fed Steve within the 300 ticks.
        assertEquals(12, steve.m_36324_().m_38702_(), "a meal every 15 seconds");
        assertTrue(alex.m_36324_().m_38722_() < 5.0F, "gluttony drains the saturation");
    }

    @Test
    void killsInsideBreedVerminAndSomeLoseTheirDrops() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        enter(server, steve, "VERMIN", "VOID_DROPS");
        ServerLevel dungeon = steve.m_284548_();
        int withDrops = 0, withoutDrops = 0;
        // Kills repeat, up to 100, until one kill dropped stones, one dropped nothing and a
        // silverfish is near Steve, since VERMIN and VOID_DROPS act by chance.
        for (int i = 0; i < 100 && (withDrops == 0 || withoutDrops == 0 || silverfish(steve).isEmpty()); i++) {
            Zombie zombie = dungeonMob(steve, EntityType.f_20501_, "EPIC");
            // 1000 damage from Steve kills the mob at once as a player kill, which the stone drop
            // needs.
            zombie.m_6469_(steve.m_269291_().m_269075_(steve), 1000.0F);
            List<ItemEntity> drops = dungeon.m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(2.0));
            // An epic mob killed by a player always leaves upgrade stones, unless the void takes them.
            if (drops.stream().anyMatch(d -> d.m_32055_().m_150930_(ModItems.WEAPON_UPGRADE_STONE.get()))) withDrops++;
            if (drops.isEmpty()) withoutDrops++;
            // Drops are removed so the next kill's search, 2 blocks around that mob, counts only
            // its own items.
            drops.forEach(ItemEntity::m_146870_);
        }
        assertTrue(withDrops > 0 && withoutDrops > 0, withDrops + " kills with drops, " + withoutDrops + " without");
        assertFalse(silverfish(steve).isEmpty());
    }

    private static List<Silverfish> silverfish(ServerPlayer near) {
        // Silverfish within 8 blocks of the player's bounding box count as the vermin the kills
        // bred.
        return near.m_9236_().m_45976_(Silverfish.class, near.m_20191_().m_82400_(8.0));
    }
}
