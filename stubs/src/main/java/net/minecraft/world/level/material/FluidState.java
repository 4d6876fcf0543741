// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

/**
 * Only empty or source, with no fluid type or level.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState SOURCE = new FluidState(true);

    private final boolean source;

    private FluidState(boolean source) { this.source = source; }

    /** isEmpty */
    public boolean m_76178_() { return !source; }

    /** isSource */
    public boolean m_76170_() { return source; }
}
