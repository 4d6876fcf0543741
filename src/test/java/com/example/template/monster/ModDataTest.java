/*
 * Checks that mod data on players and mobs outlives a restart. Each test writes data, saves
 * everything, and builds a new server on the same world directory. It then reads the player or
 * entity back. The mob test compares level, rarity, persistent data and displayed name before and
 * after loading.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.TestGame;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.MobDataExtension;
import com.example.template.extension.PlayerExtension;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class ModDataTest {

    @Test
    void playersModDataSurvivesSaveAndLoad() {
        MinecraftServer server = TestGame.server();
        ServerPlayer steve = TestGame.join(server, "Steve");
        ((PlayerExtension) steve).getPersistentData().m_128405_("DungeonTier", 3);
        // Everything is saved so the new server below reads the tier from disk.
        server.m_195514_(true, true, true);

        // A second server on the same world directory acts as the restart.
        MinecraftServer reloaded = new MinecraftServer(server.worldDir());
        ServerPlayer again = TestGame.join(reloaded, "Steve");
        assertEquals(3, ((PlayerExtension) again).getPersistentData().m_128451_("DungeonTier"));
    }

    @Test
    void levelledMobKeepsItsLevelRarityAndNameThroughARestart() {
        MinecraftServer server = TestGame.server();
        Zombie zombie = TestGame.spawn(server.m_129783_(), EntityType.f_20501_, 0, 64, 0);
        // a name that only holds an internal level/rarity id is dropped on load
        zombie.m_6593_(Component.m_237113_("12:rare"));
        // The level is already in persistent data before saving.
        assertTrue(((EntityExtension) zombie).getPersistentData().m_128441_("TemplateMod_MonsterLevel"));
        server.m_195514_(true, true, true);

        // The zombie is looked up by its UUID in the new server's level.
        Zombie loaded = (Zombie) new MinecraftServer(server.worldDir()).m_129783_().m_8791_(zombie.m_20148_());
        assertEquals(((MobDataExtension) zombie).template$getLevel(), ((MobDataExtension) loaded).template$getLevel());
        assertEquals(((MobDataExtension) zombie).template$getRarity(), ((MobDataExtension) loaded).template$getRarity());
        // Persistent data must match as a whole tag, not only the level key.
        assertEquals(((EntityExtension) zombie).getPersistentData(), ((EntityExtension) loaded).getPersistentData());
        assertNull(loaded.m_7770_());
        assertTrue(loaded.m_20151_());
        // The displayed name stays the same even though the custom name is gone.
        assertEquals(zombie.m_5446_().getString(), loaded.m_5446_().getString());
    }
}
