// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final Enchantment f_44965_ = register("protection", 4, false);
    public static final Enchantment f_44977_ = register("sharpness", 5, false);
    public static final Enchantment f_44984_ = register("efficiency", 5, false);
    public static final Enchantment f_44986_ = register("unbreaking", 3, false);
    public static final Enchantment f_44987_ = register("fortune", 3, false);
    public static final Enchantment f_44988_ = register("power", 5, false);
    public static final Enchantment f_44981_ = register("looting", 3, false);
    public static final Enchantment f_44962_ = register("mending", 1, true);

    /**
     * Registers plain Enchantments holding only a max level and a treasure flag, not Minecraft's
     * per-kind subclasses.
     */
    private static Enchantment register(String id, int maxLevel, boolean treasure) {
        return BuiltInRegistries.f_256876_.register(new ResourceLocation(id), new Enchantment(maxLevel, treasure));
    }
}
