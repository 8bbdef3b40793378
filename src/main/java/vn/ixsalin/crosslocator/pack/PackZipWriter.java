/*
 * Writes pack archives so that the same entries always give the same bytes: entries go in the
 * map's order, each with one fixed local timestamp and no extra fields, so the SHA-1 of a pack
 * only changes when its content does. Also removes a generated folder tree before a rebuild.
 */
package vn.ixsalin.crosslocator.pack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PackZipWriter {

    /**
     * Set as a local date-time, which is stored as-is in the DOS time field, so the bytes do not
     * depend on the machine's time zone.
     */
    private static final LocalDateTime FIXED_TIME = LocalDateTime.of(2020, 1, 1, 0, 0, 0);

    private PackZipWriter() {
    }

    /** Writes the zip to the given path (creating parent folders) and returns its bytes. */
    public static byte[] writeDeterministicZip(Path zip, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(buffer)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTimeLocal(FIXED_TIME);
                out.putNextEntry(zipEntry);
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        byte[] bytes = buffer.toByteArray();
        if (zip.getParent() != null) {
            Files.createDirectories(zip.getParent());
        }
        Files.write(zip, bytes);
        return bytes;
    }

    /** Deletes the folder and everything under it, deepest paths first; nothing when absent. */
    public static void deleteDirectoryRecursively(Path dir) throws IOException {
        if (dir == null || !Files.exists(dir)) {
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(dir)) {
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path path : paths) {
            Files.delete(path);
        }
    }
}
