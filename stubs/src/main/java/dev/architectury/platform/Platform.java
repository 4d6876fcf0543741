// Stand-in for Architectury API's dev.architectury.platform.Platform.
package dev.architectury.platform;

import java.nio.file.Path;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Platform {
    private Platform() {}

    /** getConfigFolder */
    public static Path getConfigFolder() { return FMLPaths.CONFIGDIR.get(); }
}
