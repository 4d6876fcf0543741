package com.example.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.team.TeamManager;

import java.io.File;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class TeamManagerTest {

    @Test
    void teamsSurviveSaveAndReload() {
        MinecraftServer server = TestGame.server();
        UUID leader = UUID.randomUUID();
        UUID member = UUID.randomUUID();
        TeamManager teams = TeamManager.get(server.m_129783_());
        assertNotNull(teams.createTeam("red", leader));
        assertNull(teams.createTeam("red", member), "a taken name is refused");
        assertTrue(teams.joinTeam("red", member));
        teams.leaveTeam(member);
        assertTrue(teams.joinTeam("red", member));
        server.m_195514_(true, true, true);

        MinecraftServer reloaded = new MinecraftServer(server.worldDir());
        TeamManager.Team red = TeamManager.get(reloaded.m_129783_()).getTeam("red");
        assertEquals(leader, red.getLeader());
        assertTrue(red.getMembers().contains(member));
        assertTrue(new File(server.worldDir(), "data/puyu_teams.dat").exists());
    }
}
