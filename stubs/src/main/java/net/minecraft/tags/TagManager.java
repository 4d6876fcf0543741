// Stand-in plumbing: what each tag holds, vanilla tags declared in code and the mods' data/<ns>/tags files (a static helper, unlike the game's TagManager reload listener).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class TagManager {
    private static final Map<TagKey<?>, Set<ResourceLocation>> VANILLA = new HashMap<>();
    /**
     * Resolved contents are cached for the rest of the run and never cleared, unlike the game's
     * tags, which are rebuilt on each data reload.
     */
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();

    private TagManager() {}

    /** Declares the vanilla content of a tag: ids, or #tags. */
    public static <T> TagKey<T> vanilla(TagKey<T> tag, String... entries) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String entry : entries) ids.add(new ResourceLocation(entry));
        VANILLA.put(tag, ids);
        return tag;
    }

    /** Whether the value (an item, a block, a damage type key) is in the tag: vanilla content and the mods' data/<ns>/tags files. */
    public static boolean contains(TagKey<?> tag, Object value) {
        ResourceLocation id = value instanceof ResourceKey<?> key ? key.m_135782_()
                : value instanceof Item item ? BuiltInRegistries.f_257033_.m_7981_(item)
                : value instanceof Block block ? BuiltInRegistries.f_256975_.m_7981_(block) : null;
        return id != null && resolve(tag, new HashSet<>()).contains(id);
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
        Set<ResourceLocation> cached = RESOLVED.get(tag);
        if (cached != null) return cached;
        Set<ResourceLocation> result = new HashSet<>();
        if (!visiting.add(tag)) return result;
        List<String> entries = new ArrayList<>();
        for (ResourceLocation id : VANILLA.getOrDefault(tag, Set.of())) entries.add(id.toString());
        String json = ResourceManager.read(new ResourceLocation(tag.location().m_135827_(), "tags/" + folder(tag) + "/" + tag.location().m_135815_() + ".json"), "data");
        if (json != null) {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("replace") && root.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement e : root.getAsJsonArray("values")) {
                entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            }
        }
        for (String entry : entries) {
            if (entry.startsWith("#")) result.addAll(resolve(TagKey.m_203882_(cast(tag.registry()), new ResourceLocation(entry.substring(1))), visiting));
            else result.add(new ResourceLocation(entry));
        }
        RESOLVED.put(tag, result);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> cast(ResourceKey<?> key) { return (ResourceKey<? extends Registry<T>>) key; }

    private static String folder(TagKey<?> tag) {
        String registry = tag.registry().m_135782_().m_135815_();
        // Only item, block and entity_type get plural folders here, while the game's data also
        // keeps fluid and game event tags in plural folders.
        return registry.equals("item") || registry.equals("block") || registry.equals("entity_type") ? registry + "s" : registry;
    }
}
