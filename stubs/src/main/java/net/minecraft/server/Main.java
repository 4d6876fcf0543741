// Stand-in for Minecraft's net.minecraft.server.Main.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    private Main() {}

    /**
     * The stand-in's dedicated server: {@code [--client] [--gameDir DIR] [player ...]}. It boots the
     * mods as Forge does, starts the server, lets the named players join (with --client, the first
     * plays on this process's client), then ticks twenty times a second and runs each line typed on
     * stdin as a command: {@code /cmd} as the console, {@code Name: /cmd} as that player (no player
     * is an operator: the stand-in keeps no ops list). What the console and the players are told is
     * printed; a player who died respawns at once, as its client's respawn button would ask. End of
     * input: every player leaves, then the server stops.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        boolean client = false;
        Path gameDir = Path.of("run");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--client")) client = true;
            else if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
            else names.add(args[i]);
        }
        // No eula.txt check, which the game's server makes before starting.
        MinecraftServer server = start(gameDir, client);
        Map<ServerPlayer, Integer> printed = new HashMap<>();
        for (String name : names) {
            ServerPlayer player = server.m_6846_().join(name);
            System.out.println(name + " joined the game");
            if (client && Minecraft.m_91087_().serverPlayer() == null) Minecraft.m_91087_().connect(player);
        }
        ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (reader.isAlive() || !lines.isEmpty()) {
            long start = System.currentTimeMillis();
            for (String line = lines.poll(); line != null; line = lines.poll()) runLine(server, line.trim());
            server.m_5705_(() -> true);
            if (client) Minecraft.m_91087_().m_91398_();
            if (client) Minecraft.m_91087_().renderFrame();
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                List<Component> messages = player.messages();
                for (int i = printed.getOrDefault(player, 0); i < messages.size(); i++) {
                    System.out.println("[" + player.m_6302_() + "] " + messages.get(i).getString());
                }
                printed.put(player, messages.size());
            }
            for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
                if (player.m_21224_()) server.m_6846_().m_11236_(player, false);
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        System.out.println("Stopping server");
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            server.m_6846_().m_11286_(player);
            System.out.println(player.m_6302_() + " left the game");
        }
        server.m_195514_(true, true, true);
    }

    /** Boots the game: the game directory, the vanilla content, the mods (and the client), then the server. */
    public static MinecraftServer start(Path gameDir, boolean client) {
        FMLPaths.setGameDir(gameDir);
        Bootstrap.m_135870_();
        if (client) Minecraft.start();
        ModLoader.loadMods(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        return new MinecraftServer(gameDir.resolve("world").toFile());
    }

    private static void runLine(MinecraftServer server, String line) {
        if (line.isEmpty()) return;
        int colon = line.indexOf(':');
        if (colon > 0 && line.substring(colon + 1).trim().startsWith("/")) {
            ServerPlayer player = server.m_6846_().m_11255_(line.substring(0, colon).trim());
            if (player == null) {
                System.out.println("No player named " + line.substring(0, colon).trim());
                return;
            }
            server.m_129892_().m_230957_(new CommandSourceStack(server, player, 0), line.substring(colon + 1).trim());
        } else {
            server.m_129892_().m_230957_(server.m_129893_(), line);
        }
    }
}
