// Stand-in for Architectury API's dev.architectury.event.events.common.LootEvent.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootPool;
import org.jetbrains.annotations.Nullable;

public interface LootEvent {
    Event<LootEvent.ModifyLootTable> MODIFY_LOOT_TABLE = EventFactory.createLoop();

    interface ModifyLootTable {
        void modifyLootTable(@Nullable LootDataManager lootDataManager, ResourceLocation id, LootEvent.LootTableModificationContext context, boolean builtin);
    }

    interface LootTableModificationContext {
        void addPool(LootPool.Builder pool);
    }
}
