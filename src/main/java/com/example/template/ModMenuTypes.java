/*
 * Queues the mod's three menu types in one deferred register under "puyu". Each factory is wrapped
 * with MenuRegistry.ofExtended, which passes an extra buffer along with the window id and player
 * inventory.
 */
package com.example.template;

import com.example.template.block.menu.ForgingTableMenu;
import com.example.template.menu.GemBagMenu;
import com.example.template.menu.RunePanelMenu;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

public class ModMenuTypes {
    /**
     * ForgingTableMenu::new receives that buffer, while the rune panel and gem bag lambdas drop
     * it. So any data written to the buffer when a menu is opened reaches only ForgingTableMenu.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create("puyu", Registries.f_256798_);

    // FORGING TABLE MENU
    public static final RegistrySupplier<MenuType<ForgingTableMenu>> FORGING_TABLE_MENU =
            MENU_TYPES.register("forging_table", () -> MenuRegistry.ofExtended(ForgingTableMenu::new));

    // RUNE PANEL MENU
    public static final RegistrySupplier<MenuType<RunePanelMenu>> RUNE_PANEL_MENU =
            MENU_TYPES.register("rune_panel", () -> MenuRegistry.ofExtended(
                    (id, inv, buf) -> new RunePanelMenu(id, inv)
            ));

    //Gem_bag_menu
    public static final RegistrySupplier<MenuType<GemBagMenu>> GEM_BAG_MENU = MENU_TYPES.register("gem_bag_menu", () ->
            MenuRegistry.ofExtended((id, inv, buf) -> new GemBagMenu(id, inv)));

    /**
     * Must run during setup so the menu types exist before any of these menus is opened.
     */
    public static void register() {
        MENU_TYPES.register();
    }
}
