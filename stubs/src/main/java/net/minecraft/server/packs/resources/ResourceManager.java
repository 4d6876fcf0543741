// Stand-in plumbing: reads the mods' data and assets from the class path (a static helper, unlike the game's ResourceManager interface).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import org.jetbrains.annotations.Nullable;

public final class ResourceManager {
    private ResourceManager() {}

    /** The namespaces whose data and assets are on the class path: minecraft and every loaded mod. */
    public static List<String> namespaces() {
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        namespaces.addAll(ModList.get().ids());
        return namespaces;
    }

    /** Reads {@code <root>/<namespace>/<path>} from the class path as UTF-8, or null when absent. */
    @Nullable
    public static String read(ResourceLocation id, String root) {
        String path = root + "/" + id.m_135827_() + "/" + id.m_135815_();
        try (InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The names (without the suffix) of the files ending in the suffix in a class path folder. */
    public static List<String> list(String folder, String suffix) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> dirs = ResourceManager.class.getClassLoader().getResources(folder);
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> files = Files.list(Path.of(url.toURI()))) {
                    files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(suffix)).sorted()
                            .forEach(n -> names.add(n.substring(0, n.length() - suffix.length())));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }
}
