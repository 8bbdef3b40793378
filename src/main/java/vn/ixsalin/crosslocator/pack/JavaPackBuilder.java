/*
 * Builds a Java-edition resource pack from the generated icons in two forms at once: a loose
 * folder tree under java-source and a zip archive. build() first deletes the old crosslocator
 * asset subtree, then collects every entry into one insertion-ordered map: the pack.mcmeta, an
 * optional pack.png, three sprite PNGs per icon and one waypoint style JSON per icon. It writes
 * that same map both as files and as the zip, so the two forms hold the same paths and bytes. The
 * result carries the zip bytes and their SHA-1.
 */
package vn.ixsalin.crosslocator.pack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.ixsalin.crosslocator.constructors.IconStyleDetail;
import vn.ixsalin.crosslocator.utils.HashUtil;

public class JavaPackBuilder {

    /**
     * The same settings as the Bedrock builder: indented output, with HTML-sensitive characters
     * written as-is.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * zipBytes is the array returned by the zip writer. sha1Bytes and sha1Hex are computed from
     * that array.
     */
    public record JavaPackResult(
            Path zipPath,
            Path mergeSourceDir,
            byte[] zipBytes,
            byte[] sha1Bytes,
            String sha1Hex,
            int iconCount
    ) {}

    public JavaPackResult build(
            Path packDir,
            Map<String, IconSpriteGenerator.GeneratedIcon> icons,
            byte[] packIconPng
    ) throws IOException {
        Files.createDirectories(packDir);
        // The loose copy lives in a fixed subfolder of packDir, so every build writes over the
        // same tree.
        Path mergeSourceDir = packDir.resolve("java-source");

        // Wipe stale resource paths
        PackZipWriter.deleteDirectoryRecursively(mergeSourceDir.resolve("assets").resolve("crosslocator"));
        Files.createDirectories(mergeSourceDir);

        Map<String, byte[]> entries = new LinkedHashMap<>();
        // As in the Bedrock pack, the metadata goes in first, so it leads both the folder writes
        // and the zip.
        entries.put("pack.mcmeta", buildPackMcmeta().getBytes(StandardCharsets.UTF_8));
        if (packIconPng != null && packIconPng.length > 0) {
            entries.put("pack.png", packIconPng);
        }

        for (IconSpriteGenerator.GeneratedIcon icon : icons.values()) {
            IconStyleDetail detail = icon.detail();
            String id = detail.getId();

            // Sprite files are named <id>_0, _1 and _2, with the largest first.
            String spriteBase = "assets/crosslocator/textures/gui/sprites/hud/locator_bar_dot/" + id;
            entries.put(spriteBase + "_0.png", icon.pngNear());
            entries.put(spriteBase + "_1.png", icon.pngMid());
            entries.put(spriteBase + "_2.png", icon.pngFar());

            // Writes one style file per icon id. Its sprite list comes from the detail and not
            // from these file paths.
            String stylePath = "assets/crosslocator/waypoint_style/" + id + ".json";
            entries.put(stylePath, buildWaypointStyleJson(detail).getBytes(StandardCharsets.UTF_8));
        }

        // Write entries to merge-source directory
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            Path target = mergeSourceDir.resolve(entry.getKey());
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            Files.write(target, entry.getValue());
        }

        // Compile deterministic zip
        Path zipPath = packDir.resolve("CrossLocator-JavaPack.zip");
        // The zip is built from the same map as the folder, not by reading the folder back. Any
        // leftover files in java-source therefore never reach the archive.
        byte[] zipBytes = PackZipWriter.writeDeterministicZip(zipPath, entries);
        byte[] sha1Bytes = HashUtil.sha1Bytes(zipBytes);
        String sha1Hex = HashUtil.toHex(sha1Bytes);

        return new JavaPackResult(zipPath, mergeSourceDir, zipBytes, sha1Bytes, sha1Hex, icons.size());
    }

    /**
     * Sets the support range twice, once as supported_formats and once as min_format/max_format,
     * both with the same bounds of 63 to 999.
     */
    private static String buildPackMcmeta() {
        JsonObject root = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 64);

        JsonObject supported = new JsonObject();
        supported.addProperty("min_inclusive", 63);
        supported.addProperty("max_inclusive", 999);
        pack.add("supported_formats", supported);
        pack.addProperty("min_format", 63);
        pack.addProperty("max_format", 999);
        pack.addProperty("description", "CrossLocator Waypoint Icons v1.0.0 — Example Devs");

        root.add("pack", pack);
        return GSON.toJson(root);
    }

    /**
     * Copies the detail's distances and sprite ids as they are. With generateAll's details, the
     * sprites are crosslocator:<id>_0, _1 and _2, in that order.
     */
    private static String buildWaypointStyleJson(IconStyleDetail detail) {
        JsonObject root = new JsonObject();
        root.addProperty("near_distance", detail.getNearDistance());
        root.addProperty("far_distance", detail.getFarDistance());

        JsonArray sprites = new JsonArray();
        for (String sprite : detail.getSpritePaths()) {
            sprites.add(sprite);
        }
        root.add("sprites", sprites);

        return GSON.toJson(root);
    }
}
