// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());

    private final List<LootPool> pools;

    LootTable(List<LootPool> pools) { this.pools = pools; }

    /** lootTable */
    public static LootTable.Builder m_79147_() { return new LootTable.Builder(); }

    /**
     * getRandomItems: every pool rolls with the level's random; the seed is not used (the game
     * rolls with a random made from a non-zero seed, and callers here pass 0 as mob drops do).
     */
    public void m_287276_(LootParams params, long seed, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.m_79053_(output, params);
    }

    /** getRandomItems */
    public List<ItemStack> m_287195_(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        m_287276_(params, 0L, items::add);
        return items;
    }

    /** fill: the rolled stacks go into random empty slots of the container */
    public void m_287188_(Container container, LootParams params, long seed) {
        // Unlike Minecraft's fill, the seed is unused and stacks are never split across slots;
        // stacks beyond the free slots are lost.
        List<ItemStack> items = m_287195_(params);
        RandomSource random = params.m_287182_().m_213780_();
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) empty.add(i);
        for (ItemStack stack : items) {
            if (empty.isEmpty()) return;
            container.m_6836_(empty.remove(random.m_188503_(empty.size())), stack);
        }
    }

    /** Stand-in for Minecraft's LootTable.Builder. */
    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        /** withPool */
        public LootTable.Builder m_79161_(LootPool.Builder pool) {
            pools.add(pool.m_79082_());
            return this;
        }

        /** build */
        public LootTable m_79167_() { return new LootTable(List.copyOf(pools)); }
    }
}
