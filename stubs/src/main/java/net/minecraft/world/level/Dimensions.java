// Stand-in plumbing (no host class): the dimensions a server creates, the overworld and those the mods' data declares.
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/** The dimensions a server creates: the overworld, and those the mods' data/<ns>/dimension/*.json declare. */
public final class Dimensions {
    /** A plain flat overworld: bedrock, stone up to 59, dirt, grass at 63, sea level 63. */
    public static final LevelGenerator OVERWORLD = flat(-64, List.of(layer("minecraft:bedrock", 1), layer("minecraft:stone", 123),
            layer("minecraft:dirt", 3), layer("minecraft:grass_block", 1)), "minecraft:plains", 63, true);

    private Dimensions() {}

    /** Every declared dimension's generator, by dimension id. */
    public static Map<ResourceLocation, LevelGenerator> declared() {
        Map<ResourceLocation, LevelGenerator> result = new LinkedHashMap<>();
        for (String namespace : ResourceManager.namespaces()) {
            for (String name : ResourceManager.list("data/" + namespace + "/dimension", ".json")) {
                String json = ResourceManager.read(new ResourceLocation(namespace, "dimension/" + name + ".json"), "data");
                result.put(new ResourceLocation(namespace, name), parse(json, namespace));
            }
        }
        return result;
    }

    /** A dimension file's generator: the layers of a flat generator (none for a void one) over its type's bottom. */
    static LevelGenerator parse(String json, String namespace) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        ResourceLocation typeId = new ResourceLocation(root.get("type").getAsString());
        String typeJson = ResourceManager.read(new ResourceLocation(typeId.m_135827_(), "dimension_type/" + typeId.m_135815_() + ".json"), "data");
        JsonObject type = typeJson == null ? null : JsonParser.parseString(typeJson).getAsJsonObject();
        int minY = type == null ? -64 : type.get("min_y").getAsInt();
        JsonObject generator = root.getAsJsonObject("generator");
        List<List<BlockState>> layers = new ArrayList<>();
        String biome = "minecraft:plains";
        // A generator without flat settings, such as a noise one, yields no layers, so the
        // dimension stays empty, while Minecraft generates its terrain.
        if (generator.has("settings") && generator.get("settings").isJsonObject()) {
            JsonObject settings = generator.getAsJsonObject("settings");
            if (settings.has("biome")) biome = settings.get("biome").getAsString();
            if (settings.has("layers")) {
                for (JsonElement e : settings.getAsJsonArray("layers")) {
                    JsonObject layer = e.getAsJsonObject();
                    layers.add(layer(layer.get("block").getAsString(), layer.get("height").getAsInt()));
                }
            }
        }
        return flat(minY, layers, biome, 63, type == null || type.get("has_skylight").getAsBoolean());
    }

    private static List<BlockState> layer(String block, int height) {
        return Collections.nCopies(height, BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(block)).m_49966_());
    }

    private static LevelGenerator flat(int minY, List<List<BlockState>> layers, String biome, int seaLevel, boolean skyLight) {
        List<BlockState> states = new ArrayList<>();
        layers.forEach(states::addAll);
        Holder<Biome> holder = new Holder<>(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biome)), new Biome());
        // Height is fixed at 384 whatever the dimension type declares, while Minecraft takes it
        // from the type's height.
        return new LevelGenerator(minY, 384, seaLevel, states, holder, skyLight);
    }
}
