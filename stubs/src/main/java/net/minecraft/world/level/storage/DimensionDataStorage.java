// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    /** computeIfAbsent: the cached data, else the file's, else a new one */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = new File(dataFolder, name + ".dat");
            if (file.exists()) {
                try {
                    // No data fixing of older versions is applied here, unlike Minecraft.
                    data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
                } catch (IOException e) {
                    // A file that cannot be read throws here, where Minecraft logs the error and
                    // makes a new entry.
                    throw new UncheckedIOException(e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: every dirty entry goes to its file */
    public void m_78151_() {
        dataFolder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(new File(dataFolder, name + ".dat")));
    }
}
