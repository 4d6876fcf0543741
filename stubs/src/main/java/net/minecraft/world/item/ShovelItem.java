// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

/**
 * Makes no dirt paths, unlike Minecraft.
 */
public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float damage, float speed, Item.Properties properties) {
        super(damage, speed, tier, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }
}
