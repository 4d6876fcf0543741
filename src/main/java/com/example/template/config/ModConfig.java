/*
 * Reads the mod's settings through reflection: every public static non-final field is a setting,
 * and its initial value, stored as text in DEFAULTS by the static block, is both what a new file
 * is written with and what any missing or unparseable key falls back to. load() reads
 * config/puyu.properties from the platform config folder, or creates it if absent. It then parses
 * one value per field by that field's type and assigns it, so the fields hold the file's values
 * only after load() has run.
 */
package com.example.template.config;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * Mod settings. Each public static field is one key of config/puyu.properties (same name; arrays
 * as comma-separated values). load() writes the file with these defaults when it is absent.
 */
public class ModConfig {

    // Upgrade levels
    public static int WEAPON_MAX_LEVEL = 24;
    public static int ARMOR_MAX_LEVEL = 8;
    public static int TOOL_MAX_LEVEL = 36;
    public static int WEAPON_DUAL_THRESHOLD = 20;
    public static int ARMOR_DUAL_THRESHOLD = 5;
    public static int TOOL_DUAL_THRESHOLD = 30;
    // Success rates in percent; the tables are indexed by the current level
    public static int[] WEAPON_SUCCESS_RATES = {100, 95, 90, 85, 80, 75, 70, 65, 60, 55, 50, 45, 40, 35, 30, 30, 25, 25, 20, 20};
    public static int[] ARMOR_SUCCESS_RATES = {90, 75, 60, 45, 30};
    public static int TOOL_SUCCESS_RATE_LOW = 60;
    public static int TOOL_SUCCESS_RATE_HIGH = 40;
    public static int DUAL_UPGRADE_SUCCESS_RATE = 40;
    public static float BREAKTHROUGH_STONE_DROP_CHANCE = 0.03F;

    // Refining: a value is MAX with MAX_VALUE_CHANCE, otherwise uniform in [MIN, MAX)
    public static double REFINING_MIN_VALUE = 0.05;
    public static double REFINING_MAX_VALUE = 0.15;
    public static double REFINING_MAX_VALUE_CHANCE = 0.10;

    // Dungeon; DUNGEON_IDENTIFY_RATES[i] is the chance of level i+1 on identification
    public static int DUNGEON_MAX_TIER = 10;
    public static float[] DUNGEON_IDENTIFY_RATES = {0.5F, 0.3F, 0.2F};
    public static float DUNGEON_SPAWN_CHANCE_BASE = 0.3F;

    // Rune panel
    public static int RUNE_COST_LIMIT = 20;

    // Talents
    public static int TALENT_PAGE1_MAX_POINTS = 30;
    public static int TALENT_PAGE2_MAX_POINTS = 20;
    public static boolean ALLOW_MULTIPLE_CLASSES = false;
    public static int TALENT_SUMMON_LIMIT = 6;
    public static int TALENT_STORM_LORD_FLIGHT_BRIGHTNESS = 7;
    public static int TALENT_VALKYRIE_FLIGHT_DURATION = 200;
    public static float LEGEND_ASSASSIN_BACKSTAB_DAMAGE = 0.5F;
    public static float LEGEND_BERSERKER_HP_DAMAGE_RATIO = 1.0F;
    public static float LEGEND_DIMENSION_TRAVELER_STATS = 0.2F;
    public static float LEGEND_MOUNTAIN_GIANT_HP = 20.0F;
    public static float LEGEND_NATURE_SPIRIT_STATS = 0.2F;
    public static float LEGEND_NIGHT_STALKER_ALL_STATS = 0.2F;
    public static float LEGEND_PALADIN_HEAL_AMOUNT = 0.1F;
    public static float LEGEND_PALADIN_HEAL_CHANCE = 0.2F;
    public static float LEGEND_SEA_SOVEREIGN_ATTACK = 0.3F;
    public static float LEGEND_SEA_SOVEREIGN_DEFENSE = 0.3F;
    public static float LEGEND_SOUL_HARVESTER_PER_SOUL = 0.01F;
    public static float LEGEND_STORM_LORD_FLY_SPEED = 0.5F;
    public static float LEGEND_VALKYRIE_ALL_STATS = 0.2F;
    public static float LEGEND_VAMPIRE_LIFESTEAL = 0.1F;
    public static float LEGEND_WARLOCK_DEBUFF_CHANCE = 0.2F;
    public static float LEGEND_WORLD_EXPLORER_PER_BIOME = 0.01F;
    public static float LEGEND_WORLD_EXPLORER_MAX_BIOME = 0.5F;
    public static float ULTIMATE_ARCHMAGE_FANG_CHANCE = 0.2F;
    public static float ULTIMATE_ARCHMAGE_FANG_DAMAGE = 6.0F;
    public static float ULTIMATE_ARCHMAGE_SPEED = 0.2F;

    // Jade tablets (fractions unless named *_TICKS)
    public static float YUBAN3_DAMAGE_PER_FOOD = 0.02F;
    public static double YUBAN4_MOUNT_SPEED = 0.3;
    public static float YUBAN8_HEAL_PERCENT = 0.05F;
    public static boolean YUBAN8_FORCE_FIRE_VISUAL = true;
    public static float YUBAN9_HP_PERCENT = 0.05F;
    public static int YUBAN9_HP_CD_TICKS = 100;
    public static int YUBAN9_VEL_CD_TICKS = 40;
    public static float YUBAN9_VEL_DAMAGE_FACTOR = 1.0F;
    public static float YUBAN9_VEL_MAX_DAMAGE = 20.0F;
    public static float YUBAN10_LIGHTNING_PERCENT = 0.05F;
    public static int YUBAN11_DISSIPATE_TICKS = 600;
    public static float YUBAN21_SPEED_PER_HIT = 0.05F;
    public static float YUBAN21_MAX_SPEED = 0.5F;
    public static int YUBAN21_RESET_TICKS = 60;
    public static float YUBAN22_CHANCE_PER_SLAB = 0.05F;

    /**
     * Filled once, before load() can change any field. Because static initializers run in textual
     * order, the static block below sees the declared values only while it stays after the field
     * declarations.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        // Arrays become comma-joined text, e.g. ARMOR_SUCCESS_RATES gives "90,75,60,45,30".
        for (Field f : settings()) DEFAULTS.put(f.getName(), format(get(f)));
    }

    /**
     * Reads config/puyu.properties (writing it with the defaults if absent). A missing or
     * malformed value leaves that setting at its default.
     */
    public static void load() {
        Path file = Platform.getConfigFolder().resolve("puyu.properties");
        Properties props = new Properties();
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
            } else {
                // When the file is created, props stays empty, so the loop below gives every field
                // its default.
                StringBuilder sb = new StringBuilder("# puyu settings\n");
                for (Field f : settings()) sb.append(f.getName()).append('=').append(DEFAULTS.get(f.getName())).append('\n');
                Files.createDirectories(file.getParent());
                Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // A read or write failure is only logged; the loop still runs, and keys not loaded
            // fall back to their defaults.
            System.err.println("[puyu] config file " + file + ": " + e);
        }
        for (Field f : settings()) {
            String def = DEFAULTS.get(f.getName());
            // The default string is never null here, since DEFAULTS was built from the same field
            // list.
            String value = props.getProperty(f.getName(), def).trim();
            Object parsed;
            try {
                // An array is parsed as a whole, so one bad element, as in "100,abc", sends the
                // entire array back to its default; a good array may differ in length from the
                // default, e.g. "90,75" gives two entries.
                parsed = parse(f.getType(), value);
            } catch (RuntimeException e) {
                System.err.println("[puyu] bad config value " + f.getName() + "=" + value + ", using the default");
                // Defaults were produced by format() from values of the same type, so they parse
                // back.
                parsed = parse(f.getType(), def);
            }
            set(f, parsed);
        }
    }

    /**
     * The private final DEFAULTS map is excluded by this filter. The order of getDeclaredFields is
     * unspecified, so keys in a newly written file need not follow declaration order.
     */
    private static List<Field> settings() {
        List<Field> fields = new ArrayList<>();
        for (Field f : ModConfig.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && !Modifier.isFinal(mod)) fields.add(f);
        }
        return fields;
    }

    private static Object get(Field f) {
        try {
            // The null receiver is used because every setting is static.
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object value) {
        try {
            f.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(Object value) {
        // Scalars go through String.valueOf, e.g. 0.03F becomes "0.03" and false becomes "false".
        if (!value.getClass().isArray()) return String.valueOf(value);
        StringJoiner joiner = new StringJoiner(",");
        for (int i = 0; i < Array.getLength(value); i++) joiner.add(String.valueOf(Array.get(value, i)));
        return joiner.toString();
    }

    private static Object parse(Class<?> type, String s) {
        // Integer.parseInt rejects a decimal such as "1.5", so such a value falls back to the
        // default.
        if (type == int.class) return Integer.parseInt(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) {
            // Boolean.parseBoolean maps any other text to false, so other text is rejected here,
            // letting load() fall back to the default instead.
            if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) throw new IllegalArgumentException(s);
            return Boolean.parseBoolean(s);
        }
        if (type.isArray()) {
            // String.split drops trailing empty pieces, so "1,2," gives two elements, while an
            // empty value gives one empty element that fails to parse as a number.
            String[] parts = s.split(",");
            Object array = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) Array.set(array, i, parse(type.getComponentType(), parts[i].trim()));
            return array;
        }
        // Only int, float, double, boolean and arrays of them are handled. A field of any other
        // type throws here, and since the fallback parses its default the same way, load() ends
        // with that exception.
        throw new IllegalArgumentException("unsupported type " + type);
    }
}
