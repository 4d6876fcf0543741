// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /**
     * selectEnchantment: one or more distinct enchantments at levels that grow with the given
     * enchanting level, treasure ones only when allowed.
     */
    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<Enchantment> candidates = new ArrayList<>();
        for (Enchantment e : BuiltInRegistries.f_256876_) {
            if (treasure || !e.m_6591_()) candidates.add(e);
        }
        List<EnchantmentInstance> result = new ArrayList<>();
        if (level <= 0 || candidates.isEmpty()) return result;
        // Picks uniformly at random and ignores the stack, enchantability, weights and
        // compatibility, unlike Minecraft's weighted selection.
        int count = 1 + random.m_188503_(Math.max(1, level / 10));
        for (int i = 0; i < count && !candidates.isEmpty(); i++) {
            Enchantment e = candidates.remove(random.m_188503_(candidates.size()));
            int lvl = Math.max(1, Math.min(e.m_6586_(), 1 + level * e.m_6586_() / 30));
            result.add(new EnchantmentInstance(e, lvl));
        }
        return result;
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(enchantment);
        for (Tag t : stack.m_41785_()) {
            CompoundTag entry = (CompoundTag) t;
            // The level is not clamped to 0 to 255, unlike Minecraft.
            if (id.toString().equals(entry.m_128461_("id"))) return entry.m_128451_("lvl");
        }
        return 0;
    }
}
