// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.NumberProvider.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

/**
 * In this stub getInt takes a RandomSource, while Minecraft's takes a LootContext.
 */
public interface NumberProvider {
    /** getInt */
    int m_142683_(RandomSource random);
}
