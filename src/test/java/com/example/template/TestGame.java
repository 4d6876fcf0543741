package com.example.template;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Boots the game once per test run, as the launcher does (registries are global, as in the game),
 * and makes a fresh server with its own world for each test that asks.
 */
public final class TestGame {
    private static boolean booted;

    private TestGame() {}

    /** A new server in a new world directory; the first call boots the mod with a client. */
    public static synchronized MinecraftServer server() {
        Path dir;
        try {
            Files.createDirectories(Path.of("target", "test-worlds"));
            // Each call gets its own temp directory under target/test-worlds, so tests never share
            // saved data.
            dir = Files.createTempDirectory(Path.of("target", "test-worlds"), "world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!booted) {
            // Set before the start, so even a failed boot is never retried by a later call.
            booted = true;
            return Main.start(dir, true);
        }
        // Later servers put their world in a "world" subdirectory of the fresh directory.
        return new MinecraftServer(dir.resolve("world").toFile());
    }

    /** A player joins the server; the client of this process plays as the latest one to join. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().join(name);
        // The client connects to every player that joins, so after several joins it plays the last
        // one.
        Minecraft.m_91087_().connect(player);
        return player;
    }

    /** Runs game ticks: the server, then the client. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.m_5705_(() -> true);
            Minecraft.m_91087_().m_91398_();
        }
    }

    /** An entity of that type made and added to the level at that place, as a spawn does. */
    public static <T extends Entity> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T entity = type.m_20615_(level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    /** Runs a command line as that player, as if typed in chat. */
    public static int command(MinecraftServer server, ServerPlayer player, String line) {
        // Permission level 0, as an ordinary player; tests that need more build their own source.
        return server.m_129892_().m_230957_(new CommandSourceStack(server, player, 0), line);
    }
}
