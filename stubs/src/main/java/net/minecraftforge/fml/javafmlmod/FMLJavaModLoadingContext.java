// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import org.jetbrains.annotations.Nullable;

public class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();
    private final IEventBus modEventBus;

    FMLJavaModLoadingContext(IEventBus modEventBus) { this.modEventBus = modEventBus; }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() { return CURRENT.get(); }

    public IEventBus getModEventBus() { return modEventBus; }

    static void set(@Nullable FMLJavaModLoadingContext context) {
        if (context == null) CURRENT.remove();
        else CURRENT.set(context);
    }
}
