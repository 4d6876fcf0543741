// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import dev.architectury.event.events.common.TickEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelGenerator;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final File chunksFile;
    private final StructureTemplateManager structureManager;
    private BlockPos sharedSpawn = BlockPos.f_121853_;
    private int rainTime;
    private boolean raining;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelGenerator generator, File dataDirectory) {
        super(dimension, generator, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDirectory);
        this.structureManager = server.m_236738_();
        // The spawn is always the surface of column 0,0 and has no setter here, unlike the game,
        // which reads it from the level data and lets it be moved.
        this.sharedSpawn = new BlockPos(0, m_6924_(Heightmap.Types.WORLD_SURFACE, 0, 0), 0);
        this.chunksFile = new File(dataDirectory.getParentFile(), "chunks.dat");
        try {
            if (chunksFile.exists()) loadChunks(NbtIo.m_128937_(chunksFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** save: its saved data, then its chunks (placed blocks, block entities, entities but players) into chunks.dat beside the data folder */
    public void save() {
        dataStorage.m_78151_();
        try {
            NbtIo.m_128944_(saveChunks(), chunksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    public List<ServerPlayer> m_6907_() { return players; }

    /** Puts a player into this level (join, respawn or change of dimension). */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
        addWithoutEvent(player);
    }

    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    /** getEntity(UUID) */
    @Nullable
    public Entity m_8791_(UUID id) {
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return allEntities(); }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** getStructureManager */
    public StructureTemplateManager m_215082_() { return structureManager; }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return sharedSpawn; }

    /** setDayTime */
    public void m_8615_(long time) { this.dayTime = time; }

    /** isRaining: the overworld's weather, in every dimension with sky light */
    public boolean m_46471_() { return generator().skyLight() && server.m_129783_().raining; }

    /** setWeatherParameters: clear for clearTime ticks, or raining for weatherTime ticks (no thunder in the stand-in) */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.rainTime = raining ? weatherTime : clearTime;
        this.raining = raining;
    }

    /**
     * advanceWeatherCycle (each tick, before the clocks; the overworld keeps the weather): the rain
     * time counts down and the weather turns when it runs out; an idle count is drawn anew,
     * 12000..23999 ticks of rain or 12000..179999 of clear sky.
     */
    private void advanceWeatherCycle() {
        if (rainTime > 0) {
            if (--rainTime == 0) raining = !raining;
        } else {
            rainTime = raining ? f_46441_.m_188503_(12000) + 12000 : f_46441_.m_188503_(168000) + 12000;
        }
    }

    /** getLevel */
    public ServerLevel m_6018_() { return this; }

    /** sendParticles: nobody watches; the count is returned as the game does */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This stub returns the requested particle count, unlike the game, which returns how many
        // players the particles were sent to.
        return count;
    }

    /**
     * tick: the level's clocks, every entity but players (they are ticked by their connection),
     * then Architectury's SERVER_LEVEL_POST; block entities do not tick in the stand-in.
     */
    public void m_8793_(BooleanSupplier hasTime) {
        if (m_46472_() == Level.f_46428_) advanceWeatherCycle();
        tickTime();
        for (Entity e : allEntities()) {
            if (!(e instanceof Player) && !e.m_213877_()) e.m_8119_();
        }
        TickEvent.SERVER_LEVEL_POST.invoker().tick(this);
    }
}
