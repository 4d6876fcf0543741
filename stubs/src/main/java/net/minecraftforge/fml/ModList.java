// Stand-in for Forge's net.minecraftforge.fml.ModList.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, FMLModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public Optional<FMLModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    /** The ids of the loaded mods, in loading order. */
    public List<String> ids() { return new ArrayList<>(mods.keySet()); }

    /** The loaded mods' containers, in loading order. */
    public Collection<FMLModContainer> containers() { return mods.values(); }

    /**
     * A repeated id replaces the earlier container, where Forge rejects duplicate ids.
     */
    void add(FMLModContainer container) { mods.put(container.getModId(), container); }
}
