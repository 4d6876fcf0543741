// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import dev.architectury.event.events.common.EntityEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    private float absorptionAmount;
    private float maxUpStep = 0.6F;
    protected boolean f_20890_;
    public int f_20916_;
    /** lastHurt: the damage taken within the current hurt cooldown */
    protected float f_20898_;
    protected int f_20889_;
    @Nullable
    protected Player f_20888_;
    @Nullable
    private LivingEntity lastHurtByMob;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int ticksUsingItem;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = m_21233_();
    }

    protected void m_8097_() {}

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    /** getAttribute */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    /** getAttributeBaseValue */
    public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }

    /** getHealth */
    public float m_21223_() { return health; }

    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0.0F; }

    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    /** heal */
    public void m_5634_(float amount) {
        float h = m_21223_();
        if (h > 0.0F) m_21153_(h + amount);
    }

    /** getAbsorptionAmount */
    public float m_6103_() { return absorptionAmount; }

    /** setAbsorptionAmount */
    public void m_7911_(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    /** getArmorValue */
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    /** getRandom */
    public RandomSource m_217043_() { return f_19796_; }

    /** getMaxUpStep */
    public float m_274421_() { return maxUpStep; }

    /** setMaxUpStep */
    public void m_274367_(float step) { this.maxUpStep = step; }

    /** getMobType */
    public MobType m_6336_() { return MobType.f_21640_; }

    /** attackable */
    public boolean m_6072_() { return true; }

    /** isBlocking: a shield (Forge: an item that can SHIELD_BLOCK) used for 5 ticks or more */
    public boolean m_21254_() { return m_6117_() && f_20935_.m_41720_() instanceof ShieldItem && ticksUsingItem >= 5; }

    /** getScale */
    public float m_6134_() { return 1.0F; }

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    // ----- effects -----

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    /** addEffect(instance, source) */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(instance.m_19544_());
        if (old == null) {
            activeEffects.put(instance.m_19544_(), instance);
            instance.m_19544_().m_6385_(this, attributes, instance.m_19564_());
            return true;
        }
        if (old.m_19558_(instance)) {
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.m_6386_(this, attributes, removed.m_19564_());
        return removed != null;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) m_21195_(effect);
        return true;
    }

    /** tickEffects: each effect applies its tick and counts down; expired ones are removed */
    protected void m_21217_() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.m_19552_(this)) m_21195_(instance.m_19544_());
        }
    }

    // ----- equipment -----

    /** getItemBySlot */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** setItemSlot */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    /** startUsingItem: the hand's stack becomes the used item, unless one is in use already */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        f_20935_ = stack;
        usedItemHand = hand;
        ticksUsingItem = 0;
    }

    /** isUsingItem */
    public boolean m_6117_() { return !f_20935_.m_41619_(); }

    /** stopUsingItem */
    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        ticksUsingItem = 0;
    }

    /** updatingUsingItem: the use goes on while the hand holds the same item, and stops when it changes */
    private void updatingUsingItem() {
        if (!m_6117_()) return;
        ItemStack inHand = m_21120_(usedItemHand);
        if (ItemStack.m_41656_(inHand, f_20935_)) {
            f_20935_ = inHand;
            // The use never completes here: the game counts down the item's use duration and then
            // finishes it, as in eating.
            ticksUsingItem++;
        } else {
            m_5810_();
        }
    }

    /** swing */
    public void m_6674_(InteractionHand hand) {}

    /** knockback */
    public void m_147240_(double strength, double dx, double dz) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19864_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(dx, 0.0, dz).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, f_19861_ ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
    }

    // ----- damage and death -----

    /**
     * hurt: Architectury's LIVING_HURT may refuse it (Forge's LivingAttackEvent, fired here for all
     * but players: Player.hurt fires theirs); armour and the resistance effect reduce the damage,
     * absorption takes it first, the rest comes off health; a killing blow calls die.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!(this instanceof Player) && EntityEvent.LIVING_HURT.invoker().hurt(this, source, amount).isFalse()) return false;
        if (m_6673_(source) || level().f_46443_ || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        if (amount <= 0.0F) return false;
        if (f_19802_ > 10 && amount <= f_20898_) return false;
        // Unlike the game's hurt, a blocking shield stops nothing here and the attacker gives no
        // knockback.
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) {
            f_20888_ = player;
            f_20889_ = 100;
        }
        if (f_19802_ > 10) {
            // within the cooldown only the part above the last hit lands
            m_6475_(source, amount - f_20898_);
        } else {
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        f_20898_ = amount;
        // No totem check comes before dying here, unlike the game's hurt.
        if (m_21224_()) m_6667_(source);
        return true;
    }

    private Level level() { return m_9236_(); }

    /** actuallyHurt */
    protected void m_6475_(DamageSource source, float amount) {
        if (!source.m_269533_(DamageTypeTags.BYPASSES_ARMOR)) {
            m_6472_(source, amount);
            float armor = m_21230_();
            float toughness = (float) m_21133_(Attributes.f_22285_);
            float reduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F)));
            amount = amount * (1.0F - reduction / 25.0F);
        }
        // The game also lowers damage by protection enchantments; this stub does not.
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, m_6103_());
        m_7911_(m_6103_() - absorbed);
        amount -= absorbed;
        if (amount > 0.0F) m_21153_(m_21223_() - amount);
    }

    /** hurtArmor: a living entity's armour takes no wear (a player's does) */
    protected void m_6472_(DamageSource source, float amount) {}

    /**
     * die: fires LIVING_DEATH, drops loot on a server level, then the entity is removed (the stand-in
     * skips the game's second of dying); a dead player stays until it respawns.
     */
    public void m_6667_(DamageSource source) {
        if (f_20890_ || m_213877_()) return;
        if (EntityEvent.LIVING_DEATH.invoker().die(this, source).isFalse()) return;
        f_20890_ = true;
        if (m_9236_() instanceof ServerLevel) m_6668_(source);
        if (!(this instanceof Player)) m_142687_(RemovalReason.KILLED);
    }

    /** dropAllDeathLoot: the loot table, the equipment by its drop chances, then what the entity carries */
    protected void m_6668_(DamageSource source) {
        // Unlike the game, the doMobLoot rule is not checked and no experience drops.
        m_7625_(source, f_20889_ > 0 && f_20888_ != null);
        // Looting is always 0 here; the game reads it from the killer's weapon.
        m_7472_(source, 0, f_20889_ > 0);
        m_5907_();
    }

    /** dropEquipment: what the entity carries besides its equipment (a player's inventory) */
    protected void m_5907_() {}

    /** dropCustomDeathLoot: nothing for a plain living entity (a mob drops its equipment by its drop chances) */
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {}

    /** getLootTable */
    public ResourceLocation m_5743_() { return m_6095_().m_20677_(); }

    /** dropFromLootTable */
    protected void m_7625_(DamageSource source, boolean hitByPlayer) {
        ServerLevel level = (ServerLevel) m_9236_();
        LootTable table = level.m_7654_().m_278653_().m_278676_(m_5743_());
        // The killer and direct killer entities are never set here, unlike the game.
        LootParams.Builder builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.THIS_ENTITY, this)
                .m_287286_(LootContextParams.f_81460_, m_20182_())
                .m_287286_(LootContextParams.DAMAGE_SOURCE, source);
        if (hitByPlayer && f_20888_ != null) builder.m_287286_(LootContextParams.f_81456_, f_20888_);
        LootParams params = builder.m_287235_(LootContextParamSets.ENTITY);
        table.m_287276_(params, 0L, this::m_19983_);
    }

    /** spawnAtLocation */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) return null;
        // Unlike the game, this also spawns on a client level and sets no pickup delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    /** tick: the entity tick, the hurt cooldown, the item in use, motion, effects and pushing (server side), then what changed in the equipment */
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (f_20889_ > 0) f_20889_--;
        else f_20888_ = null;
        updatingUsingItem();
        if (!m_9236_().f_46443_) m_21217_();
        travel();
        if (!m_9236_().f_46443_) m_6138_();
        detectEquipmentUpdates();
    }

    /**
     * travel (aiStep's, with no walking input): motion under 0.003 a tick drops to nothing, the rest
     * moves the entity, then slows: sideways by the air's 0.91, or 0.6 * 0.91 on the ground;
     * downwards gravity adds 0.08 (unless noGravity) and the air takes 2 %.
     */
    protected void travel() {
        Vec3 m = m_20184_();
        m_20334_(Math.abs(m.f_82479_) < 0.003 ? 0.0 : m.f_82479_, Math.abs(m.f_82480_) < 0.003 ? 0.0 : m.f_82480_, Math.abs(m.f_82481_) < 0.003 ? 0.0 : m.f_82481_);
        // Every ground block slows like stone here; the game uses the block's own friction, as
        // ice's 0.98.
        double friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
        move(m_20184_());
        m = m_20184_();
        m_20334_(m.f_82479_ * friction, (m_20068_() ? m.f_82480_ : m.f_82480_ - 0.08) * 0.98F, m.f_82481_ * friction);
    }

    /**
     * detectEquipmentUpdates: each slot whose stack changed since the last tick takes the old
     * stack's attribute modifiers (getAttributeModifiers for that slot) off and the new one's on.
     */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (ItemStack.m_41728_(old, now)) continue;
            if (!old.m_41619_()) attributes.m_22161_(old.m_41638_(slot));
            if (!now.m_41619_()) attributes.m_22178_(now.m_41638_(slot));
            lastEquipment.put(slot, now.m_41777_());
        }
    }

    /** pushEntities: every pushable entity whose box touches this one's is pushed (aiStep, server side) */
    protected void m_6138_() {
        // The maxEntityCramming rule never hurts crowded entities here, unlike the game.
        for (Entity entity : m_9236_().m_6249_(this, m_20191_(), Entity::m_6094_)) m_7324_(entity);
    }

    /** doPush */
    protected void m_7324_(Entity entity) { entity.m_7334_(this); }

    /** isPushable */
    public boolean m_6094_() { return m_6084_(); }

    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorptionAmount);
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) effects.add(instance.m_19555_(new CompoundTag()));
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
        tag.m_128365_("Attributes", attributes.m_22180_());
    }

    public void m_7378_(CompoundTag tag) {
        if (tag.m_128425_("Attributes", Tag.TAG_LIST)) attributes.m_22168_(tag.m_128437_("Attributes", Tag.TAG_COMPOUND));
        if (tag.m_128425_("Health", Tag.TAG_ANY_NUMERIC)) m_21153_(tag.m_128457_("Health"));
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        activeEffects.clear();
        for (Tag t : tag.m_128437_("ActiveEffects", Tag.TAG_COMPOUND)) {
            MobEffectInstance instance = MobEffectInstance.m_19560_((CompoundTag) t);
            if (instance != null) activeEffects.put(instance.m_19544_(), instance);
        }
    }
}
