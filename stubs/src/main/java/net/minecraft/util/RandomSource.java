// Stand-in for Minecraft's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new Source(new Random()); }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextIntBetweenInclusive */
    default int m_216332_(int min, int max) { return min + m_188503_(max - min + 1); }

    /** nextLong */
    long m_188505_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** A RandomSource over java.util.Random. */
    final class Source implements RandomSource {
        /**
         * Draws from java.util.Random instead of the game's own generators, so sequences differ
         * from the game's.
         */
        private final Random random;

        Source(Random random) { this.random = random; }

        public int m_188503_(int bound) { return random.nextInt(bound); }
        public long m_188505_() { return random.nextLong(); }
        public boolean m_188499_() { return random.nextBoolean(); }
        public float m_188501_() { return random.nextFloat(); }
        public double m_188500_() { return random.nextDouble(); }
    }
}
