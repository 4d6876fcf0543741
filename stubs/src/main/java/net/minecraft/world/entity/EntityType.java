// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, AreaEffectCloud.class, 6.0F, 0.5F, true, null);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, Arrow.class, 0.5F, 0.5F, false, null);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, EnderDragon.class, 16.0F, 8.0F, true, () -> Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0));
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", ThrownEnderpearl::new, ThrownEnderpearl.class, 0.25F, 0.25F, false, null);
    public static final EntityType<Evoker> f_20568_ = register("evoker", Evoker::new, Evoker.class, 0.6F, 1.95F, false, () -> Monster.m_33035_().m_22268_(Attributes.f_22276_, 24.0).m_22268_(Attributes.f_22279_, 0.5));
    public static final EntityType<EvokerFangs> EVOKER_FANGS = register("evoker_fangs", EvokerFangs::new, EvokerFangs.class, 0.5F, 0.8F, false, null);
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", LargeFireball::new, LargeFireball.class, 1.0F, 1.0F, false, null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, ItemEntity.class, 0.25F, 0.25F, false, null);
    public static final EntityType<LightningBolt> f_20465_ = register("lightning_bolt", LightningBolt::new, LightningBolt.class, 0.0F, 0.0F, false, null);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, Pig.class, 0.9F, 0.9F, false, () -> Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22279_, 0.25));
    public static final EntityType<Pillager> f_20513_ = register("pillager", Pillager::new, Pillager.class, 0.6F, 1.95F, false, () -> Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.35).m_22268_(Attributes.f_22276_, 24.0).m_22268_(Attributes.f_22281_, 5.0));
    public static final EntityType<Ravager> RAVAGER = register("ravager", Ravager::new, Ravager.class, 1.95F, 2.2F, false, () -> Monster.m_33035_().m_22268_(Attributes.f_22276_, 100.0)
            .m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22278_, 0.75).m_22268_(Attributes.f_22281_, 12.0).m_22268_(Attributes.f_22282_, 1.5));
    public static final EntityType<ThrownPotion> POTION = register("potion", ThrownPotion::new, ThrownPotion.class, 0.25F, 0.25F, false, null);
    public static final EntityType<Silverfish> f_20523_ = register("silverfish", Silverfish::new, Silverfish.class, 0.4F, 0.3F, false, () -> Monster.m_33035_().m_22268_(Attributes.f_22276_, 8.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22281_, 1.0));
    public static final EntityType<Skeleton> f_20524_ = register("skeleton", Skeleton::new, Skeleton.class, 0.6F, 1.99F, false, AbstractSkeleton::m_32166_);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, ThrownTrident.class, 0.5F, 0.5F, false, null);
    public static final EntityType<Warden> f_217015_ = register("warden", Warden::new, Warden.class, 0.9F, 2.9F, true, Warden::m_219458_);
    public static final EntityType<Witch> f_20495_ = register("witch", Witch::new, Witch.class, 0.6F, 1.95F, false, () -> Monster.m_33035_().m_22268_(Attributes.f_22276_, 26.0).m_22268_(Attributes.f_22279_, 0.25));
    /**
     * Minecraft's wither also sets flying speed, follow range and armor.
     */
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, WitherBoss.class, 0.9F, 3.5F, true, () -> Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0).m_22268_(Attributes.f_22279_, 0.6));
    public static final EntityType<WitherSkeleton> f_20497_ = register("wither_skeleton", WitherSkeleton::new, WitherSkeleton.class, 0.7F, 2.4F, true, AbstractSkeleton::m_32166_);
    public static final EntityType<WitherSkull> f_20498_ = register("wither_skull", WitherSkull::new, WitherSkull.class, 0.3125F, 0.3125F, false, null);
    public static final EntityType<Zombie> f_20501_ = register("zombie", Zombie::new, Zombie.class, 0.6F, 1.95F, false, Zombie::m_34328_);
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> null, Player.class, 0.6F, 1.8F, false, Player::m_36340_);

    private static <T extends Entity> EntityType<T> register(String id, EntityType.EntityFactory<T> factory, Class<T> entityClass, float width, float height,
                                                             boolean fireImmune, @Nullable Supplier<AttributeSupplier.Builder> attributes) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(factory, entityClass, width, height, fireImmune, attributes));
    }

    private final EntityType.EntityFactory<T> factory;
    private final Class<? extends T> entityClass;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    /**
     * Minecraft's EntityType holds no attributes; default attributes for living entities come from
     * DefaultAttributes, keyed by type. Here a null supplier falls back to the plain living-entity
     * set.
     */
    private final Supplier<AttributeSupplier.Builder> attributes;
    private String descriptionId;

    public EntityType(EntityType.EntityFactory<T> factory, Class<? extends T> entityClass, float width, float height, boolean fireImmune,
                      @Nullable Supplier<AttributeSupplier.Builder> attributes) {
        this.factory = factory;
        this.entityClass = entityClass;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.attributes = attributes;
    }

    /** create */
    @Nullable
    public T m_20615_(Level level) { return factory.m_20721_(this, level); }

    /** create(tag, level): an entity of the type its "id" names, loaded from the tag; empty for an unknown id */
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        Optional<Entity> entity = Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("id")))).map(type -> type.m_20615_(level));
        entity.ifPresent(e -> e.m_20258_(tag));
        return entity;
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }

    /** getDescriptionId */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            descriptionId = "entity." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    /** getDefaultLootTable */
    public ResourceLocation m_20677_() {
        ResourceLocation id = m_20613_(this);
        return new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    /** getWidth */
    public float m_20678_() { return width; }

    /** getHeight */
    public float m_20679_() { return height; }

    /** fireImmune */
    public boolean m_20672_() { return fireImmune; }

    /** The attributes a living entity of this type starts with. */
    public AttributeSupplier.Builder attributes() { return attributes == null ? LivingEntity.m_21183_() : attributes.get(); }

    /** tryCast */
    @Nullable
    public T m_141992_(Entity entity) { return entity.m_6095_() == this ? entityClass.cast(entity) : null; }

    public String toString() { return m_20675_(); }

    /** Stand-in for Minecraft's EntityType.EntityFactory. */
    public interface EntityFactory<T extends Entity> {
        /** create */
        T m_20721_(EntityType<T> type, Level level);
    }
}
