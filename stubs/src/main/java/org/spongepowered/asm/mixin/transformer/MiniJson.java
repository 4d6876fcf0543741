// Stand-in for Mixin's transformer: the small JSON reader the applier uses for the mixin config and refmap.
package org.spongepowered.asm.mixin.transformer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads plain JSON into Map / List / String / Double / Boolean / null. Enough for a mixin config and
 * a refmap; no validation beyond what those two shapes need.
 */
final class MiniJson {
    private final String s;
    private int i;

    private MiniJson(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new MiniJson(text).value();
    }

    private Object value() {
        skipSpace();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (closes('}')) return map;
            do {
                skipSpace();
                String key = (String) value();
                skipSpace();
                i++; // ':'
                map.put(key, value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (closes(']')) return list;
            do {
                list.add(value());
                skipSpace();
            } while (s.charAt(i++) == ',');
            return list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            i++;
            while ((c = s.charAt(i++)) != '"') {
                // Only the escapes these files can hold: a backslash takes the next character as is.
                b.append(c == '\\' ? s.charAt(i++) : c);
            }
            return b.toString();
        }
        int start = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(start, i);
        return switch (word) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            case "null" -> null;
            default -> Double.valueOf(word);
        };
    }

    /** Steps over the opening bracket; true (and steps over the closing one) when the container is empty. */
    private boolean closes(char close) {
        i++;
        skipSpace();
        if (s.charAt(i) != close) return false;
        i++;
        return true;
    }

    private void skipSpace() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }
}
