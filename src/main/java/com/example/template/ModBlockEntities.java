package com.example.template;

import com.example.template.block.entity.ForgingTableBlockEntity;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Declares the mod's block entity types. The supplier reads ModBlocks.FORGING_TABLE, so the block
 * register must be filled first (CommonClass.init() registers ModBlocks before this).
 */
public class ModBlockEntities {

    /**
     * Same "puyu" namespace as ModBlocks, so the block entity type and the block are both named
     * puyu:forging_table.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create("puyu", Registries.f_256922_);

    /**
     * The lambda runs only when the register fires, and it reads the block's supplier at that
     * point.
     */
    public static final RegistrySupplier<BlockEntityType<ForgingTableBlockEntity>> FORGING_TABLE_ENTITY =
            BLOCK_ENTITIES.register("forging_table", () ->
                    BlockEntityType.Builder.m_155273_(ForgingTableBlockEntity::new, ModBlocks.FORGING_TABLE.get()).m_58966_(null));

    /**
     * Call once from CommonClass.init(), after ModBlocks.register().
     */
    public static void register() {
        BLOCK_ENTITIES.register();
    }
}
