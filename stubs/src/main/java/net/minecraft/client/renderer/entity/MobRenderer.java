// Stand-in for Minecraft's net.minecraft.client.renderer.entity.MobRenderer (concrete here: no model is drawn, only what EntityRenderer draws).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Mob;

public class MobRenderer<T extends Mob> extends EntityRenderer<T> {
    public MobRenderer(EntityRenderDispatcher dispatcher) { super(dispatcher); }
}
