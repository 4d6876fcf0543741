// Stand-in for Minecraft's net.minecraft.world.item.ShearsItem.
package net.minecraft.world.item;

/**
 * Only the constructor is here, with none of Minecraft's shearing or block-breaking behaviour.
 */
public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }
}
