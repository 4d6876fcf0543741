// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    /** get: data/<namespace>/structures/<path>.nbt from the mods' data, empty when there is none */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, key -> {
            String path = "data/" + key.m_135827_() + "/structures/" + key.m_135815_() + ".nbt";
            // Reads from the classpath, not through the server's resource manager or from a
            // world's generated structures folder as Minecraft does.
            InputStream resource = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path);
            if (resource == null) return Optional.empty();
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(resource))) {
                StructureTemplate template = new StructureTemplate();
                template.m_248985_(null, NbtIo.m_128928_(in));
                return Optional.of(template);
            } catch (IOException e) {
                return Optional.empty();
            }
        });
    }
}
