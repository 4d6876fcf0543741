/*
 * Hooks client setup onto the mod event bus. Listeners are added only when FML reports the client
 * distribution, so a dedicated server adds none. Setup delegates to the client package's
 * ClientInit, and key registration adds the three keys held by ClientInputHandler.
 */
package com.example.template.forge;

import com.example.template.client.ClientInputHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ClientInit {

    public static void init(IEventBus modEventBus) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(ClientInit::onClientSetup);
            modEventBus.addListener(ClientInit::onRegisterKeyMappings);
        }
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Fully qualified because this class has the same simple name.
        com.example.template.client.ClientInit.init();
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ClientInputHandler.TALENT_KEY);
        event.register(ClientInputHandler.RUNE_PANEL_KEY);
        event.register(ClientInputHandler.EXIT_DUNGEON_KEY);
    }
}
