/*
 * Checks, on a running test server, how monsters get a rarity and a level when they spawn, how
 * rarity multiplies their loot and stone drops, and how mobs tagged as dungeon mobs behave in the
 * dungeon level. Rarity and level are read back from the zombie's persistent data, its tags and
 * the MobDataExtension accessors, and all three must agree. The drops helper kills a freshly added
 * zombie, then collects and discards the item entities around it, so repeated calls inside one
 * loop never count each other's items.
 */
package com.example.template.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.template.CommonClass;
import com.example.template.ModItems;
import com.example.template.TestGame;
import com.example.template.extension.EntityExtension;
import com.example.template.extension.MobDataExtension;
import com.example.template.extension.PlayerExtension;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MonsterLevelTest {

    /**
     * valueOf throws IllegalArgumentException on any string that is not a constant name, so a
     * zombie saved without a usable rarity fails here at once.
     */
    private static MonsterRarity rarityOf(Zombie zombie) {
        return MonsterRarity.valueOf(((EntityExtension) zombie).getPersistentData().m_128461_("TemplateMod_MonsterRarity"));
    }

    @Test
    void spawnedMonsterGetsRarityLevelStatsGearAndName() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        // A mob above common wearing a random set: 0.28 × 0.3 of spawns, so one comes well within 500.
        Zombie zombie = null;
        // The loop stops at the first zombie that is above common and has a chest item, or after
        // 500 spawns. Zombies that don't match stay in the level. If none matches, zombie stays
        // null and the assertNotNull below fails.
        for (int i = 0; i < 500 && zombie == null; i++) {
            Zombie z = TestGame.spawn(level, EntityType.f_20501_, 0, 64, 0);
            if (rarityOf(z) != MonsterRarity.COMMON && !z.m_6844_(EquipmentSlot.CHEST).m_41619_()) zombie = z;
        }
        assertNotNull(zombie);
        MonsterRarity rarity = rarityOf(zombie);
        // The level is taken from persistent data and then checked against both the tag and the
        // extension, so all three stores have to be written together.
        int lvl = ((EntityExtension) zombie).getPersistentData().m_128451_("TemplateMod_MonsterLevel");
        assertTrue(zombie.m_19880_().contains("TemplateMod_Rarity:" + rarity.name()));
        assertTrue(zombie.m_19880_().contains("TemplateMod_Level:" + lvl));
        assertEquals(lvl, ((MobDataExtension) zombie).template$getLevel());
        assertEquals(rarity.name(), ((MobDataExtension) zombie).template$getRarity());
        // Each range is inclusive at both ends. COMMON can't reach this switch because the loop
        // rejects it, so the default arm covers any other rarity not listed.
        int[] bounds = switch (rarity) {
            case UNCOMMON -> new int[] {20, 60};
            case RARE -> new int[] {30, 70};
            case EPIC -> new int[] {60, 80};
            case LEGENDARY -> new int[] {70, 90};
            default -> new int[] {90, 100};
        };
        assertTrue(lvl >= bounds[0] && lvl <= bounds[1], rarity + " at level " + lvl);

        // The health bonus is found by its fixed UUID and must be a MULTIPLY_TOTAL modifier, so
        // the expected maximum is 20 × (1 + amount); an amount of 0.5, for example, gives 30.
        AttributeModifier health = zombie.m_21051_(Attributes.f_22276_).m_22111_(UUID.fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0"));
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, health.m_22217_());
        assertEquals(20.0 * (1 + health.m_22218_()), zombie.m_21233_(), 1e-4);
        assertTrue(zombie.m_21233_() > 20.0F && zombie.m_21223_() == zombie.m_21233_(), "born with its raised health full");
        // This attribute is only given a lower bound, because its exact value isn't derived here.
        assertTrue(zombie.m_21133_(Attributes.f_22281_) > 3.0);

        ItemStack chest = zombie.m_6844_(EquipmentSlot.CHEST);
        // The random chest piece must carry EmeraldUpgradeLevel of at least 1 and exactly three
        // RefinedAttributes entries. The 10 is the NBT type id for compound tags, so the list is
        // read as a list of compounds.
        assertTrue(chest.m_41783_().m_128451_("EmeraldUpgradeLevel") >= 1);
        assertEquals(3, chest.m_41783_().m_128437_("RefinedAttributes", 10).size());

        assertTrue(zombie.m_20151_());
        // The expected name is "[<rarity display name> Lv.<level>] <type name> <health to one
        // decimal>❤". At level 45 with 30 health it would end in "Lv.45] " followed by the type
        // name and " 30.0❤".
        assertEquals("[" + rarity.getDisplayName().getString() + " Lv." + lvl + "] " + EntityType.f_20501_.m_20676_().getString()
                + String.format(" %.1f❤", zombie.m_21223_()), zombie.m_5446_().getString());
    }

    /** The drops of a zombie that dies to that source, with its rarity set as a saved mob's is. */
    private static List<ItemStack> drops(ServerLevel level, MonsterRarity rarity, ServerPlayer killer) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // A tag is used instead of a spawn roll, so the loot multiplier is known in advance and
        // doesn't depend on chance.
        zombie.m_20049_("TemplateMod_Rarity:" + rarity.name());
        zombie.m_6034_(100, 64, 100);
        level.m_7967_(zombie);
        // Health is brought down to 0.5 first, so a single blow from either the player or the
        // 5-point hit is lethal.
        zombie.m_21153_(0.5F);
        if (killer != null) killer.m_5706_(zombie);
        else zombie.m_6469_(level.m_269111_().m_269264_(), 5.0F);
        // The zombie must already be dead before the drops are gathered; otherwise the list would
        // come back empty or incomplete.
        assertFalse(zombie.m_6084_());
        // Items within one block of the zombie's box are collected as stacks. The same search then
        // discards them, so the next kill in a loop starts with nothing left lying around.
        List<ItemStack> drops = level.m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(1.0)).stream().map(ItemEntity::m_32055_).toList();
        level.m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(1.0)).forEach(ItemEntity::m_146870_);
        return drops;
    }

    /**
     * Stack counts are summed over every stack of the item, so a drop that is split across several
     * stacks still counts in full.
     */
    private static int count(List<ItemStack> drops, Item item) {
        return drops.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void rareKillMultipliesLootAndAPlayerKillAddsStones() {
        MinecraftServer server = TestGame.server();
        ServerLevel level = server.m_129783_();
        ServerPlayer steve = TestGame.join(server, "Steve");
        // The player stands one block from the spot where the helper places the zombie, so the
        // player's attack reaches it.
        steve.m_6034_(100, 64, 101);

        List<ItemStack> drops = drops(level, MonsterRarity.LEGENDARY, steve);
        // 8 (legendary) plus the 10 % extra one; the zombie table's own 2 % stone drops apart
        assertTrue(count(drops, ModItems.WEAPON_UPGRADE_STONE.get()) >= 8 && count(drops, ModItems.WEAPON_UPGRADE_STONE.get()) <= 10);
        // With a player kill of a legendary, these three stone counts are exact; only the upgrade
        // stone above allows a range.
        assertEquals(4, count(drops, ModItems.REFINING_STONE.get()));
        assertEquals(1, count(drops, ModItems.LUCKY_STONE.get()));
        assertEquals(1, count(drops, ModItems.LOCK_STONE.get()));

        // Without a player the loot is still multiplied (rotten flesh 1-2 becomes 8 or 16), but no stones come
        List<ItemStack> flesh = List.of();
        // Up to 50 kills without a player, stopping at the first one that drops rotten flesh.
        // Every one of these kills must yield neither refining nor lucky stones.
        for (int i = 0; i < 50 && flesh.isEmpty(); i++) {
            drops = drops(level, MonsterRarity.LEGENDARY, null);
            assertEquals(0, count(drops, ModItems.REFINING_STONE.get()) + count(drops, ModItems.LUCKY_STONE.get()));
            flesh = drops.stream().filter(s -> s.m_150930_(Items.ROTTEN_FLESH)).toList();
        }
        assertEquals(1, flesh.size());
        assertTrue(flesh.get(0).m_41613_() == 8 || flesh.get(0).m_41613_() == 16, "counted " + flesh.get(0).m_41613_());
    }

    @Test
    void dungeonMobsTakeTheNearestPlayersLevelsAndLeaveEachOtherAlone() {
        MinecraftServer server = TestGame.server();
        // Every mob in this test lives in the dungeon level, not in the level the other tests use.
        ServerLevel dungeon = server.m_129880_(CommonClass.DUNGEON_LEVEL_KEY);
        ServerPlayer steve = TestGame.join(server, "Steve");
        steve.m_8999_(dungeon, 0, 64, 0, 0, 0);
        CompoundTag data = ((PlayerExtension) steve).getPersistentData();
        // Setting min and max to the same 77 leaves only one possible level, so the level
        // assertion below can be exact.
        data.m_128405_("DungeonMinLevel", 77);
        data.m_128405_("DungeonMaxLevel", 77);

        Zombie[] mobs = new Zombie[2];
        for (int i = 0; i < 2; i++) {
            mobs[i] = EntityType.f_20501_.m_20615_(dungeon);
            // The tag is set before the zombie is added, because its level is asserted straight
            // after the add.
            mobs[i].m_20049_("TemplateMod_DungeonMob");
            mobs[i].m_6034_(i * 3, 64, 5);
            assertTrue(dungeon.m_7967_(mobs[i]));
            assertEquals(77, ((MobDataExtension) mobs[i]).template$getLevel());
        }

        // Targeting another dungeon mob is refused and leaves no target, while the player is
        // accepted as a target.
        mobs[0].m_6710_(mobs[1]);
        assertNull(mobs[0].m_5448_(), "no mob is targeted in the dungeon");
        mobs[0].m_6710_(steve);
        assertSame(steve, mobs[0].m_5448_());
        float health = mobs[1].m_21223_();
        // A hit from one dungeon mob to another returns false and leaves health unchanged, while
        // the same 4-point hit from the player lands.
        assertFalse(mobs[1].m_6469_(dungeon.m_269111_().m_269333_(mobs[0]), 4.0F));
        assertEquals(health, mobs[1].m_21223_());
        assertTrue(mobs[1].m_6469_(dungeon.m_269111_().m_269075_(steve), 4.0F));

        // Outside the dungeon mobs may still fight each other
        Zombie a = TestGame.spawn(server.m_129783_(), EntityType.f_20501_, 0, 64, 0);
        // These two zombies are the control case: the same target and hit that the dungeon refused
        // are accepted here.
        Zombie b = TestGame.spawn(server.m_129783_(), EntityType.f_20501_, 2, 64, 0);
        a.m_6710_(b);
        assertSame(b, a.m_5448_());
        assertTrue(b.m_6469_(b.m_269291_().m_269333_(a), 4.0F));
    }
}
