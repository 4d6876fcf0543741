// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private final MobRenderer<Mob> mobRenderer = new MobRenderer<>(this);

    /** getRenderer: mobs have the mob renderer; the stand-in draws no other entity */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Non-mob entities get null here, unlike Minecraft, which has a renderer for each entity
        // type.
        return entity instanceof Mob ? (EntityRenderer<? super T>) (EntityRenderer<?>) mobRenderer : null;
    }

    /** render: the entity's renderer draws it */
    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer != null) renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** A new frame starts: what the renderers drew before is gone. */
    public void beginFrame() { mobRenderer.newFrame(); }
}
