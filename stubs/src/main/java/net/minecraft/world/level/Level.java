// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import dev.architectury.event.events.common.EntityEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final LevelGenerator generator;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long f_46440_;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, LevelGenerator generator, boolean clientSide) {
        this.dimension = dimension;
        this.generator = generator;
        this.f_46443_ = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** How this level's untouched blocks look. */
    public LevelGenerator generator() { return generator; }

    /** isClientSide */
    public boolean m_5776_() { return f_46443_; }

    /** getServer: the server on a server level, null on the client */
    @Nullable
    public MinecraftServer m_7654_() { return null; }

    /** getRandom */
    public RandomSource m_213780_() { return f_46441_; }

    /** getGameTime */
    public long m_46467_() { return f_46440_; }

    /** isRaining: a level without weather stays dry (the server's levels keep the overworld's) */
    public boolean m_46471_() { return false; }

    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }

    /** getWorldBorder */
    public WorldBorder m_6857_() { return worldBorder; }

    /** getMinBuildHeight */
    public int m_141937_() { return generator.minY(); }

    /** getMaxBuildHeight */
    public int m_151558_() { return generator.minY() + generator.height(); }

    /** getSeaLevel */
    public int m_5736_() { return generator.seaLevel(); }

    // ----- blocks -----

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generator.stateAt(pos);
    }

    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** setBlock: replaces the block, dropping or creating its block entity */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored. Whatever bits are set, no neighbour update, shape update or
        // client sync happens, unlike Minecraft.
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        blocks.put(key, state);
        old.m_60753_(this, key, state, false);
        if (state.m_60734_() instanceof EntityBlock entityBlock && !(old.m_60734_() == state.m_60734_() && blockEntities.containsKey(key))) {
            BlockEntity be = entityBlock.m_142194_(key, state);
            if (be != null) {
                be.m_142339_(this);
                blockEntities.put(key, be);
            }
        }
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    /** getBlockEntity */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** getHeight: one above the highest block that is not air in that column */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /** canSeeSky */
    public boolean m_46861_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()); }

    /**
     * getMaxLocalRawBrightness: the brighter of the sky light (15 by day and 4 by night under open
     * sky, none beneath blocks) and the block light (each glowing block nearby, one less per block
     * of distance; walls do not stop it in the stand-in).
     */
    public int m_46803_(BlockPos pos) {
        int brightest = m_46861_(pos) ? (dayTime % 24000 < 13000 ? 15 : 4) : 0;
        for (int dx = -14; dx <= 14; dx++) for (int dy = -14; dy <= 14; dy++) for (int dz = -14; dz <= 14; dz++) {
            int distance = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
            if (distance >= 15 - brightest) continue;
            brightest = Math.max(brightest, m_8055_(pos.m_7918_(dx, dy, dz)).m_60791_() - distance);
        }
        return brightest;
    }

    /** getChunk: the column is always there (levels are kept whole) */
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, x, z); }

    /** getChunkSource */
    public ChunkSource m_7726_() { return new ChunkSource(this); }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) { return generator.biome(); }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    /** clip: walks the ray and stops at the first block that is not air */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        Vec3 step = to.m_82546_(from);
        // The ray is sampled every quarter block, so a 2-block ray tests 9 points. Minecraft walks
        // the blocks exactly, so here thin corners can be skipped. The context's fluid setting is
        // also ignored.
        int n = (int) Math.ceil(step.m_82553_() * 4);
        for (int i = 0; i <= n; i++) {
            Vec3 p = n == 0 ? from : from.m_82549_(step.m_82490_((double) i / n));
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && (context.block() != ClipContext.Block.COLLIDER || state.m_280296_())) {
                return new BlockHitResult(p, HitResult.Type.BLOCK, pos);
            }
        }
        return new BlockHitResult(to, HitResult.Type.MISS, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    // ----- entities -----

    /** addFreshEntity: fires Architectury's EntityEvent.ADD, which may refuse it */
    public boolean m_7967_(Entity entity) {
        if (EntityEvent.ADD.invoker().add(entity, this).isFalse()) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Adds an entity without firing events (players joining, entities loaded with the level). */
    public void addWithoutEvent(Entity entity) { entities.put(entity.m_19879_(), entity); }

    /** Takes the entity out of this level. */
    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    /** getEntity(id) */
    @Nullable
    public Entity m_6815_(int id) { return entities.get(id); }

    /** Every entity in this level, players included. */
    public List<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    /** What the level's chunks hold: the placed blocks (by block id), block entities and entities but players. */
    public CompoundTag saveChunks() {
        CompoundTag tag = new CompoundTag();
        ListTag blockList = new ListTag(), blockEntityList = new ListTag(), entityList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
            block.m_128405_("x", pos.m_123341_());
            block.m_128405_("y", pos.m_123342_());
            block.m_128405_("z", pos.m_123343_());
            blockList.add(block);
        });
        for (BlockEntity be : blockEntities.values()) blockEntityList.add(be.m_187481_());
        for (Entity e : entities.values()) {
            CompoundTag entity = new CompoundTag();
            if (!(e instanceof Player) && e.m_20223_(entity)) entityList.add(entity);
        }
        tag.m_128365_("Blocks", blockList);
        tag.m_128365_("BlockEntities", blockEntityList);
        tag.m_128365_("Entities", entityList);
        return tag;
    }

    /** Puts back what saveChunks wrote; the entities come loaded with the level, so no ADD event fires. */
    public void loadChunks(CompoundTag tag) {
        for (Tag t : tag.m_128437_("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) t;
            Block b = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(block.m_128461_("Name")));
            m_7731_(new BlockPos(block.m_128451_("x"), block.m_128451_("y"), block.m_128451_("z")), b.m_49966_(), 3);
        }
        for (Tag t : tag.m_128437_("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) t;
            BlockEntity be = m_7702_(new BlockPos(saved.m_128451_("x"), saved.m_128451_("y"), saved.m_128451_("z")));
            if (be != null) be.m_142466_(saved);
        }
        for (Tag t : tag.m_128437_("Entities", Tag.TAG_COMPOUND)) EntityType.m_20642_((CompoundTag) t, this).ifPresent(this::addWithoutEvent);
    }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** getEntities(except, box) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(e)) result.add(e);
        }
        return result;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getEntitiesOfClass(type, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(type.cast(e))) result.add(type.cast(e));
        }
        return result;
    }

    /** getEntities(typeTest, box, predicate) */
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && e.m_20191_().m_82381_(box) && predicate.test(t)) result.add(t);
        }
        return result;
    }

    // ----- sounds, particles, explosions -----

    /** playSound(player, pos, ...): the stand-in has no speakers; the sound is dropped */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound(player, x, y, z, ...) */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /**
     * explode: hurts the entities around with the vanilla falloff; no block is touched, whatever
     * the interaction (the stand-in's explosions break none).
     */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.m_46061_();
        return explosion;
    }

    /** Advances the level's clocks by one tick. */
    protected void tickTime() {
        f_46440_++;
        dayTime++;
    }

    /** Stand-in for Minecraft's Level.ExplosionInteraction. */
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
