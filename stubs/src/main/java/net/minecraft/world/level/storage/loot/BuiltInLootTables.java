// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.BuiltInLootTables.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/**
 * Minecraft's class lists only ids, whereas the vanilla method belongs to this stub and gives a
 * few tables in short form rather than loading them from data packs.
 */
public class BuiltInLootTables {
    public static final ResourceLocation f_78697_ = new ResourceLocation("chests/bastion_treasure");
    public static final ResourceLocation f_78741_ = new ResourceLocation("chests/end_city_treasure");
    public static final ResourceLocation f_78759_ = new ResourceLocation("chests/abandoned_mineshaft");
    public static final ResourceLocation f_78763_ = new ResourceLocation("chests/stronghold_corridor");

    /**
     * The vanilla content of a table, in short: the common mobs' drops and the chests' loot the mod
     * fills its dungeon from. Any other id is an empty table.
     */
    public static LootTable.Builder vanilla(ResourceLocation id) {
        LootTable.Builder table = LootTable.m_79147_();
        switch (id.toString()) {
            // Minecraft's tables also carry looting bonuses, player-kill conditions and rarer
            // entries, and none of these appear here.
            case "minecraft:entities/zombie" -> table.m_79161_(pool(1, drop(Items.ROTTEN_FLESH, 0, 2)));
            case "minecraft:entities/skeleton" -> table.m_79161_(pool(1, drop(Items.BONE, 0, 2))).m_79161_(pool(1, drop(Items.f_42412_, 0, 2)));
            case "minecraft:entities/spider" -> table.m_79161_(pool(1, drop(Items.STRING, 0, 2)));
            case "minecraft:entities/creeper" -> table.m_79161_(pool(1, drop(Items.GUNPOWDER, 0, 2)));
            case "minecraft:entities/ravager" -> table.m_79161_(pool(1, drop(Items.SADDLE, 1, 1)));
            case "minecraft:chests/stronghold_corridor", "minecraft:chests/abandoned_mineshaft" -> table.m_79161_(pool(3,
                    drop(Items.f_42416_, 1, 5), drop(Items.f_42417_, 1, 3), drop(Items.BREAD, 1, 3), drop(Items.f_42383_, 1, 1), drop(Items.f_42517_, 1, 3)));
            case "minecraft:chests/bastion_treasure", "minecraft:chests/end_city_treasure" -> table.m_79161_(pool(4,
                    drop(Items.f_42415_, 1, 3), drop(Items.f_42417_, 2, 7), drop(Items.f_42616_, 2, 6), drop(Items.f_42388_, 1, 1),
                    drop(Items.f_42473_, 1, 1), drop(Items.f_42436_, 1, 1)));
            default -> { }
        }
        return table;
    }

    private static LootPool.Builder pool(int rolls, LootItem.Builder... entries) {
        LootPool.Builder pool = LootPool.m_79043_().m_165133_(ConstantValue.m_165692_(rolls));
        for (LootItem.Builder entry : entries) pool.m_79076_(entry);
        return pool;
    }

    private static LootItem.Builder drop(Item item, int min, int max) {
        return LootItem.m_79579_(item).count(UniformGenerator.m_165780_(min, max));
    }
}
