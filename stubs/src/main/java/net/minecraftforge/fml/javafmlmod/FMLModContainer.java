// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLModContainer.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

public class FMLModContainer {
    private final String modId;
    private final IEventBus eventBus = BusBuilder.build();
    private Object mod;

    public FMLModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public Object getMod() { return mod; }

    /** Constructs the mod's @Mod class with this container's event bus as the loading context, as Forge does. */
    public void constructMod(Class<?> modClass) {
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(eventBus));
        try {
            mod = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create mod instance. ModID: " + modId, e);
        } finally {
            FMLJavaModLoadingContext.set(null);
        }
    }
}
