// Stand-in for Minecraft's net.minecraft.tags.ItemTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_271388_ = TagManager.vanilla(create("swords"), "wooden_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword");
    public static final TagKey<Item> f_271207_ = TagManager.vanilla(create("axes"), "iron_axe");
    public static final TagKey<Item> f_271360_ = TagManager.vanilla(create("pickaxes"), "iron_pickaxe", "diamond_pickaxe");
    public static final TagKey<Item> f_271138_ = TagManager.vanilla(create("shovels"), "iron_shovel");
    /**
     * Empty here, so no hoe counts unless a data file adds one.
     */
    public static final TagKey<Item> f_271298_ = TagManager.vanilla(create("hoes"));

    private ItemTags() {}

    private static TagKey<Item> create(String id) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id)); }
}
