import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: Maven puts no AAR on a class path, so this copies the .class entries of each AAR's
 * classes.jar into a class folder. Arguments are pairs: a folder of AARs, then the class folder.
 */
public class AarClasses {
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            File[] aars = new File(args[i]).listFiles((dir, name) -> name.endsWith(".aar"));
            if (aars == null) {
                continue;
            }
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    ZipEntry classesJar = zip.getEntry("classes.jar");
                    if (classesJar == null) {
                        continue;
                    }
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classesJar))) {
                        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                            if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                                continue;
                            }
                            Path target = Path.of(args[i + 1], entry.getName());
                            Files.createDirectories(target.getParent());
                            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
