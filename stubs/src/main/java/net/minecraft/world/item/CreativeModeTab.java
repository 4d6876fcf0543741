// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private static final Map<Supplier<CreativeModeTab>, List<Item>> PENDING = new HashMap<>();
    private final Component displayName;
    private final Supplier<ItemStack> icon;
    private final List<Item> items = new ArrayList<>();

    public CreativeModeTab(Component displayName, Supplier<ItemStack> icon) {
        this.displayName = displayName;
        this.icon = icon;
    }

    /** The items listed in this tab, in registration order. */
    public List<Item> items() {
        PENDING.forEach((supplier, pending) -> {
            if (supplier.get() == this) {
                items.addAll(pending);
                pending.clear();
            }
        });
        return items;
    }

    static void addToTab(Supplier<CreativeModeTab> tab, Item item) {
        PENDING.computeIfAbsent(tab, t -> new ArrayList<>()).add(item);
    }
}
