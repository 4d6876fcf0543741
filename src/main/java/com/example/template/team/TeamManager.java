/*
 * Keeps server-wide team membership as saved world data. Team holds one team's leader, member set
 * and battle-invite state. The outer class indexes teams by name and keeps a reverse map from
 * player to team name, which createTeam, joinTeam, leaveTeam and load keep in step with the member
 * sets. The mutating team methods call m_77762_, and m_7176_ writes the team list. Pending
 * invites, invite times and accepted sets live only in memory, and callers reach the shared
 * instance through get.
 */
package com.example.template.team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class TeamManager extends SavedData {
    private static final String DATA_NAME = "puyu_teams";
    
    // 队伍数据结构
    public static class Team {
        private final String name;
        private UUID leader;
        private final Set<UUID> members = new HashSet<>();
        private long battleInviteTime = 0;  // 战斗邀请时间
        private final Set<UUID> acceptedMembers = new HashSet<>(); // 接受开启战斗的成员
        private boolean battleStarted = false;  // 战斗是否已开始
        
        /**
         * The leader is put into the member set at construction.
         */
        public Team(String name, UUID leader) {
            this.name = name;
            this.leader = leader;
            this.members.add(leader);
        }
        
        public String getName() {
            return name;
        }
        
        public UUID getLeader() {
            return leader;
        }
        
        /**
         * Does not add newLeader to the member set. leaveTeam only passes a member that is still
         * present.
         */
        public void setLeader(UUID newLeader) {
            this.leader = newLeader;
        }
        
        /**
         * Returns the live set. Changes made through it are not reflected in TeamManager's
         * player-to-team map.
         */
        public Set<UUID> getMembers() {
            return members;
        }
        
        public void addMember(UUID player) {
            members.add(player);
        }
        
        /**
         * Also drops any battle acceptance the player gave.
         */
        public void removeMember(UUID player) {
            members.remove(player);
            acceptedMembers.remove(player);  // 同时移除接受状态
        }
        
        /**
         * Restarts acceptance with the leader as the only accepted member and clears
         * battleStarted, so acceptances from an earlier round do not carry over.
         */
        public void startBattleInvite(long gameTime) {
            this.battleInviteTime = gameTime;
            this.acceptedMembers.clear();
            this.acceptedMembers.add(leader);  // 队长默认接受
            this.battleStarted = false;
        }
        
        /**
         * An invite time of zero means no invite. For example, an invite at tick 1000 stays valid
         * through tick 2200 (a difference of 1200) and lapses at 2201.
         */
        public boolean isInviteValid(long currentTime) {
            return battleInviteTime > 0 && (currentTime - battleInviteTime) <= 1200;  // 1200 ticks = 1 minute
        }
        
        public void acceptBattle(UUID player) {
            acceptedMembers.add(player);
        }
        
        public Set<UUID> getAcceptedMembers() {
            return acceptedMembers;
        }
        
        public boolean isBattleStarted() {
            return battleStarted;
        }
        
        public void setBattleStarted(boolean started) {
            this.battleStarted = started;
        }
        
        /**
         * Returns the team to the no-invite state, which isInviteValid reports as invalid.
         */
        public void resetBattle() {
            this.battleInviteTime = 0;
            this.acceptedMembers.clear();
            this.battleStarted = false;
        }
        
        /**
         * Members are written as a list of UUID strings. battleInviteTime and acceptedMembers are
         * not written, so after a reload they start at 0 and empty.
         */
        public CompoundTag toNbt() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128359_("Name", name);
            nbt.m_128362_("Leader", leader);
            
            ListTag membersList = new ListTag();
            for (UUID member : members) {
                membersList.add(StringTag.m_129297_(member.toString()));
            }
            nbt.m_128365_("Members", membersList);
            nbt.m_128379_("BattleStarted", battleStarted);
            
            return nbt;
        }
        
        public static Team fromNbt(CompoundTag nbt) {
            Team team = new Team(nbt.m_128461_("Name"), nbt.m_128342_("Leader"));
            ListTag membersList = nbt.m_128437_("Members", Tag.TAG_STRING);
            
            // The constructor inserted the leader. Clearing rebuilds the set from the stored list
            // alone, so the loaded members are exactly the saved ones.
            team.members.clear();
            for (int i = 0; i < membersList.size(); i++) {
                team.members.add(UUID.fromString(membersList.m_128778_(i)));
            }
            
            team.battleStarted = nbt.m_128471_("BattleStarted");
            return team;
        }
    }
    
    /**
     * teams and playerToTeam must agree: every member of a team maps to that team's name.
     */
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<UUID, String> playerToTeam = new HashMap<>();  // 玩家ID到队伍名的映射
    /**
     * Maps each invited player to the names of the teams that invited them. It is never written by
     * m_7176_, so invites are lost on reload.
     */
    private final Map<UUID, Set<String>> pendingInvites = new HashMap<>();  // 待处理的组队邀请
    
    /**
     * Always resolves the level named by Level.f_46428_ through the world's m_7654_, so one
     * instance is shared whichever level is passed. load reads stored data and the no-argument
     * constructor is the fallback, both under DATA_NAME.
     */
    public static TeamManager get(ServerLevel world) {
        return world.m_7654_().m_129880_(Level.f_46428_)
                .m_8895_().m_164861_(TeamManager::load, TeamManager::new, DATA_NAME);
    }
    
    /**
     * Returns null without changing anything when the name is taken or the leader already belongs
     * to a team. Otherwise it registers the team and the leader's mapping together.
     */
    public Team createTeam(String teamName, UUID leader) {
        if (teams.containsKey(teamName)) {
            return null;  // 队伍名已存在
        }
        if (playerToTeam.containsKey(leader)) {
            return null;  // 玩家已在其他队伍
        }
        
        Team team = new Team(teamName, leader);
        teams.put(teamName, team);
        playerToTeam.put(leader, teamName);
        m_77762_();  // markDirty
        return team;
    }
    
    public Team getTeam(String teamName) {
        return teams.get(teamName);
    }
    
    public Team getPlayerTeam(UUID player) {
        String teamName = playerToTeam.get(player);
        return teamName != null ? teams.get(teamName) : null;
    }
    
    /**
     * Fails for an unknown team or for a player already mapped to any team, including this one. It
     * neither checks nor clears pending invites.
     */
    public boolean joinTeam(String teamName, UUID player) {
        Team team = teams.get(teamName);
        if (team == null || playerToTeam.containsKey(player)) {
            return false;
        }
        
        team.addMember(player);
        playerToTeam.put(player, teamName);
        m_77762_();
        return true;
    }
    
    /**
     * The mapping is removed first. An emptied team is deleted, and a departing leader is replaced
     * by a uniformly random remaining member: when leader A leaves {A,B,C}, B or C becomes leader.
     */
    public void leaveTeam(UUID player) {
        String teamName = playerToTeam.remove(player);
        if (teamName != null) {
            Team team = teams.get(teamName);
            if (team != null) {
                team.removeMember(player);
                if (team.getMembers().isEmpty()) {
                    teams.remove(teamName);
                } else if (team.getLeader().equals(player)) {
                    // 如果离开的是队长，随机选择新队长
                    List<UUID> members = new ArrayList<>(team.getMembers());
                    team.setLeader(members.get(new Random().nextInt(members.size())));
                }
            }
            // Marks dirty whenever the player had a mapping, even if the team name no longer
            // resolved.
            m_77762_();
        }
    }
    
    /**
     * Ignored when the inviter has no team. Repeated invites from the same team collapse into one
     * set entry.
     */
    public void invitePlayer(UUID inviter, UUID invited) {
        Team team = getPlayerTeam(inviter);
        if (team == null) return;
        
        pendingInvites.computeIfAbsent(invited, k -> new HashSet<>()).add(team.getName());
    }
    
    public boolean hasInvite(UUID player, String teamName) {
        Set<String> invites = pendingInvites.get(player);
        return invites != null && invites.contains(teamName);
    }
    
    /**
     * Drops the player's entry once its set is empty, so emptied sets do not linger in the map.
     */
    public void removeInvite(UUID player, String teamName) {
        Set<String> invites = pendingInvites.get(player);
        if (invites != null) {
            invites.remove(teamName);
            if (invites.isEmpty()) {
                pendingInvites.remove(player);
            }
        }
    }
    
    /**
     * Rebuilds playerToTeam from each team's stored members. A player listed in two teams ends up
     * mapped to whichever team is read last.
     */
    public static TeamManager load(CompoundTag nbt) {
        TeamManager manager = new TeamManager();
        ListTag teamsList = nbt.m_128437_("Teams", Tag.TAG_COMPOUND);
        
        for (int i = 0; i < teamsList.size(); i++) {
            Team team = Team.fromNbt(teamsList.m_128728_(i));
            manager.teams.put(team.getName(), team);
            for (UUID member : team.getMembers()) {
                manager.playerToTeam.put(member, team.getName());
            }
        }
        
        return manager;
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag teamsList = new ListTag();
        // Only teams are written here. pendingInvites has no stored form.
        for (Team team : teams.values()) {
            teamsList.add(team.toNbt());
        }
        nbt.m_128365_("Teams", teamsList);
        return nbt;
    }
}
