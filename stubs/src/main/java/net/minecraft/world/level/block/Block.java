// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    /** asItem */
    public Item m_5456_() {
        for (Item item : BuiltInRegistries.f_257033_) if (item instanceof BlockItem b && b.m_40614_() == this) return item;
        return Items.AIR;
    }

    /** getDescriptionId */
    public String m_7705_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
            // A slash in the path stays a slash here, unlike Minecraft, which turns it into a dot.
            descriptionId = "block." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
