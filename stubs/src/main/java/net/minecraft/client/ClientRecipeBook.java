// Stand-in for Minecraft's net.minecraft.client.ClientRecipeBook (with RecipeBook's open state).
package net.minecraft.client;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.world.inventory.RecipeBookType;

public class ClientRecipeBook {
    private final Set<RecipeBookType> open = EnumSet.noneOf(RecipeBookType.class);

    /** isOpen: whether that menu type shows its recipe book */
    public boolean m_12691_(RecipeBookType type) { return open.contains(type); }

    /** setOpen */
    public void m_12693_(RecipeBookType type, boolean isOpen) {
        if (isOpen) open.add(type);
        else open.remove(type);
    }
}
