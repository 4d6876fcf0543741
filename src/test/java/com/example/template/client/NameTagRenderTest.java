/*
 * Checks client display rules on a live server and client. A levelled mob's name tag is drawn only
 * when the mob is within 32 blocks, in front of the player and not behind blocks, while a named
 * pig's tag keeps showing at 40 blocks. The intense fire effect keeps a mob showing as burning
 * until YUBAN8_FORCE_FIRE_VISUAL is turned off. Each step moves an entity or edits the world and
 * then renders one frame, and the assertion reads the renderer's tags from that frame.
 */
package com.example.template.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModEffects;
import com.example.template.TestGame;
import com.example.template.config.ModConfig;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class NameTagRenderTest {

    @Test
    void levelledMobNameTagShowsOnlyWhenNearInViewAndUnblocked() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ServerLevel level = steve.m_284548_();
        double y = steve.m_20186_();
        // Yaw 0 faces +z, so z 10.5 is ahead of the player and z -10.5 is behind; one tick runs
        // before the mobs spawn.
        steve.m_7678_(0.5, y, 0.5, 0.0F, 0.0F); // looking along +z
        TestGame.tick(server, 1);
        Zombie zombie = TestGame.spawn(level, EntityType.f_20501_, 0.5, y, 10.5);
        Pig pig = TestGame.spawn(level, EntityType.PIG, 0.5, y, 40.5);
        pig.m_6593_(Component.m_237113_("Wilbur"));
        // The pig is set to show its custom name 40 blocks out, so it is expected in every frame
        // and separates the levelled-mob rules from ordinary name tags.
        pig.m_20340_(true);
        Minecraft client = Minecraft.m_91087_();
        EntityRenderer<? super Zombie> renderer = client.entityRenderDispatcher().getRenderer(zombie);

        client.renderFrame();
        // Compared as sets because the draw order of the two tags is not part of the rule.
        assertEquals(Set.of(zombie.m_5446_().getString(), "Wilbur"), Set.copyOf(renderer.nameTags()));

        zombie.m_6034_(0.5, y, 40.5); // beyond 32 blocks
        client.renderFrame();
        assertEquals(List.of("Wilbur"), renderer.nameTags());

        zombie.m_6034_(0.5, y, -10.5); // behind the player
        client.renderFrame();
        assertEquals(List.of("Wilbur"), renderer.nameTags());

        zombie.m_6034_(0.5, y, 10.5);
        // Three stacked blocks at z 5.5, from foot level up, sit halfway between the player at z
        // 0.5 and the zombie at z 10.5 and block the sight line.
        for (int dy = 0; dy < 3; dy++) level.m_46597_(BlockPos.m_274561_(0.5, y + dy, 5.5), Blocks.f_50069_.m_49966_());
        client.renderFrame();
        assertEquals(List.of("Wilbur"), renderer.nameTags());
    }

    @Test
    void intenseFireKeepsTheBurningVisualWhileTheSettingIsOn() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        Zombie zombie = TestGame.spawn(steve.m_284548_(), EntityType.f_20501_, 0.5, steve.m_20186_(), 5.5);
        zombie.m_7292_(new MobEffectInstance(ModEffects.INTENSE_FIRE.get(), 200, 0));
        // Fire ticks are cleared before the frame, so the expected 2 remaining ticks can only come
        // from the effect.
        zombie.m_7311_(0);
        Minecraft.m_91087_().renderFrame();
        assertEquals(2, zombie.m_20094_());
        assertTrue(zombie.m_6060_());

        // The setting is a mutable static shared by every test in the run, so finally restores it
        // to true even when the assertion fails.
        ModConfig.YUBAN8_FORCE_FIRE_VISUAL = false;
        try {
            zombie.m_7311_(0);
            Minecraft.m_91087_().renderFrame();
            // With the setting off, the same frame leaves the fire ticks at 0.
            assertEquals(0, zombie.m_20094_());
        } finally {
            ModConfig.YUBAN8_FORCE_FIRE_VISUAL = true;
        }
    }
}
