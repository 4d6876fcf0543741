package com.example.template;

import com.example.template.block.ForgingTableBlock;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Declares the mod's blocks under the "puyu" namespace. CommonClass.init() registers this before
 * ModItems, whose forging_table BlockItem reads FORGING_TABLE.
 */
public class ModBlocks {

    /**
     * Every register uses the "puyu" namespace, so the block, its item and its block entity type
     * all resolve to puyu:forging_table.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("puyu", Registries.f_256747_);

    // 锻造台: the id matches the BlockItem "forging_table" in ModItems
    public static final RegistrySupplier<Block> FORGING_TABLE = BLOCKS.register("forging_table", () ->
            new ForgingTableBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));

    /**
     * Must run before ModItems.register() and ModBlockEntities.register(), which both read
     * FORGING_TABLE.
     */
    public static void register() {
        BLOCKS.register();
    }
}
