/*
 * Client rendering hooks that decide name-tag visibility for mobs carrying a level and rarity, and
 * keep the fire visual on entities with the intense fire effect. A tagged mob's name is forced on
 * when the observer can see it and off otherwise, and the same test is applied again at
 * renderNameTag so both paths agree. Seeing means being within 32 blocks, within about 80 degrees
 * of the view direction, and having clear block rays to three sample points on the mob.
 */
package com.example.template.mixin;

import com.example.template.ModEffects;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderer.class)
public abstract class MixinEntityRenderer<T extends Entity> {

    @Shadow @Final protected EntityRenderDispatcher f_114476_;

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void onShouldShowName(T entity, CallbackInfoReturnable<Boolean> cir) {
        // Mobs without a level and rarity, or an observer that is not a living entity, fall
        // through to the original check.
        if (entity instanceof Mob mob) {
            if (isModdedMob(mob)) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91075_ instanceof LivingEntity observer) {
                    // Apply custom visibility logic
                    if (shouldHide(observer, mob)) {
                        cir.setReturnValue(false);
                    } else {
                        // Otherwise force the name to show
                        cir.setReturnValue(true);
                    }
                    // Cancel original check
                    cir.cancel();
                }
            }
        }
    }

    @Inject(method = "renderNameTag", at = @At("HEAD"), cancellable = true)
    private void onRenderNameTag(T entity, Component component, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, CallbackInfo ci) {
        if (entity instanceof Mob mob) {
            if (isModdedMob(mob)) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91075_ instanceof LivingEntity observer) {
                    // Enforce our custom visibility logic at render time as well
                    if (shouldHide(observer, mob)) {
                        // Only cancels; a visible tag renders through the original code unchanged.
                        ci.cancel();
                    }
                }
            }
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void onRender(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, CallbackInfo ci) {
        if (entity instanceof LivingEntity le) {
            // Needs both the effect and the YUBAN8_FORCE_FIRE_VISUAL config flag.
            boolean yuban8ForceVisual = le.m_21023_(ModEffects.INTENSE_FIRE.get()) && com.example.template.config.ModConfig.YUBAN8_FORCE_FIRE_VISUAL;
            if (yuban8ForceVisual) {
                // Keep fire ticks from running out so the burning visual stays on
                int fire = le.m_20094_();
                // Tops the value up to 2 before each render so it cannot reach 0 between frames;
                // higher values are left alone.
                if (fire < 2) {
                    le.m_7311_(2);
                }
            }
        }
    }

    private boolean isModdedMob(Mob mob) {
        if (mob instanceof com.example.template.extension.MobDataExtension mde) {
            // Matches the MixinMob defaults: a level of -1 or an empty rarity means the mob was
            // never assigned and is not treated as modded.
            return mde.template$getLevel() >= 0 && mde.template$getRarity() != null && !mde.template$getRarity().isEmpty();
        }
        return false;
    }

    /**
     * Checks run cheapest first: distance, then angle, then up to three raycasts.
     */
    private boolean shouldHide(LivingEntity observer, Mob target) {
        // 1. Distance Culling (32 blocks squared = 1024)
        if (observer.m_20280_(target) > 1024.0) {
            return true;
        }

        // 2. Line of Sight / Field of View Culling
        // Calculate vector from observer to target
        Vec3 viewVec = observer.m_20252_(1.0F);
        // Unit vector from the observer's eye point to the mob's mid-height, compared against the
        // view vector below.
        Vec3 targetVec = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(observer.m_20299_(1.0F)).m_82541_();

        // Dot product check (cos(80 degrees) approx 0.1736)
        double dot = viewVec.m_82526_(targetVec);
        // A mob more than about 80 degrees off the view direction, including anything behind the
        // observer, is hidden.
        if (dot < 0.1736) {
            return true;
        }

        // 3. Occlusion Culling (Raycast)
        // If blocked by terrain, hide the name tag
        return isOccluded(observer, target);
    }

    private static boolean isOccluded(LivingEntity observer, Mob target) {
        // COLLIDER stops rays at block collision shapes and NONE lets them pass through fluids, so
        // water alone does not hide a tag.
        ClipContext.Block blockMode = ClipContext.Block.COLLIDER;
        ClipContext.Fluid fluidMode = ClipContext.Fluid.NONE;
        
        Vec3 start = observer.m_20299_(1.0F); // Eye position
        
        // Test multiple points on the target
        Vec3[] targets = {
            target.m_20299_(1.0F), // Eyeish
            target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0), // Center
            target.m_20182_().m_82520_(0, target.m_20206_() * 0.1, 0)  // Feet
        };

        for (Vec3 tPos : targets) {
            ClipContext context = new ClipContext(start, tPos, blockMode, fluidMode, observer);
            HitResult result = observer.m_9236_().m_45547_(context);
            
            // If any line of sight hits something, treat the target as occluded
            if (result.m_6662_() != HitResult.Type.MISS) {
                // One blocked ray hides the tag, so all three points must be visible, which is
                // stricter than needing any one of them.
                return true;
            }
        }
        
        // All lines of sight are clear
        return false;
    }
}
