// Stand-in for Minecraft's net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.PlayerEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the joined players in a list, loads each from its playerdata file on join and writes it
 * back on leave or save-all. Unlike the game, respawn here puts the new player at the overworld
 * spawn even when it has a bed or respawn anchor set, and copies only the game mode, not the
 * inventory or other data the game copies over.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer(UUID) */
    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayerByName */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * placeNewPlayer: the player joins with its saved data (from playerdata/<uuid>.dat), enters
     * its level, then Architectury's PLAYER_JOIN fires. One already playing under that name is
     * disconnected first (duplicate login).
     */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer duplicate = m_11259_(id);
        if (duplicate != null) m_11286_(duplicate);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        File file = playerFile(id);
        if (file.exists()) {
            try {
                CompoundTag tag = NbtIo.m_128937_(file);
                ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension"))));
                if (level != null) player.setLevel(level);
                player.m_20258_(tag);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        player.m_284548_().addPlayer(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
        return player;
    }

    /** remove: the player is saved and leaves */
    public void m_11286_(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        m_6765_(player);
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    /**
     * respawn: a new player object takes the old one's place at the overworld spawn (a client playing
     * the old one now plays the new one); Architectury's PLAYER_CLONE then PLAYER_RESPAWN fire.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        old.m_284548_().removeEntity(old);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        player.m_143403_(old.gameMode());
        players.remove(old);
        players.add(player);
        player.m_284548_().addPlayer(player);
        Minecraft client = Minecraft.m_91087_();
        if (client != null && client.serverPlayer() == old) client.connect(player);
        PlayerEvent.PLAYER_CLONE.invoker().clone(old, player, keepEverything);
        PlayerEvent.PLAYER_RESPAWN.invoker().respawn(player, keepEverything);
        return player;
    }

    /** save */
    protected void m_6765_(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        try {
            File file = playerFile(player.m_20148_());
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** saveAll */
    public void m_11302_() {
        for (ServerPlayer player : players) m_6765_(player);
    }

    private File playerFile(UUID id) { return new File(server.worldDir(), "playerdata/" + id + ".dat"); }
}
