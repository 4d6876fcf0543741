package com.example.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.team.TeamManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void modBootsThroughItsEntryClassAndAnswersCommands() {
        MinecraftServer server = TestGame.server();
        assertTrue(ModList.get().getModContainerById("puyu").orElseThrow().getMod() instanceof com.example.template.forge.PuyuForge);
        ServerPlayer steve = TestGame.join(server, "Steve");

        assertEquals(1, TestGame.command(server, steve, "/puyu team create red"));
        assertNotNull(TeamManager.get(steve.m_284548_()).getTeam("red"));
        assertEquals("\u00a7a\u6210\u529f\u521b\u5efa\u961f\u4f0d: red", steve.messages().get(steve.messages().size() - 1).getString());

        assertEquals(0, server.m_129892_().m_230957_(server.m_129893_(), "/puyu team create blue"));
        assertEquals("A player is required to run this command here", server.consoleMessages().get(server.consoleMessages().size() - 1).getString());
    }
}
