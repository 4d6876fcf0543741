// Stand-in for Forge's net.minecraftforge.fml.ModLoader.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    private ModLoader() {}

    /**
     * Loads the mods on the class path as Forge does: each META-INF/mods.toml names its mod ids,
     * the class annotated @Mod(id) is constructed, then on a client the mod buses get the key
     * mapping registration and the client setup events.
     */
    public static void loadMods(Dist dist) {
        FMLEnvironment.dist = dist;
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                Map<String, String> modClasses = ModScanner.findModClasses(toml);
                for (String modId : ModScanner.modIds(toml)) {
                    String className = modClasses.get(modId);
                    if (className == null) throw new IllegalStateException("No @Mod class for mod id " + modId);
                    FMLModContainer container = new FMLModContainer(modId);
                    ModList.get().add(container);
                    // Each mod is built as soon as its id is read, one at a time on this thread,
                    // where Forge constructs mods in parallel.
                    container.constructMod(Class.forName(className));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Failed to load mods", e);
        }
        if (dist.isClient()) {
            for (FMLModContainer container : ModList.get().containers()) container.getEventBus().post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
            for (FMLModContainer container : ModList.get().containers()) container.getEventBus().post(new FMLClientSetupEvent());
        }
    }
}
