// Stand-in for Minecraft's net.minecraft.locale.Language.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static final Map<String, String> VANILLA = Map.of(
            "permissions.requires.player", "A player is required to run this command here",
            "argument.entity.notfound.player", "No player was found",
            "command.failed", "An unexpected error occurred trying to execute that command",
            "container.inventory", "Inventory",
            "item.modifiers.mainhand", "When in Main Hand:",
            "item.modifiers.offhand", "When in Off Hand:",
            "item.modifiers.head", "When on Head:",
            "item.modifiers.chest", "When on Body:",
            "item.modifiers.legs", "When on Legs:",
            "item.modifiers.feet", "When on Feet:");
    private static final Map<String, String> VANILLA_MODIFIERS = Map.of(
            "attribute.modifier.plus.0", "+%s %s",
            "attribute.modifier.plus.1", "+%s%% %s",
            "attribute.modifier.plus.2", "+%s%% %s",
            "attribute.modifier.take.0", "-%s %s",
            "attribute.modifier.take.1", "-%s%% %s",
            "attribute.modifier.take.2", "-%s%% %s",
            "attribute.modifier.equals.0", "%s %s",
            "attribute.modifier.equals.1", "%s%% %s",
            "attribute.modifier.equals.2", "%s%% %s");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /** getInstance: the client's language, zh_cn, read from every namespace's assets. */
    public static Language m_128107_() {
        // The game loads the chosen language over en_us and reloads it with resources; here zh_cn
        // is fixed and loaded only once.
        if (instance == null) instance = load("zh_cn");
        return instance;
    }

    private static Language load(String code) {
        Language language = new Language();
        for (String namespace : ResourceManager.namespaces()) {
            String json = ResourceManager.read(new ResourceLocation(namespace, "lang/" + code + ".json"), "assets");
            if (json == null) continue;
            JsonParser.parseString(json).getAsJsonObject().entrySet()
                    .forEach(e -> language.entries.put(e.getKey(), e.getValue().getAsString()));
        }
        return language;
    }

    /** getOrDefault: the game's own lines the stand-in prints, and vanilla names made from their ids, are built in */
    public String m_6834_(String key) {
        String value = entries.get(key);
        if (value != null) return value;
        value = VANILLA.get(key);
        if (value == null) value = VANILLA_MODIFIERS.get(key);
        if (value != null) return value;
        // The game returns the key for any missing entry; names built here, as Diamond Sword from
        // item.minecraft.diamond_sword, exist only in this stub.
        if (key.matches("(item|block|entity|effect|enchantment)\\.minecraft\\.[a-z_]+|attribute\\.name\\.generic\\.[a-z_]+")) {
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
                name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return name.toString();
        }
        return key;
    }
}
