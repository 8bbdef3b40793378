/*
 * Packages a set of generated waypoint icons into a Bedrock resource pack and the side files
 * Geyser needs to use it. build() first gathers every archive entry into an insertion-ordered map:
 * the manifest, an optional pack icon, three PNG sizes per icon, and a texture list. It then
 * writes that map as one .mcpack, hashes the returned bytes with SHA-1, and writes a separate
 * mappings JSON and a plain-text setup guide next to the archive. The static helpers only turn
 * data into strings, and build() is the only place that touches the file system.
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

public class BedrockPackBuilder {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Holds the output paths plus the SHA-1 of the archive in raw and hex form. iconCount is the
     * number of icons, not the number of files; each icon adds three PNGs.
     */
    public record BedrockPackResult(
            Path mcpackPath,
            Path geyserMappingsPath,
            Path readmePath,
            byte[] sha1Bytes,
            String sha1Hex,
            int iconCount
    ) {}

    public BedrockPackResult build(
            Path packDir,
            Map<String, IconSpriteGenerator.GeneratedIcon> icons,
            byte[] packIconPng
    ) throws IOException {
        // Must come before any write, because the archive, the mappings folder and the readme all
        // resolve against packDir.
        Files.createDirectories(packDir);

        // 1. Build the mcpack
        Map<String, byte[]> mcpackEntries = new LinkedHashMap<>();
        // The map keeps insertion order, so the manifest is always the first entry, followed by
        // the icon, the textures and finally the texture list.
        mcpackEntries.put("manifest.json", buildManifestJson().getBytes(StandardCharsets.UTF_8));
        // A null or zero-length icon is left out, so the archive then has no pack_icon.png entry.
        if (packIconPng != null && packIconPng.length > 0) {
            mcpackEntries.put("pack_icon.png", packIconPng);
        }

        // Add textures and texture list
        JsonArray texturesList = new JsonArray();
        // Icons are visited in the map's iteration order. With the LinkedHashMap from generateAll,
        // that means built-ins first and then custom files, so the entry order stays stable
        // between builds.
        for (IconSpriteGenerator.GeneratedIcon icon : icons.values()) {
            String id = icon.detail().getId();
            String base = "textures/ui/crosslocator/" + id;

            mcpackEntries.put(base + "_0.png", icon.pngNear());
            mcpackEntries.put(base + "_1.png", icon.pngMid());
            mcpackEntries.put(base + "_2.png", icon.pngFar());

            texturesList.add(base + "_0");
            texturesList.add(base + "_1");
            texturesList.add(base + "_2");
        }
        // Lists the texture paths without the .png suffix. For 14 icons this holds 42 strings, in
        // the same order the PNGs were added.
        mcpackEntries.put("textures/textures_list.json", GSON.toJson(texturesList).getBytes(StandardCharsets.UTF_8));

        Path mcpackPath = packDir.resolve("CrossLocator-BedrockPack.mcpack");
        // The hash is taken over the byte array that the writer returns, not over a re-read of the
        // file.
        byte[] mcpackBytes = PackZipWriter.writeDeterministicZip(mcpackPath, mcpackEntries);
        byte[] sha1Bytes = HashUtil.sha1Bytes(mcpackBytes);
        String sha1Hex = HashUtil.toHex(sha1Bytes);

        // 2. Generate mappings for Geyser
        Path mappingsDir = packDir.resolve("geyser_custom_mappings");
        Files.createDirectories(mappingsDir);
        Path mappingsPath = mappingsDir.resolve("crosslocator_waypoints.json");
        // Gives one style key for each icon, and each style points at the three texture paths that
        // were just packed.
        Files.writeString(mappingsPath, buildGeyserMappingsJson(icons), StandardCharsets.UTF_8);

        // 3. Write Geyser setup instructions Readme
        Path readmePath = packDir.resolve("README_GEYSER.txt");
        Files.writeString(readmePath, buildGeyserReadme(), StandardCharsets.UTF_8);

        return new BedrockPackResult(
                mcpackPath,
                mappingsPath,
                readmePath,
                sha1Bytes,
                sha1Hex,
                icons.size()
        );
    }

    /**
     * Every value here is constant, so the manifest text is the same on every build.
     */
    private static String buildManifestJson() {
        JsonObject root = new JsonObject();
        root.addProperty("format_version", 2);

        JsonArray version = new JsonArray();
        version.add(1);
        version.add(0);
        version.add(0);

        JsonArray minEngine = new JsonArray();
        minEngine.add(1);
        minEngine.add(21);
        minEngine.add(90);

        JsonObject header = new JsonObject();
        header.addProperty("name", "CrossLocator Bedrock Icons");
        header.addProperty("description", "Auto-generated Locator Bar waypoint icons for Geyser/Bedrock — Example Devs");
        // The header and module UUIDs are derived from two different fixed seed strings, so their
        // inputs never change between builds and never equal each other.
        header.addProperty("uuid", HashUtil.deterministicUuid("crosslocator-bedrock-header-v1").toString());
        header.add("version", version);
        header.add("min_engine_version", minEngine);
        root.add("header", header);

        JsonObject module = new JsonObject();
        module.addProperty("description", "CrossLocator Waypoint Textures");
        module.addProperty("type", "resources");
        module.addProperty("uuid", HashUtil.deterministicUuid("crosslocator-bedrock-module-v1").toString());
        // The module gets its own copy of the version array, so it does not share one JsonArray
        // instance with the header.
        module.add("version", version.deepCopy());

        JsonArray modules = new JsonArray();
        modules.add(module);
        root.add("modules", modules);

        return GSON.toJson(root);
    }

    /**
     * Uses the same near and far distances that were copied into each icon's detail, and builds
     * the sprite paths with the same prefix and _0, _1 and _2 suffixes as the texture entries in
     * build().
     */
    private static String buildGeyserMappingsJson(Map<String, IconSpriteGenerator.GeneratedIcon> icons) {
        JsonObject root = new JsonObject();
        root.addProperty("format_version", 1);

        JsonObject styles = new JsonObject();
        for (IconSpriteGenerator.GeneratedIcon icon : icons.values()) {
            IconStyleDetail detail = icon.detail();
            String id = detail.getId();

            JsonObject entry = new JsonObject();
            entry.addProperty("near_distance", detail.getNearDistance());
            entry.addProperty("far_distance", detail.getFarDistance());

            JsonArray sprites = new JsonArray();
            sprites.add("textures/ui/crosslocator/" + id + "_0");
            sprites.add("textures/ui/crosslocator/" + id + "_1");
            sprites.add("textures/ui/crosslocator/" + id + "_2");
            entry.add("sprites", sprites);

            // Keys are namespaced as crosslocator:<id>. Adding a second icon with the same id
            // would replace the earlier entry.
            styles.add("crosslocator:" + id, entry);
        }
        root.add("waypoint_styles", styles);

        return GSON.toJson(root);
    }

    /**
     * Returns fixed text. The file names it gives match the names that build() resolves under
     * packDir.
     */
    private static String buildGeyserReadme() {
        return """
                CrossLocator — Geyser / Bedrock Setup Guide (Example Devs)
                ================================================================
                
                1. Copy `CrossLocator-BedrockPack.mcpack` into:
                   plugins/Geyser-Spigot/packs/CrossLocator-BedrockPack.mcpack
                
                2. Copy `geyser_custom_mappings/crosslocator_waypoints.json` into:
                   plugins/Geyser-Spigot/custom_mappings/crosslocator_waypoints.json
                
                3. Restart your server (or run `/geyser reload`).
                   Bedrock players joining through Geyser will automatically receive
                   the custom CrossLocator waypoint icons on their Locator Bar.
                
                Note: If you drop custom .png icons into `plugins/CrossLocator/icons/`,
                run `/clocator pack build` and re-copy the updated `.mcpack` and mapping JSON.
                """;
    }
}
