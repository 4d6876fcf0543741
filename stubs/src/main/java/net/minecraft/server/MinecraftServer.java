// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Dimensions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootDataManager;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final LootDataManager lootData = new LootDataManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final File worldDir;
    private final List<Component> consoleMessages = new ArrayList<>();
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * Starts a server with a level for the overworld and one for every dimension the loaded mods'
     * data declares, then registers the commands (Architectury's CommandRegistrationEvent).
     */
    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        createLevel(Level.f_46428_, Dimensions.OVERWORLD);
        for (Map.Entry<ResourceLocation, LevelGenerator> e : Dimensions.declared().entrySet()) {
            createLevel(ResourceKey.m_135785_(Registries.f_256858_, e.getKey()), e.getValue());
        }
        CommandRegistrationEvent.EVENT.invoker().register(commands.m_82094_(), new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
    }

    private void createLevel(ResourceKey<Level> key, LevelGenerator generator) {
        ResourceLocation id = key.m_135782_();
        File dir = key == Level.f_46428_ ? new File(worldDir, "data") : new File(worldDir, "dimensions/" + id.m_135827_() + "/" + id.m_135815_() + "/data");
        levels.put(key, new ServerLevel(this, key, generator, dir));
    }

    /** getLevel */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** getLootData */
    public LootDataManager m_278653_() { return lootData; }

    /** getStructureManager */
    public StructureTemplateManager m_236738_() { return structureManager; }

    /** createCommandSourceStack: the console, with every permission */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, 4); }

    /** sendSystemMessage: the console prints it */
    public void m_213846_(Component message) {
        consoleMessages.add(message);
        System.out.println(message);
    }

    /** What the console was told, oldest first. */
    public List<Component> consoleMessages() { return consoleMessages; }

    /** tickServer: the tasks other threads handed in, every level, then every player, then the server's own post-tick listeners */
    public void m_5705_(BooleanSupplier hasTime) {
        for (Runnable task = pendingTasks.poll(); task != null; task = pendingTasks.poll()) task.run();
        NetworkChannel.dropPending();
        TickEvent.SERVER_PRE.invoker().tick(this);
        for (ServerLevel level : levels.values()) level.m_8793_(hasTime);
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) player.doTick();
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    /** execute: on the server thread (the one that started the server) the task runs now; from another, at its next tick */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else pendingTasks.add(task);
    }

    /** saveEverything: every level (its saved data, blocks and entities) and every player */
    public boolean m_195514_(boolean suppressLogs, boolean flush, boolean forced) {
        // The three flags are ignored and the result is always true here, unlike the game, which
        // hands the flags to its chunk saving and returns whether that saving succeeded.
        for (ServerLevel level : levels.values()) level.save();
        playerList.m_11302_();
        return true;
    }

    /** The world directory. */
    public File worldDir() { return worldDir; }
}
