package com.example.template.extension;

import net.minecraft.nbt.CompoundTag;

/**
 * The mod's own data tag on an entity, saved with it as "TemplateModData" (MixinEntity).
 */
public interface EntityExtension {
    /**
     * Entities get this through MixinEntity, so callers reach the tag by casting the entity.
     */
    CompoundTag getPersistentData();
}
