// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FluidState;

public class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_280627_()));
    public static final Block f_50069_ = plain("stone", 1.5F);
    public static final Block GRASS_BLOCK = plain("grass_block", 0.6F);
    public static final Block DIRT = plain("dirt", 0.5F);
    public static final Block f_50652_ = plain("cobblestone", 2.0F);
    public static final Block f_50752_ = plain("bedrock", -1.0F);
    /**
     * Water and lava are bare Blocks holding a source fluid state, not Minecraft's liquid block
     * class, so they carry no liquid-block behaviour of their own.
     */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(100.0F).fluid(FluidState.SOURCE)));
    public static final Block f_49991_ = register("lava", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(100.0F).fluid(FluidState.SOURCE).light(15)));
    public static final Block f_49992_ = plain("sand", 0.5F);
    public static final Block f_271439_ = plain("suspicious_sand", 0.25F);
    public static final Block GOLD_ORE = plain("gold_ore", 3.0F);
    public static final Block IRON_ORE = plain("iron_ore", 3.0F);
    public static final Block OAK_LEAVES = plain("oak_leaves", 0.2F);
    public static final Block f_50000_ = plain("spruce_log", 2.0F);
    public static final Block f_50004_ = plain("dark_oak_log", 2.0F);
    public static final Block f_50045_ = plain("stripped_spruce_wood", 2.0F);
    public static final Block f_50741_ = plain("spruce_planks", 2.0F);
    public static final Block f_50745_ = plain("dark_oak_planks", 2.0F);
    public static final Block f_50058_ = plain("glass", 0.3F);
    public static final Block f_50062_ = plain("sandstone", 0.8F);
    public static final Block f_50063_ = plain("chiseled_sandstone", 0.8F);
    public static final Block f_50064_ = plain("cut_sandstone", 0.8F);
    public static final Block f_50471_ = plain("smooth_sandstone", 2.0F);
    public static final Block f_50394_ = plain("red_sandstone", 0.8F);
    public static final Block f_50074_ = plain("gold_block", 3.0F);
    public static final Block f_50078_ = plain("bookshelf", 1.5F);
    public static final Block f_50079_ = plain("mossy_cobblestone", 2.0F);
    public static final Block OBSIDIAN = plain("obsidian", 50.0F);
    public static final Block f_50081_ = register("torch", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().light(14)));
    public static final Block f_50139_ = register("soul_torch", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().light(10)));
    public static final Block f_50085_ = register("spawner", new SpawnerBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F)));
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50091_ = plain("crafting_table", 2.5F);
    public static final Block f_50094_ = plain("furnace", 3.5F);
    public static final Block f_50125_ = register("snow", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F).m_280170_()));
    public static final Block f_50127_ = plain("snow_block", 0.2F);
    public static final Block f_50128_ = plain("cactus", 0.4F);
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(4.0F).m_60910_()));
    public static final Block f_50183_ = plain("iron_bars", 5.0F);
    public static final Block f_50185_ = plain("glass_pane", 0.3F);
    public static final Block f_50197_ = plain("nether_bricks", 2.0F);
    public static final Block f_50199_ = plain("nether_brick_stairs", 2.0F);
    public static final Block f_50201_ = plain("enchanting_table", 5.0F);
    public static final Block f_50222_ = plain("stone_bricks", 1.5F);
    public static final Block f_50223_ = plain("mossy_stone_bricks", 1.5F);
    public static final Block f_50224_ = plain("cracked_stone_bricks", 1.5F);
    public static final Block f_50255_ = plain("brewing_stand", 0.5F);
    public static final Block f_50256_ = plain("cauldron", 2.0F);
    public static final Block f_50276_ = plain("flower_pot", 0.0F);
    public static final Block f_50281_ = plain("polished_diorite", 1.5F);
    public static final Block f_50283_ = plain("quartz_pillar", 0.8F);
    public static final Block f_50310_ = plain("skeleton_skull", 1.0F);
    public static final Block f_50322_ = register("anvil", new AnvilBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F)));
    public static final Block f_50350_ = plain("red_carpet", 0.1F);
    public static final Block f_50354_ = plain("packed_ice", 0.5F);
    public static final Block f_50387_ = plain("polished_andesite", 1.5F);
    public static final Block f_50450_ = plain("magma_block", 0.5F);
    public static final Block f_50453_ = plain("bone_block", 2.0F);
    public static final Block f_50472_ = plain("smooth_quartz", 2.0F);
    public static final Block f_50489_ = register("end_rod", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().light(14)));
    public static final Block f_50568_ = plain("blue_ice", 2.8F);
    public static final Block f_50677_ = plain("structure_block", -1.0F);
    public static final Block f_50681_ = register("lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).light(15)));
    public static final Block f_50682_ = register("soul_lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).light(10)));
    public static final Block f_50683_ = register("campfire", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).light(15)));
    public static final Block f_50706_ = plain("gilded_blackstone", 1.5F);
    public static final Block f_50723_ = register("crying_obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(50.0F).light(10)));
    public static final Block f_50735_ = plain("polished_blackstone_bricks", 1.5F);
    public static final Block f_50028_ = plain("red_bed", 0.2F);
    public static final Block f_152544_ = plain("moss_block", 0.1F);
    public static final Block f_152550_ = plain("deepslate", 3.0F);
    public static final Block f_152589_ = plain("deepslate_bricks", 3.5F);
    public static final Block f_220855_ = plain("sculk", 0.2F);
    public static final Block f_220857_ = plain("sculk_catalyst", 3.0F);
    public static final Block f_220858_ = plain("sculk_shrieker", 3.0F);
    public static final Block f_220863_ = plain("reinforced_deepslate", 55.0F);

    /**
     * Each block made here is a bare Block with only a strength, so it is no EntityBlock and
     * setBlock gives it no block entity; in Minecraft the furnace, brewing stand, enchanting
     * table, campfire, bed, skull, structure block and sculk catalyst and shrieker carry block
     * entities, and grass, leaves, logs, cactus, snow and others have their own classes.
     */
    private static Block plain(String id, float strength) { return register(id, new Block(BlockBehaviour.Properties.m_284310_().m_60978_(strength))); }

    private static Block register(String id, Block block) { return BuiltInRegistries.f_256975_.register(new ResourceLocation(id), block); }
}
