// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ConstantValue.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class ConstantValue implements NumberProvider {
    private final float value;

    ConstantValue(float value) { this.value = value; }

    /** exactly */
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    public int m_142683_(RandomSource random) { return Math.round(value); }
}
