// Stand-in for Minecraft's net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Contents are short fixed lists here, for example leaves holds only oak_leaves, while the game
 * loads much fuller lists from data packs.
 */
public final class BlockTags {
    public static final TagKey<Block> f_13035_ = TagManager.vanilla(create("leaves"), "oak_leaves");
    public static final TagKey<Block> f_13043_ = TagManager.vanilla(create("gold_ores"), "gold_ore");
    public static final TagKey<Block> f_144258_ = TagManager.vanilla(create("iron_ores"), "iron_ore");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagManager.vanilla(create("mineable/pickaxe"), "stone", "cobblestone", "deepslate",
            "gold_ore", "iron_ore", "stone_bricks", "obsidian", "sandstone");
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagManager.vanilla(create("mineable/axe"), "spruce_log", "dark_oak_log", "spruce_planks",
            "dark_oak_planks", "crafting_table", "chest", "bookshelf");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagManager.vanilla(create("mineable/shovel"), "dirt", "grass_block", "sand", "snow", "snow_block");

    private BlockTags() {}

    private static TagKey<Block> create(String id) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(id)); }
}
