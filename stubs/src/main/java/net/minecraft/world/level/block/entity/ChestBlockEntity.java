// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ChestBlockEntity extends BlockEntity implements Container {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    @Nullable
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    /** setLootTable: the chest is filled from that table when first opened */
    public void m_59626_(ResourceLocation table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    /** unpackLootTable */
    public void m_59640_(@Nullable Player player) {
        if (lootTable != null && f_58857_ instanceof ServerLevel level) {
            LootTable table = level.m_7654_().m_278653_().m_278676_(lootTable);
            lootTable = null;
            LootParams.Builder builder = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_));
            if (player != null) builder.m_287286_(LootContextParams.f_81456_, player);
            table.m_287188_(this, builder.m_287235_(LootContextParamSets.f_81411_), lootTableSeed);
        }
    }

    public int m_6643_() { return 27; }

    public boolean m_7983_() {
        m_59640_(null);
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    public ItemStack m_8020_(int slot) {
        m_59640_(null);
        return items.get(slot);
    }

    public ItemStack m_7407_(int slot, int count) {
        m_59640_(null);
        return ContainerHelper.m_18969_(items, slot, count);
    }

    public ItemStack m_8016_(int slot) {
        m_59640_(null);
        return ContainerHelper.m_18966_(items, slot);
    }

    public void m_6836_(int slot, ItemStack stack) {
        m_59640_(null);
        items.set(slot, stack);
    }

    /**
     * Always true here, where Minecraft also requires the player to stand near the chest.
     */
    public boolean m_6542_(Player player) { return true; }

    public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); }

    /**
     * Reads only the items, where Minecraft would take a LootTable id and seed from the tag
     * instead when one is present.
     */
    public void m_142466_(CompoundTag tag) {
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
    }

    /**
     * Writes only the items, so a loot table not yet unpacked is lost on save, where Minecraft
     * saves its id and seed instead.
     */
    protected void m_183515_(CompoundTag tag) { ContainerHelper.m_18973_(tag, items); }
}
