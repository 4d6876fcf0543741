/*
 * Checks that talents outlast leaving, rejoining and dying, while a dungeon run does not. A health
 * talent raises maximum health to 24 on join; the player then enters a dungeon through
 * DungeonTest.enter, dies and is respawned, and the new player object keeps the talent but loses
 * the run's state.
 */
package com.example.template.dungeon;

import static com.example.template.dungeon.DungeonTest.data;
import static com.example.template.dungeon.DungeonTest.enter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;
import com.example.template.talent.TalentData;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class RespawnTest {

    @Test
    void joinAppliesTalentsAndRespawnResetsTheRunButKeepsThem() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        TalentData.unlockNode(steve, "health");
        // Steve leaves and joins again, so the talent has to be applied by the join itself on the
        // new player object.
        server.m_6846_().m_11286_(steve);
        steve = TestGame.join(server, "Steve");
        assertEquals(24.0F, steve.m_21233_(), "the health talent is applied on join");

        enter(server, steve);
        assertTrue(data(steve).m_128441_("ActiveDungeonAffixes"));
        steve.m_21219_();
        // 100 damage kills outright even at 24 maximum health.
        steve.m_6469_(steve.m_269291_().m_269264_(), 100.0F);
        assertTrue(steve.m_21224_());
        // Respawning returns a new player object, so every later check reads respawned rather than
        // steve.
        ServerPlayer respawned = server.m_6846_().m_11236_(steve, false);

        assertTrue(TalentData.isNodeUnlocked(respawned, "health"), "talents are kept on clone");
        assertEquals(24.0F, respawned.m_21233_());
        // Health is filled to the raised maximum, not just to the default 20.
        assertEquals(24.0F, respawned.m_21223_(), "healed up to the talent's health");
        assertEquals(Level.f_46428_, respawned.m_9236_().m_46472_());
        assertEquals(GameType.SURVIVAL, respawned.gameMode());
        assertFalse(data(respawned).m_128441_("ActiveDungeonAffixes"));
        assertFalse(data(respawned).m_128441_("DungeonHeartUsed"));
        // The Yuban11LastKill time is set to the respawned player's current level game time.
        assertEquals(respawned.m_9236_().m_46467_(), data(respawned).m_128454_("Yuban11LastKill"));
    }
}
