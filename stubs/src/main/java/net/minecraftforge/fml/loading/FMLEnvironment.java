// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this process runs: set by the launcher before mods are constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
