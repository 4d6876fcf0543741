// Stand-in for Minecraft's net.minecraft.client.Options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

/**
 * Fixed six pixels per character, unlike Minecraft's per-glyph widths.
 */
public class Options {
    /** keyShift: sneak, left shift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    /** keySprint: sprint, left control */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, "key.categories.movement");
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    /** The key mappings the mods registered. */
    public List<KeyMapping> keyMappings() { return keyMappings; }
}
