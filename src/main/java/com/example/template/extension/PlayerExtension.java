/*
 * Player-side EntityExtension that redeclares getPersistentData with a CompoundTag result.
 */
package com.example.template.extension;

import net.minecraft.nbt.CompoundTag;

public interface PlayerExtension extends EntityExtension {
    @Override
    CompoundTag getPersistentData();
}
