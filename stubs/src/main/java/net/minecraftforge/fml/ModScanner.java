// Stand-in plumbing (no host class): reads mods.toml and finds the @Mod classes, as FML's mod discovery does.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScanner {
    private ModScanner() {}

    /** The modId entries of a mods.toml's [[mods]] sections. */
    static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                if (line.startsWith("[")) section = line;
                else if (section.equals("[[mods]]") && line.startsWith("modId")) ids.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
        return ids;
    }

    /** The classes annotated @Mod under the class path root that holds that mods.toml, by mod id. */
    static Map<String, String> findModClasses(URL toml) throws IOException {
        Map<String, String> found = new HashMap<>();
        // A mods.toml found inside a jar gives no classes here, though FML also finds @Mod classes
        // in jars, so ModLoader then stops on that mod's first id.
        if (!"file".equals(toml.getProtocol())) return found;
        Path root = Path.of(URI.create(toml.toString())).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            public void visit(String name, Object value) {
                                if (name.equals("value")) found.put((String) value, reader.getClassName().replace('/', '.'));
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        return found;
    }
}
