// Stand-in for Architectury API's dev.architectury.platform.Platform.
package dev.architectury.platform;

import java.nio.file.Path;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Platform {
    private Platform() {}

    /** getGameFolder: the game directory, set by the stand-in launcher (the working directory by default) */
    public static Path getGameFolder() { return FMLPaths.GAMEDIR.get(); }

    /** getConfigFolder */
    public static Path getConfigFolder() { return FMLPaths.CONFIGDIR.get(); }
}
