// Stand-in for Minecraft's net.minecraft.world.level.ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;

    /**
     * The entity is ignored, while Minecraft builds a collision context from it.
     */
    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    /** getFrom */
    public Vec3 m_45702_() { return from; }

    /** getTo */
    public Vec3 m_45693_() { return to; }

    public ClipContext.Block block() { return block; }

    /** Stand-in for Minecraft's ClipContext.Block. */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    /** Stand-in for Minecraft's ClipContext.Fluid. */
    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
