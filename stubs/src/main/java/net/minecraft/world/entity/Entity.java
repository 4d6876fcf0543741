// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible;
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean noGravity;
    private boolean silent;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Entity vehicle;
    protected boolean f_19861_;
    private RemovalReason removalReason;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    /** invulnerableTime: ticks left of the hurt cooldown */
    public int f_19802_;
    public boolean f_19864_;
    public float f_19789_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** getEntityData */
    public SynchedEntityData m_20088_() { return f_19804_; }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** getId */
    public int m_19879_() { return id; }

    /** getUUID */
    public UUID m_20148_() { return f_19820_; }

    /** getStringUUID */
    public String m_20149_() { return f_19820_.toString(); }

    /** level */
    public Level m_9236_() { return level; }

    /** setLevel */
    protected void m_284535_(Level level) { this.level = level; }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }

    /** damageSources */
    public DamageSources m_269291_() { return level.m_269111_(); }

    /** getX */
    public double m_20185_() { return x; }

    /** getY */
    public double m_20186_() { return y; }

    /** getZ */
    public double m_20189_() { return z; }

    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }

    /** getEyeHeight */
    public float m_20192_() { return m_20206_() * 0.85F; }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** getEyePosition */
    public Vec3 m_20299_(float partialTick) { return new Vec3(x, m_20188_(), z); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** moveTo(Vec3) */
    public void m_20219_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored: the current rotation is used, where Minecraft blends the
        // previous and current rotation by it.
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw), sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch), sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** getLookAngle */
    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    /** push(x, y, z) */
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }

    /** push(Entity): entities that touch push each other apart */
    public void m_7334_(Entity other) {
        double dx = other.x - x, dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx /= d;
            dz /= d;
            double f = Math.min(1.0, 1.0 / d) * 0.05;
            m_5997_(-dx * f, 0.0, -dz * f);
            other.m_5997_(dx * f, 0.0, dz * f);
        }
    }

    /**
     * move(SELF): the entity goes by that motion, through everything (the stand-in has no collision)
     * but the top of a solid block that a fall reaches: there it stops, on the ground.
     */
    protected void move(Vec3 motion) {
        double newY = y + motion.f_82480_;
        f_19861_ = false;
        for (int by = (int) Math.floor(y) - 1; motion.f_82480_ < 0.0 && !f_19861_ && by >= Math.floor(newY); by--) {
            f_19861_ = level.m_8055_(BlockPos.m_274561_(x + motion.f_82479_, by, z + motion.f_82481_)).m_280296_();
            if (f_19861_) newY = by + 1;
        }
        m_6034_(x + motion.f_82479_, newY, z + motion.f_82481_);
        if (f_19861_) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
    }

    /** isPushable */
    public boolean m_6094_() { return false; }

    /** getBbWidth */
    public float m_20205_() { return type.m_20678_(); }

    /** getBbHeight */
    public float m_20206_() { return type.m_20679_(); }

    /** getBoundingBox */
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    /** distanceTo */
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getTags */
    public Set<String> m_19880_() { return tags; }

    /** addTag */
    public boolean m_20049_(String tag) { return tags.add(tag); }

    /** removeTag */
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    /** getCustomName */
    @Nullable
    public Component m_7770_() { return customName; }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) { this.customName = name; }

    /** hasCustomName */
    public boolean m_8077_() { return customName != null; }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    /** isCustomNameVisible */
    public boolean m_20151_() { return customNameVisible; }

    /** getName */
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    /** getDisplayName */
    public Component m_5446_() { return m_7755_().m_6881_(); }

    /** getRemainingFireTicks */
    public int m_20094_() { return remainingFireTicks; }

    /** setRemainingFireTicks */
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }

    /** setSecondsOnFire */
    public void m_20254_(int seconds) {
        if (m_5825_()) return;
        if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20;
    }

    /** fireImmune */
    public boolean m_5825_() { return type.m_20672_(); }

    /** isOnFire */
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }

    /** isInWater */
    public boolean m_20069_() { return level.m_8055_(m_20183_()).m_60713_(Blocks.WATER); }

    /** isInLava */
    public boolean m_20077_() { return level.m_8055_(m_20183_()).m_60713_(Blocks.f_49991_); }

    /** onGround */
    public boolean m_20096_() { return f_19861_; }

    /** setOnGround */
    public void m_6853_(boolean onGround) { this.f_19861_ = onGround; }

    /** isSprinting */
    public boolean m_20142_() { return sprinting; }

    /** setSprinting */
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** isCrouching */
    public boolean m_6047_() { return shiftKeyDown; }

    /** getAirSupply */
    public int m_20146_() { return airSupply; }

    /** setAirSupply */
    public void m_20301_(int air) { this.airSupply = air; }

    /** getMaxAirSupply */
    public int m_6062_() { return 300; }

    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    /** setGlowingTag */
    public void m_146915_(boolean glowing) { this.glowing = glowing; }

    /** getVehicle */
    @Nullable
    public Entity m_20202_() { return vehicle; }

    /** startRiding: leaves what it rode before, then rides the given entity */
    public boolean m_20329_(Entity vehicle) {
        // Only the vehicle reference is stored. The vehicle keeps no passenger list, and none of
        // Minecraft's checks are made, such as whether the entity can ride or whether the vehicle
        // already rides it.
        if (vehicle == this) return false;
        m_8127_();
        this.vehicle = vehicle;
        return true;
    }

    /** stopRiding */
    public void m_8127_() { this.vehicle = null; }

    /** isPassengerOfSameVehicle */
    public boolean m_20365_(Entity other) { return false; }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        // Unlike Minecraft, removal does not make the entity stop riding. Only the first reason is
        // kept, though the level is told on each call.
        if (removalReason == null) removalReason = reason;
        level.removeEntity(this);
    }

    /** discard */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** isAttackable */
    public boolean m_6097_() { return true; }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        // There is no invulnerable flag. Minecraft also counts an entity marked invulnerable,
        // unless the source bypasses invulnerability or comes from a creative player.
        return m_213877_() || source.m_269533_(DamageTypeTags.f_268745_) && m_5825_();
    }

    /** hurt */
    public boolean m_6469_(DamageSource source, float amount) {
        // Gives true for any source the entity is not invulnerable to, where Minecraft's base hurt
        // gives false in every case.
        return !m_6673_(source);
    }

    /** tick */
    public void m_8119_() { m_6075_(); }

    /** baseTick: the tick count, and fire burns down and hurts every second (entities move only where their own tick moves them) */
    public void m_6075_() {
        // Only the tick count and fire are handled. Minecraft's base tick also updates water and
        // lava contact, sets an entity in lava on fire, puts fire out in water, and handles
        // portals, freezing and falling out of the world.
        f_19797_++;
        if (remainingFireTicks > 0) {
            if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().m_269549_(), 1.0F);
                remainingFireTicks--;
            }
        }
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Writes fewer keys than Minecraft, which also saves fall distance, invulnerability,
        // portal cooldown and frozen ticks, among others.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", f_19861_);
        tag.m_128362_("UUID", f_19820_);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (glowing) tag.m_128379_("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    /** saveWithId: also names the entity type, so it can be created again */
    public boolean m_20223_(CompoundTag tag) {
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        // Values are taken as they are. Minecraft throws on a non-finite position or rotation,
        // clamps x and z to the world's limits, and zeroes any motion component larger than 10 in
        // size.
        ListTag pos = tag.m_128437_("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) m_6034_(num(pos, 0), num(pos, 1), num(pos, 2));
        ListTag motion = tag.m_128437_("Motion", Tag.TAG_DOUBLE);
        if (motion.size() == 3) m_20334_(num(motion, 0), num(motion, 1), num(motion, 2));
        ListTag rotation = tag.m_128437_("Rotation", Tag.TAG_FLOAT);
        if (rotation.size() == 2) {
            yRot = (float) num(rotation, 0);
            xRot = (float) num(rotation, 1);
        }
        remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        f_19861_ = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        customName = tag.m_128425_("CustomName", Tag.TAG_STRING) ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        m_7378_(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    private static double num(ListTag list, int i) { return ((NumericTag) list.get(i)).m_7061_(); }

    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    /** Stand-in for Minecraft's Entity.RemovalReason. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
