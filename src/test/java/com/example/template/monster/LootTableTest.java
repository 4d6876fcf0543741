/*
 * Checks that stones appear in vanilla loot tables, once by rolling the tables directly and once
 * by killing ravagers for real. Drops are random, so each check repeats until the item shows up or
 * a try limit is reached. At the rates the messages name, these limits make a false failure very
 * unlikely. An assertFalse only shows the item never dropped in those rolls.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.ModItems;
import com.example.template.TestGame;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LootTableTest {

    /** Whether the table, as the server's loot data builds it, drops that item within 3000 rolls. */
    private static boolean drops(ServerLevel level, String table, Item item) {
        // The table comes from the server's loaded loot data, so changes made to it at load time
        // are included.
        LootTable loot = level.m_7654_().m_278653_().m_278676_(new ResourceLocation(table));
        // One parameter set, built once, serves every roll.
        LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.f_82478_).m_287235_(LootContextParamSets.ENTITY);
        // At 2 %, 3000 rolls with no drop has a chance of 0.98^3000, about 5e-27.
        for (int i = 0; i < 3000; i++) {
            if (loot.m_287195_(params).stream().anyMatch(s -> s.m_150930_(item))) return true;
        }
        return false;
    }

    @Test
    void stonesAreAddedToCommonMobBossAndRavagerLoot() {
        ServerLevel level = TestGame.server().m_129783_();
        assertTrue(drops(level, "entities/zombie", ModItems.WEAPON_UPGRADE_STONE.get()), "2 % from common mobs");
        assertTrue(drops(level, "entities/warden", ModItems.REFINING_STONE.get()), "25 % from bosses");
        assertTrue(drops(level, "entities/ravager", ModItems.SMASHING_STONE.get()), "10 % from ravagers");
        assertFalse(drops(level, "entities/pig", ModItems.WEAPON_UPGRADE_STONE.get()));
        assertFalse(drops(level, "entities/zombie", ModItems.SMASHING_STONE.get()));
    }

    @Test
    void aRavagerKilledByAPlayerCanDropASmashingStone() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer steve = TestGame.join(server, "Steve");
        boolean stone = false;
        // At 10 %, 200 ravagers with no stone has a chance of 0.9^200, about 7e-10.
        for (int i = 0; i < 200 && !stone; i++) {
            Ravager ravager = TestGame.spawn(level, EntityType.RAVAGER, 100, 64, 100);
            // 10000 damage from the player's attack source kills the ravager at once and counts as
            // a kill by a player.
            ravager.m_6469_(level.m_269111_().m_269075_(steve), 10000.0F);
            // Item entities within the ravager's box, grown by 1 in each direction, are taken as
            // its drops.
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class, ravager.m_20191_().m_82400_(1.0));
            stone = drops.stream().anyMatch(e -> e.m_32055_().m_150930_(ModItems.SMASHING_STONE.get()));
            // Every ravager dies at the same spot, so drops are removed each round to keep stale
            // items from being counted again.
            drops.forEach(ItemEntity::m_146870_);
        }
        assertTrue(stone, "10 % of ravagers drop one");
    }
}
