package com.example.template.forge;

import com.example.template.CommonClass;
import com.example.template.PlatformHooks;

import dev.architectury.platform.forge.EventBuses;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The Forge entry point of the mod.
 */
@Mod("puyu")
public class PuyuForge {

    public PuyuForge() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Architectury's deferred registers find the mod's bus here, so this must come before
        // CommonClass.init() registers them.
        EventBuses.registerModEventBus("puyu", modEventBus);
        CommonClass.init();
        ClientInit.init(modEventBus);
        // Break speed is a game event, so it goes on the global Forge bus, not the mod bus.
        MinecraftForge.EVENT_BUS.addListener(PuyuForge::onBreakSpeed);
    }

    private static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Starts from getNewSpeed(), so changes made by earlier listeners are kept and the
        // modifiers build on them.
        event.setNewSpeed(PlatformHooks.apply(event.getEntity(), event.getState(), event.getNewSpeed()));
    }
}
