/*
 * Copies compiled classes out of Android archives into one folder: main lists the AARs, reads each
 * wanted inner jar fully into memory, and unpackJar streams that jar's entries to disk, so the
 * folder holds the merged contents of every jar.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path, so this unzips each AAR's classes.jar and libs/*.jar
 * from the folder args[0] into the class folder args[1] (manifests and signatures left out).
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when args[0] is not a readable directory, and the step then writes
        // nothing.
        if (aars == null) {
            return;
        }
        Path target = Path.of(args[1]);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // Any jar under libs/, including deeper folders such as libs/x/y.jar, counts.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry).readAllBytes(), target);
                    }
                }
            }
        }
    }

    private static void unpackJar(byte[] jar, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory() || name.equals("META-INF/MANIFEST.MF")
                        || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) {
                    continue;
                }
                Path out = target.resolve(name);
                // For a top-level entry the parent is the target folder itself, so
                // createDirectories also makes args[1] if needed.
                Files.createDirectories(out.getParent());
                // A class found in several jars ends up as the copy from the last jar unpacked.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
