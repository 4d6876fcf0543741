// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager.
package net.minecraft.world.level.storage.loot;

import dev.architectury.event.events.common.LootEvent;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /**
     * getLootTable: the vanilla table of that id (see BuiltInLootTables), or an empty one; when
     * first built, Architectury's MODIFY_LOOT_TABLE listeners may add pools.
     */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, key -> {
            LootTable.Builder builder = BuiltInLootTables.vanilla(key);
            LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(this, key, builder::m_79161_, true);
            return builder.m_79167_();
        });
    }
}
