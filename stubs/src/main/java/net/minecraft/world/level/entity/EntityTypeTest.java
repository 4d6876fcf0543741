// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest.
package net.minecraft.world.level.entity;

import org.jetbrains.annotations.Nullable;

public interface EntityTypeTest<B, T extends B> {
    /** tryCast */
    @Nullable
    T m_141992_(B entity);
}
