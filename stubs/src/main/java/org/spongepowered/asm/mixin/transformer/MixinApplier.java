// Stand-in for Mixin's org.spongepowered.asm.mixin.transformer.MixinTransformer: applies the mod's mixin configs to the compiled classes at build time.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Merges every mixin of a mixin config into its target class file, in place, as Mixin does when the
 * target class loads. Usage: {@code MixinApplier <classesDir> [config ...]}; without configs, those
 * the {@code [[mixins]]} entries of the directory's META-INF/mods.toml name (as FML hands them to
 * Mixin). The configs and their refmaps are read from the classes directory.
 * A target that already carries {@code @MixinMerged} for a mixin is left alone, so running again is safe.
 */
public final class MixinApplier {
    static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final int PUBLIC_ONLY = ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED);

    private final Path dir;
    /** Super class name and interface flag of every class looked at while computing frames. */
    private final Map<String, Object[]> hierarchy = new HashMap<>();

    private static final Gson GSON = new Gson();

    private MixinApplier(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) throw new IllegalArgumentException("usage: MixinApplier <classesDir> [mixinConfig ...]");
        MixinApplier applier = new MixinApplier(Paths.get(args[0]));
        List<String> configs = args.length > 1 ? List.of(args).subList(1, args.length) : applier.modsTomlConfigs();
        for (String config : configs) applier.apply(config);
    }

    /** The config entries of the mods.toml's [[mixins]] sections. */
    private List<String> modsTomlConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Path toml = dir.resolve("META-INF/mods.toml");
        if (!Files.exists(toml)) return configs;
        String section = "";
        for (String line : Files.readAllLines(toml)) {
            line = line.trim();
            if (line.startsWith("[")) section = line;
            else if (section.equals("[[mixins]]") && line.startsWith("config")) configs.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
        }
        return configs;
    }

    @SuppressWarnings("unchecked")
    private void apply(String configName) throws IOException {
        // Only package, refmap, the three mixin lists and injectors.defaultRequire are read. Keys
        // that Mixin honours, such as plugin, priority and required, are ignored.
        Map<String, Object> config = GSON.fromJson(Files.readString(dir.resolve(configName)), Map.class);
        String pkg = ((String) config.get("package")).replace('.', '/');
        Map<String, Map<String, String>> refmap = Map.of();
        if (config.get("refmap") instanceof String refmapName) {
            Map<String, Object> json = GSON.fromJson(Files.readString(dir.resolve(refmapName)), Map.class);
            refmap = (Map<String, Map<String, String>>) json.get("mappings");
        }
        int require = config.get("injectors") instanceof Map<?, ?> inj && inj.get("defaultRequire") instanceof Number n ? n.intValue() : 0;

        // Both sides are applied: the stand-in host carries client and server classes together.
        Map<String, ClassNode> mixins = new LinkedHashMap<>();
        Map<String, String> targets = new HashMap<>();
        for (String side : List.of("mixins", "client", "server")) {
            for (Object name : (List<Object>) config.getOrDefault(side, List.of())) {
                ClassNode mixin = read(pkg + "/" + name);
                mixins.put(mixin.name, mixin);
                targets.put(mixin.name, targetOf(mixin));
            }
        }
        // Everything is merged in memory first, so a failing mixin leaves the class files untouched.
        Map<String, ClassNode> changed = new LinkedHashMap<>();
        int applied = 0;
        for (ClassNode mixin : mixins.values()) {
            String name = targets.get(mixin.name);
            ClassNode target = changed.containsKey(name) ? changed.get(name) : read(name);
            if (!isMerged(target.invisibleAnnotations, mixin.name)) {
                new MixinMerger(mixin, target, targets, refmap.getOrDefault(mixin.name, Map.of()), require).merge();
                changed.put(name, target);
                applied++;
            }
        }
        for (ClassNode target : changed.values()) write(target, ClassWriter.COMPUTE_FRAMES);
        for (ClassNode mixin : mixins.values()) publishSyntheticInners(mixin);
        System.out.println("MixinApplier: " + applied + " of " + mixins.size() + " mixins applied ("
                + (mixins.size() - applied) + " already merged)");
    }

    private static String targetOf(ClassNode mixin) {
        for (AnnotationNode a : annotations(mixin.invisibleAnnotations)) {
            if (a.desc.equals(MIXIN)) {
                // Only class literals in value are read; Mixin also accepts target names given as
                // strings in targets.
                List<?> value = (List<?>) MixinMerger.value(a, "value");
                if (value.size() != 1) throw new IllegalStateException(mixin.name + ": exactly one @Mixin target is supported");
                return ((Type) value.get(0)).getInternalName();
            }
        }
        throw new IllegalStateException(mixin.name + " has no @Mixin annotation");
    }

    static List<AnnotationNode> annotations(List<AnnotationNode> list) {
        return list == null ? List.of() : list;
    }

    static boolean isMerged(List<AnnotationNode> list, String mixinName) {
        for (AnnotationNode a : annotations(list)) {
            if (a.desc.equals(MERGED) && mixinName.replace('/', '.').equals(MixinMerger.value(a, "mixin"))) return true;
        }
        return false;
    }

    /**
     * javac's synthetic inner classes of a mixin (the enum switch map) stay where they are; the merged
     * code now calls them from the target's package, so they are made public, as Mixin does.
     */
    private void publishSyntheticInners(ClassNode mixin) throws IOException {
        for (InnerClassNode inner : mixin.innerClasses) {
            if (!inner.name.startsWith(mixin.name + "$")) continue;
            ClassNode cn = read(inner.name);
            if ((cn.access & Opcodes.ACC_SYNTHETIC) == 0) {
                throw new IllegalStateException(inner.name + ": only synthetic inner classes of a mixin are supported");
            }
            cn.access = cn.access & PUBLIC_ONLY | Opcodes.ACC_PUBLIC;
            for (InnerClassNode ic : cn.innerClasses) {
                if (ic.name.equals(cn.name)) ic.access = ic.access & PUBLIC_ONLY | Opcodes.ACC_PUBLIC;
            }
            for (FieldNode f : cn.fields) f.access = f.access & PUBLIC_ONLY | Opcodes.ACC_PUBLIC;
            for (MethodNode m : cn.methods) {
                if (!m.name.equals("<clinit>")) m.access = m.access & PUBLIC_ONLY | Opcodes.ACC_PUBLIC;
            }
            write(cn, 0);
        }
    }

    private ClassNode read(String name) throws IOException {
        ClassNode cn = new ClassNode();
        new ClassReader(Files.readAllBytes(classFile(name))).accept(cn, 0);
        return cn;
    }

    private void write(ClassNode cn, int flags) throws IOException {
        ClassWriter cw = new ClassWriter(flags) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return commonSuperClass(a, b);
            }
        };
        cn.accept(cw);
        Files.write(classFile(cn.name), cw.toByteArray());
    }

    private Path classFile(String name) {
        return dir.resolve(name + ".class");
    }

    /** Like ClassWriter's, but reads class headers from the classes directory or the classpath instead of loading them. */
    private String commonSuperClass(String a, String b) {
        if (isInterface(a) || isInterface(b)) return "java/lang/Object";
        List<String> supersOfA = new ArrayList<>();
        for (String s = a; s != null; s = superOf(s)) supersOfA.add(s);
        for (String s = b; s != null; s = superOf(s)) {
            if (supersOfA.contains(s)) return s;
        }
        return "java/lang/Object";
    }

    private boolean isInterface(String name) {
        return (Boolean) header(name)[1];
    }

    private String superOf(String name) {
        return (String) header(name)[0];
    }

    private Object[] header(String name) {
        return hierarchy.computeIfAbsent(name, n -> {
            try (InputStream in = Files.exists(classFile(n)) ? Files.newInputStream(classFile(n))
                    : MixinApplier.class.getClassLoader().getResourceAsStream(n + ".class")) {
                // An unknown class counts as a plain class right under Object.
                if (in == null) return new Object[] {n.equals("java/lang/Object") ? null : "java/lang/Object", false};
                ClassReader reader = new ClassReader(in);
                return new Object[] {reader.getSuperName(), (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0};
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + n, e);
            }
        });
    }
}
