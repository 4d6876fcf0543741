// Stand-in for Minecraft's net.minecraft.world.item.AxeItem.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Item.Properties properties) {
        // Lacks Minecraft's useOn, which strips logs.
        super(damage, speed, tier, BlockTags.MINEABLE_WITH_AXE, properties);
    }
}
