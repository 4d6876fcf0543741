// Stand-in for Minecraft's net.minecraft.client.Options.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** The key mappings the game and the mods registered. */
    public List<KeyMapping> keyMappings() { return keyMappings; }
}
