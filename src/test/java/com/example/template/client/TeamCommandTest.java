/*
 * Runs the team commands as players typing them and checks the result codes (1 for success, 0 for
 * refusal), each player's newest chat line and the TeamManager state. The first test walks a whole
 * team through create, invite, accept, join, kick, battle, list, leader transfer and leave, and
 * checks what a new server reads back from the saved world. The second tries forbidden cases one
 * by one and finally checks that the leader did not change. last returns the newest message a
 * server player received.
 */
package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;
import com.example.template.team.TeamManager;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class TeamCommandTest {

    @Test
    void playersRunATeamThroughItsCommands() {
        MinecraftServer server = TestGame.server();
        TestGame.tick(server, 1);
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        ServerPlayer bob = TestGame.join(server, "Bob");

        assertEquals(1, TestGame.command(server, steve, "/puyu team create red"));
        assertEquals(1, TestGame.command(server, steve, "/puyu team invite Alex"));
        // Alex's newest message is the hint that names the exact accept command for team red.
        assertEquals("\u00a77\u4f7f\u7528 /puyu team accept red \u52a0\u5165\u3002", last(alex));
        assertEquals(1, TestGame.command(server, alex, "/puyu team accept red"));
        // Bob joins red without an invitation, and the command still succeeds.
        assertEquals(1, TestGame.command(server, bob, "/puyu team join red"));
        assertEquals(1, TestGame.command(server, steve, "/puyu team kick Bob"));
        assertEquals("\u00a7c\u4f60\u5df2\u88ab\u79fb\u51fa\u961f\u4f0d\u3002", last(bob));
        // The client plays the last player to join, Bob, so its chat ends with the kick notice and
        // holds none of Alex's messages.
        List<String> chat = Minecraft.m_91087_().f_91074_.messages().stream().map(Component::getString).toList();
        assertEquals(List.of("\u00a7c\u4f60\u5df2\u88ab\u79fb\u51fa\u961f\u4f0d\u3002"), chat.subList(chat.size() - 1, chat.size()));
        assertFalse(chat.contains(alex.messages().get(0).getString()), "the client plays Bob, not Alex: " + chat);

        assertEquals(1, TestGame.command(server, steve, "/puyu team battle"));
        assertEquals(1, TestGame.command(server, alex, "/puyu team battle accept"));
        TeamManager.Team red = TeamManager.get(steve.m_284548_()).getTeam("red");
        // After the leader starts a battle and Alex accepts it, every member has accepted, so the
        // two sets are equal.
        assertEquals(red.getMembers(), red.getAcceptedMembers());
        assertEquals(1, TestGame.command(server, steve, "/puyu team list red"));
        List<String> shown = steve.messages().stream().map(Component::getString).toList();
        assertTrue(shown.containsAll(List.of("\u00a7e[\u961f\u957f] Steve", "\u00a77[\u6210\u5458] Alex")));

        // Saved first, so only the leader's transfer can mark the data for the next save.
        server.m_195514_(true, true, true);
        // The new server below is built on the same world directory, so its team comes from what
        // this save wrote to disk.
        assertEquals(1, TestGame.command(server, steve, "/puyu team leader Alex"));
        server.m_195514_(true, true, true);
        TeamManager.Team saved = TeamManager.get(new MinecraftServer(server.worldDir()).m_129783_()).getTeam("red");
        assertEquals(alex.m_20148_(), saved.getLeader());
        // Bob was kicked earlier, so only Steve and Alex are among the saved members.
        assertEquals(Set.of(steve.m_20148_(), alex.m_20148_()), saved.getMembers(), "the kicked player left");

        assertEquals(1, TestGame.command(server, steve, "/puyu team leave"));
        // red is the team object taken before the saves; leaving changes it in this server's
        // memory.
        assertFalse(red.getMembers().contains(steve.m_20148_()));
    }

    @Test
    void teamCommandsRefuseWhatTheRulesForbid() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerPlayer alex = TestGame.join(server, "Alex");
        TestGame.command(server, steve, "/puyu team create red");

        // Team names are unique, so a second red is refused.
        assertEquals(0, TestGame.command(server, alex, "/puyu team create red"), "a taken name is refused");
        // Accepting with no invitation from that team fails and tells the player why.
        assertEquals(0, TestGame.command(server, alex, "/puyu team accept red"));
        assertEquals("\u00a7c\u4f60\u6ca1\u6709\u6765\u81ea\u8be5\u961f\u4f0d\u7684\u9080\u8bf7\u3002", last(alex));
        // Nobody never joined, so there is no one to invite.
        assertEquals(0, TestGame.command(server, steve, "/puyu team invite Nobody"));
        // Battle accept needs team membership, and Alex is not in a team yet.
        assertEquals(0, TestGame.command(server, alex, "/puyu team battle accept"));
        assertEquals("\u00a7c\u4f60\u4e0d\u5728\u4efb\u4f55\u961f\u4f0d\u4e2d\u3002", last(alex));

        TestGame.command(server, alex, "/puyu team join red");
        // Now a plain member, Alex is refused kick, leader transfer and starting a battle, which
        // only the leader may run.
        assertEquals(0, TestGame.command(server, alex, "/puyu team kick Steve"));
        assertEquals("\u00a7c\u53ea\u6709\u961f\u957f\u53ef\u4ee5\u8e22\u51fa\u6210\u5458\u3002", last(alex));
        assertEquals(0, TestGame.command(server, alex, "/puyu team leader Alex"));
        assertEquals(0, TestGame.command(server, alex, "/puyu team battle"));
        // With no battle started, accept is refused with a different message than when Alex was
        // outside any team.
        assertEquals(0, TestGame.command(server, alex, "/puyu team battle accept"));
        assertEquals("\u00a7c\u6218\u6597\u9080\u8bf7\u5df2\u8fc7\u671f\u6216\u5c1a\u672a\u53d1\u8d77\u3002", last(alex));
        // A team member cannot create a second team, so blue never exists and listing it fails.
        assertEquals(0, TestGame.command(server, alex, "/puyu team create blue"));
        assertEquals(0, TestGame.command(server, steve, "/puyu team list blue"));
        assertEquals(steve.m_20148_(), TeamManager.get(steve.m_284548_()).getTeam("red").getLeader());
    }

    private static String last(ServerPlayer player) {
        List<Component> messages = player.messages();
        return messages.get(messages.size() - 1).getString();
    }
}
