// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    /**
     * The key's path doubles as the message id, giving in_fire where the game's damage type
     * reports inFire.
     */
    private final ResourceKey<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    /** getEntity: who caused it */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    /** getDirectEntity: what hit */
    @Nullable
    public Entity m_7640_() { return directEntity; }

    /** isIndirect */
    public boolean m_269014_() { return causingEntity != directEntity; }

    /** is(TagKey) */
    public boolean m_269533_(TagKey<DamageType> tag) { return TagManager.contains(tag, type); }

    /** is(ResourceKey) */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key; }

    /** getMsgId */
    public String m_19385_() { return type.m_135782_().m_135815_(); }

    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
