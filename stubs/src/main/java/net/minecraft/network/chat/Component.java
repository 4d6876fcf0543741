// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The text of this component alone, without siblings. */
    String ownText();

    /** getString: the plain text, with siblings, without formatting codes added. */
    default String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component sibling : m_7360_()) sb.append(sibling.getString());
        return sb.toString();
    }

    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = ((MutableComponent) this).shallowCopy();
        for (Component sibling : m_7360_()) copy.m_7220_(sibling.m_6881_());
        return copy;
    }

    /** Stand-in for Minecraft's Component.Serializer (JSON form of a component). */
    class Serializer {
        private static final Gson GSON = new Gson();

        /** toJson */
        public static String m_130703_(Component component) { return GSON.toJson(toTree(component)); }

        /** fromJson */
        @Nullable
        public static MutableComponent m_130701_(String json) {
            // Malformed JSON gives null here, where the game's fromJson throws a parse exception.
            try {
                return fromTree(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static JsonElement toTree(Component component) {
            MutableComponent c = (MutableComponent) component;
            JsonObject o = new JsonObject();
            if (c.key() != null) {
                o.addProperty("translate", c.key());
                if (c.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.args()) with.add(arg instanceof Component a ? toTree(a) : new JsonPrimitive(String.valueOf(arg)));
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.ownText());
            }
            Style style = c.m_7383_();
            // Only color, bold and italic are written here; the game's JSON also carries
            // underline, click and hover events and more.
            if (style.color() != null) o.addProperty("color", style.color().name().toLowerCase(Locale.ROOT));
            if (style.m_131154_()) o.addProperty("bold", true);
            if (style.m_131161_()) o.addProperty("italic", true);
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.m_7360_()) extra.add(toTree(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            // A JSON array fails here and the whole parse returns null; the game reads an array as
            // its first element with the rest appended.
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(fromTree(a));
                c = m_237110_(o.get("translate").getAsString(), args.toArray());
            } else {
                c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            }
            if (o.has("color")) c.m_130940_(ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase(Locale.ROOT)));
            if (o.has("bold") && o.get("bold").getAsBoolean()) c.m_130940_(ChatFormatting.BOLD);
            if (o.has("italic") && o.get("italic").getAsBoolean()) c.m_130940_(ChatFormatting.ITALIC);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromTree(x));
            return c;
        }
    }
}
