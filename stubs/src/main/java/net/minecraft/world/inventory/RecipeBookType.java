// Stand-in for Minecraft's net.minecraft.world.inventory.RecipeBookType.
package net.minecraft.world.inventory;

public enum RecipeBookType {
    CRAFTING,
    FURNACE,
    BLAST_FURNACE,
    SMOKER
}
