// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.predicates.LootItemCondition.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemCondition extends Predicate<LootParams> {
    /** Stand-in for Minecraft's LootItemCondition.Builder. */
    interface Builder {
        /** build */
        LootItemCondition m_6409_();
    }
}
