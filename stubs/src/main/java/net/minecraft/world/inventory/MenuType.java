// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AnvilMenu> ANVIL = BuiltInRegistries.f_256818_.register(new ResourceLocation("anvil"), new MenuType<>(AnvilMenu::new));

    private final MenuType.MenuSupplier<T> constructor;

    public MenuType(MenuType.MenuSupplier<T> constructor) { this.constructor = constructor; }

    /** create */
    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }

    /** Stand-in for Minecraft's MenuType.MenuSupplier. */
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int id, Inventory inventory);
    }
}
