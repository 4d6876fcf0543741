// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.UniformGenerator.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class UniformGenerator implements NumberProvider {
    private final float min;
    private final float max;

    UniformGenerator(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /** between */
    public static UniformGenerator m_165780_(float min, float max) { return new UniformGenerator(min, max); }

    /** getInt: a whole number in [min, max], each as likely (both bounds rounded) */
    public int m_142683_(RandomSource random) {
        int low = Math.round(min), high = Math.round(max);
        return low >= high ? low : random.m_216332_(low, high);
    }
}
