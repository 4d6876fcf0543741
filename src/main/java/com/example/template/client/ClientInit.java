/*
 * Runs the client-only setup: registers the tooltip and input handlers, binds each menu type to
 * the screen that draws it, and then sets up the inventory button handler.
 */
package com.example.template.client;

import com.example.template.ModMenuTypes;
import com.example.template.client.screen.ForgingTableScreen;
import com.example.template.client.screen.GemBagScreen;
import com.example.template.client.screen.RunePanelScreen;

import dev.architectury.registry.menu.MenuRegistry;

public class ClientInit {
    public static void init() {
        // Each tooltip handler registers its own listener on the item tooltip event, and all of
        // them edit the same list of lines.
        RefiningTooltipHandler.init();
        EmeraldUpgradeTooltipHandler.init(); // 武器/护甲/工具强化显示
        BreakthroughTooltipHandler.init(); // 强化突破显示
        AttributeMergeTooltipHandler.init(); // 属性合并显示
        ClientInputHandler.init();
        
        // Register Screens
        MenuRegistry.registerScreenFactory(ModMenuTypes.FORGING_TABLE_MENU.get(), (menu, inventory, title) -> 
            new ForgingTableScreen(menu, inventory, title));
            
        // Screens are looked up by menu type, so each factory must be registered against the same
        // menu type that the server-side menu uses.
        MenuRegistry.registerScreenFactory(ModMenuTypes.RUNE_PANEL_MENU.get(), (menu, inventory, title) -> 
            new RunePanelScreen(menu, inventory, title));
            
        MenuRegistry.registerScreenFactory(ModMenuTypes.GEM_BAG_MENU.get(), (menu, inventory, title) -> 
            new GemBagScreen(menu, inventory, title));
            
        // Inventory Button Handler
        InventoryButtonHandler.init();
    }
}
