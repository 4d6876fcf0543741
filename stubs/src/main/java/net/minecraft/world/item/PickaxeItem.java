// Stand-in for Minecraft's net.minecraft.world.item.PickaxeItem.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super(damage, speed, tier, BlockTags.MINEABLE_WITH_PICKAXE, properties);
    }
}
