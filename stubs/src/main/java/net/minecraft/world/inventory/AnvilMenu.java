// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public class AnvilMenu extends ItemCombinerMenu {
    public AnvilMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.f_39287_); }

    public AnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) { super(MenuType.ANVIL, id, inventory, access); }

    /**
     * createResult: two enchanted books combine their stored enchantments (equal levels go one
     * up, to the enchantment's maximum); anything else gives no result.
     */
    public void m_6640_() {
        ItemStack left = f_39769_.m_8020_(0);
        ItemStack right = f_39769_.m_8020_(1);
        // Unlike Minecraft's anvil, there is no repair, renaming, applying books to items, level
        // cost or conflict check between enchantments; only book plus book gives a result.
        if (left.m_41619_() || right.m_41619_() || !left.m_150930_(Items.f_42690_) || !right.m_150930_(Items.f_42690_)) {
            f_39768_.m_6836_(0, ItemStack.f_41583_);
            return;
        }
        ItemStack result = left.m_41777_();
        ListTag stored = EnchantedBookItem.m_41163_(result);
        for (Tag t : EnchantedBookItem.m_41163_(right)) {
            CompoundTag add = (CompoundTag) t;
            CompoundTag same = null;
            for (Tag s : stored) if (((CompoundTag) s).m_128461_("id").equals(add.m_128461_("id"))) same = (CompoundTag) s;
            if (same == null) {
                stored.add(add.m_6426_());
                continue;
            }
            Enchantment enchantment = BuiltInRegistries.f_256876_.m_7745_(new ResourceLocation(add.m_128461_("id")));
            int max = enchantment == null ? 1 : enchantment.m_6586_();
            int a = same.m_128451_("lvl"), b = add.m_128451_("lvl");
            same.m_128376_("lvl", (short) Math.min(max, a == b ? a + 1 : Math.max(a, b)));
        }
        result.m_41784_().m_128365_("StoredEnchantments", stored);
        f_39768_.m_6836_(0, result);
    }
}
