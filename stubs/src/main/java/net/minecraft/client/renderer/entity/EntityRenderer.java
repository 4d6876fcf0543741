// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final List<String> nameTags = new ArrayList<>();

    protected EntityRenderer(EntityRenderDispatcher dispatcher) { this.f_114476_ = dispatcher; }

    /** The name tags this renderer drew in the current frame, oldest first. */
    public List<String> nameTags() { return nameTags; }

    void newFrame() { nameTags.clear(); }

    /** shouldShowName: a named entity shows its name */
    protected boolean m_6512_(T entity) { return entity.m_20151_() || entity.m_8077_(); }

    /** render: the model is not drawn; the name tag is, when shown */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (m_6512_(entity)) m_7649_(entity, entity.m_5446_(), pose, buffers, light);
    }

    /** renderNameTag */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light) { nameTags.add(name.getString()); }
}
