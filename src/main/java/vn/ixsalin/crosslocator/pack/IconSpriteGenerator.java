/*
 * Produces waypoint icon images at three sizes, from built-in character-grid templates and from
 * PNG files in an optional folder. generateAll renders each template into a 16x16 ARGB image,
 * reads each custom PNG, and passes every source through buildGeneratedIcon. That method scales
 * the source to 16, 12 and 8 pixels, encodes each size as PNG, and attaches an IconStyleDetail
 * carrying the id, a display name, the distances and the sprite ids. The result is an
 * insertion-ordered map keyed by id, which the pack builders consume. Separately,
 * generatePackIconPng draws a fixed 64x64 pack logo. sanitizeIconId is public, so callers can
 * normalise ids the same way custom file names are handled.
 */
package vn.ixsalin.crosslocator.pack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import vn.ixsalin.crosslocator.constructors.IconStyleDetail;

public class IconSpriteGenerator {

    /**
     * These are the edge lengths of the _0, _1 and _2 sprites. NEAR_SIZE is also the required
     * template grid size, so renderTemplate reads exactly NEAR_SIZE rows of NEAR_SIZE characters.
     */
    public static final int NEAR_SIZE = 16;
    public static final int MID_SIZE = 12;
    public static final int FAR_SIZE = 8;

    /**
     * Packed ARGB ints, passed straight to BufferedImage.setRGB for template pixels. The
     * transparent value has alpha zero, so '.' cells show nothing.
     */
    private static final int COLOR_TRANSPARENT = 0x00000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_SHADE = 0xFFDCE4F0;
    private static final int COLOR_OUTLINE = 0xDC1E293B;

    /**
     * rows is a template grid. '#', '+' and 'o' map to the three opaque colours, and any other
     * character becomes transparent.
     */
    private record BuiltInTemplate(String id, String displayName, String[] rows) {}

    /**
     * Holds the three encoded PNGs, ordered from largest to smallest, together with their style
     * detail. custom is true only for icons loaded from the icons folder.
     */
    public record GeneratedIcon(
            IconStyleDetail detail,
            byte[] pngNear,
            byte[] pngMid,
            byte[] pngFar,
            boolean custom
    ) {}

    /**
     * Every template must have at least 16 rows of at least 16 characters. Otherwise
     * renderTemplate throws an index exception. List order decides the order of built-ins in the
     * result, and so the order of pack entries.
     */
    private static final List<BuiltInTemplate> BUILT_INS = List.of(
            new BuiltInTemplate("default", "Diamond Dot", new String[]{
                    "................",
                    ".......oo.......",
                    "......o##o......",
                    ".....o####o.....",
                    "....o######o....",
                    "...o###++###o...",
                    "..o###++++###o..",
                    ".o####++++####o.",
                    ".o####++++####o.",
                    "..o###++++###o..",
                    "...o###++###o...",
                    "....o######o....",
                    ".....o####o.....",
                    "......o##o......",
                    ".......oo.......",
                    "................"
            }),
            new BuiltInTemplate("home", "Home", new String[]{
                    "................",
                    ".......oo.......",
                    "......o##o......",
                    ".....o####o.....",
                    "....o##++##o....",
                    "...o##++++##o...",
                    "..o##########o..",
                    ".o############o.",
                    "..oo########oo..",
                    "...o###oo###o...",
                    "...o###oo###o...",
                    "...o###oo###o...",
                    "...o###oo###o...",
                    "...o########o...",
                    "...oooooooooo...",
                    "................"
            }),
            new BuiltInTemplate("death", "Death Skull", new String[]{
                    "................",
                    "....oooooooo....",
                    "...o########o...",
                    "..o##########o..",
                    "..o##++##++##o..",
                    "..o#oo####oo#o..",
                    "..o#oo####oo#o..",
                    "..o##########o..",
                    "...o###oo###o...",
                    "...o########o...",
                    "....o#o##o#o....",
                    "....o#o##o#o....",
                    ".....oooooo.....",
                    "..o..o....o..o..",
                    "...oo......oo...",
                    "................"
            }),
            new BuiltInTemplate("bed", "Respawn Bed", new String[]{
                    "................",
                    "................",
                    "................",
                    "..oo............",
                    ".o##o...........",
                    ".o##oooooooooo..",
                    ".o##++########o.",
                    ".o##++########o.",
                    ".o############o.",
                    ".o############o.",
                    ".o##oooooooo##o.",
                    ".o##o......o##o.",
                    ".o##o......o##o.",
                    "..oo........oo..",
                    "................",
                    "................"
            }),
            new BuiltInTemplate("spawn", "Spawn Compass", new String[]{
                    "......oooo......",
                    "....oo####oo....",
                    "...o###++###o...",
                    "..o##+oooo+##o..",
                    ".o##+o####o+##o.",
                    ".o#+o##++##o+#o.",
                    "o##o###++###o##o",
                    "o##o##++++##o##o",
                    "o##o##++++##o##o",
                    "o##o###++###o##o",
                    ".o#+o##++##o+#o.",
                    ".o##+o####o+##o.",
                    "..o##+oooo+##o..",
                    "...o###++###o...",
                    "....oo####oo....",
                    "......oooo......"
            }),
            new BuiltInTemplate("star", "Star", new String[]{
                    ".......oo.......",
                    "......o##o......",
                    "......o##o......",
                    ".....o####o.....",
                    ".oooo######oooo.",
                    "o##############o",
                    ".o############o.",
                    "..o###++++###o..",
                    "...o##++++##o...",
                    "...o########o...",
                    "..o####oo####o..",
                    "..o###o..o###o..",
                    ".o###o....o###o.",
                    ".o##o......o##o.",
                    "..oo........oo..",
                    "................"
            }),
            new BuiltInTemplate("diamond", "Diamond Gem", new String[]{
                    "................",
                    "....oooooooo....",
                    "...o########o...",
                    "..o##++##++##o..",
                    ".o##++++++++##o.",
                    ".o############o.",
                    ".o##+######+##o.",
                    "..o##+####+##o..",
                    "...o##+##+##o...",
                    "....o##++##o....",
                    ".....o####o.....",
                    "......o##o......",
                    ".......oo.......",
                    "................",
                    "................",
                    "................"
            }),
            new BuiltInTemplate("sword", "Combat Sword", new String[]{
                    "...........oooo.",
                    "..........o###o.",
                    ".........o###o..",
                    "........o###o...",
                    ".......o###o....",
                    "......o###o.....",
                    ".....o###o......",
                    "..ooo###o.......",
                    ".o#####o........",
                    "..o###o.........",
                    "..o####o........",
                    ".o##o##o........",
                    "o##o..oo........",
                    "o#o.............",
                    ".o..............",
                    "................"
            }),
            new BuiltInTemplate("chest", "Loot Chest", new String[]{
                    "................",
                    "..oooooooooooo..",
                    ".o############o.",
                    ".o#++++++++++#o.",
                    ".o############o.",
                    ".o#####oo#####o.",
                    ".o####o++o####o.",
                    ".o#####oo#####o.",
                    ".o############o.",
                    ".o#++++++++++#o.",
                    ".o#++++++++++#o.",
                    ".o############o.",
                    "..oooooooooooo..",
                    "................",
                    "................",
                    "................"
            }),
            new BuiltInTemplate("flag", "Event Flag", new String[]{
                    "..oo............",
                    ".o##oooooooo....",
                    ".o##+#######oo..",
                    ".o##+#########o.",
                    ".o##+#######++o.",
                    ".o##+#########o.",
                    ".o##oooooooooo..",
                    ".o##o...........",
                    ".o##o...........",
                    ".o##o...........",
                    ".o##o...........",
                    ".o##o...........",
                    ".o##o...........",
                    ".o##o...........",
                    "..oo............",
                    "................"
            }),
            new BuiltInTemplate("boss", "Boss Crown", new String[]{
                    "................",
                    ".oo....oo....oo.",
                    "o##o..o##o..o##o",
                    "o###oo####oo###o",
                    "o##############o",
                    "o##++######++##o",
                    "o##############o",
                    "o###++++++++###o",
                    ".o############o.",
                    ".o###oo##oo###o.",
                    ".o############o.",
                    "..o##########o..",
                    "...oooooooooo...",
                    "................",
                    "................",
                    "................"
            }),
            new BuiltInTemplate("portal", "Portal Vortex", new String[]{
                    "....oooooooo....",
                    "..oo########oo..",
                    ".o###oooooo###o.",
                    ".o##o++++++o##o.",
                    "o##o++oooo++o##o",
                    "o#o++o####o++o#o",
                    "o#o+o##++##o+o#o",
                    "o#o+o#++++#o+o#o",
                    "o#o+o#++++#o+o#o",
                    "o#o+o##++##o+o#o",
                    "o#o++o####o++o#o",
                    "o##o++oooo++o##o",
                    ".o##o++++++o##o.",
                    ".o###oooooo###o.",
                    "..oo########oo..",
                    "....oooooooo...."
            })
    );

    /**
     * Built-ins always go in first and custom files second. A missing or null folder simply gives
     * the built-ins alone. Every icon gets the same near and far distances.
     */
    public Map<String, GeneratedIcon> generateAll(Path customIconsDir, int nearDistance, int farDistance) throws IOException {
        Map<String, GeneratedIcon> result = new LinkedHashMap<>();

        // Templates are re-rendered on every call; nothing is cached between calls.
        for (BuiltInTemplate template : BUILT_INS) {
            BufferedImage base = renderTemplate(template.rows());
            result.put(template.id(), buildGeneratedIcon(template.id(), template.displayName(), base, nearDistance, farDistance, false));
        }

        // A path that exists but is not a directory is treated the same as no folder.
        if (customIconsDir != null && Files.isDirectory(customIconsDir)) {
            List<Path> pngFiles;
            // Files.list is not recursive, so PNGs in subfolders are ignored. try-with-resources
            // closes the directory stream.
            try (Stream<Path> walk = Files.list(customIconsDir)) {
                // The .png check ignores case, so icon.PNG is accepted. Sorting by the lower-cased
                // name gives a fixed processing order on every platform, so when two files reduce
                // to the same id, the one that sorts later wins.
                pngFiles = walk
                        .filter(Files::isRegularFile)
                        .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)))
                        .toList();
            }

            for (Path pngPath : pngFiles) {
                String rawName = pngPath.getFileName().toString();
                // Cuts off the four-character suffix that the filter guarantees. For example,
                // "My-Icon 2.png" gives "My-Icon 2", which sanitizes to "my_icon_2".
                String id = sanitizeIconId(rawName.substring(0, rawName.length() - 4));
                // A name with no ASCII letters, digits, spaces, hyphens or underscores sanitizes
                // to "" and is skipped.
                if (id.isEmpty()) continue;

                BufferedImage loaded = ImageIO.read(pngPath.toFile());
                // ImageIO.read returns null when no installed reader recognises the file, so such
                // files are skipped without an error. Real I/O failures still throw out of
                // generateAll.
                if (loaded == null) continue;

                String displayName = toDisplayName(id);
                // If a custom id equals a built-in id, such as home, the custom image replaces it.
                // The key keeps the built-in's original position in the LinkedHashMap.
                result.put(id, buildGeneratedIcon(id, displayName, loaded, nearDistance, farDistance, true));
            }
        }

        return result;
    }

    /**
     * Draws the fixed pack logo into a fresh 64x64 ARGB image and returns it as PNG bytes. It
     * reads no input, so the same drawing calls run on every call.
     */
    public byte[] generatePackIconPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            // Antialiasing smooths the rounded corners and the diagonal edges of the diamonds.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Solid dark background
            g.setColor(new Color(15, 23, 42)); // dark blue
            // Corner arcs are 14 pixels wide, on a square that fills the whole canvas.
            g.fillRoundRect(0, 0, 64, 64, 14, 14);
            
            // Draw outer border
            g.setColor(new Color(56, 189, 248)); // cyan glow
            // The border is inset 3 pixels. drawRoundRect spans width+1 pixels, so x runs from 3
            // to 60 and leaves 3 pixels of margin on each side.
            g.drawRoundRect(3, 3, 57, 57, 12, 12);
            
            // Draw a cyan waypoint diamond logo
            int[] xs = {32, 48, 32, 16};
            int[] ys = {12, 32, 52, 32};
            g.setColor(new Color(56, 189, 248));
            g.fillPolygon(xs, ys, 4);
            
            // This diamond has the same centre and half the reach, 8 across and 10 up and down, so
            // it sits inside the outer one as a highlight.
            int[] innerXs = {32, 40, 32, 24};
            int[] innerYs = {22, 32, 42, 32};
            g.setColor(new Color(248, 250, 252)); // white highlight
            g.fillPolygon(innerXs, innerYs, 4);
        } finally {
            // Disposed in finally so the graphics context is released even if a drawing call
            // throws.
            g.dispose();
        }

        return toPngBytes(img);
    }

    /**
     * The source can be any size. It is scaled three times, so a 64x64 custom PNG becomes 16, 12
     * and 8 pixel sprites.
     */
    private static GeneratedIcon buildGeneratedIcon(String id, String displayName, BufferedImage source, int nearDistance, int farDistance, boolean custom) throws IOException {
        byte[] nearBytes = toPngBytes(scaleImage(source, NEAR_SIZE, NEAR_SIZE));
        byte[] midBytes = toPngBytes(scaleImage(source, MID_SIZE, MID_SIZE));
        byte[] farBytes = toPngBytes(scaleImage(source, FAR_SIZE, FAR_SIZE));

        // The sprite ids carry the crosslocator: namespace and the _0, _1 and _2 suffixes, in the
        // same order as the near, mid and far PNGs.
        List<String> sprites = List.of(
                "crosslocator:" + id + "_0",
                "crosslocator:" + id + "_1",
                "crosslocator:" + id + "_2"
        );

        IconStyleDetail detail = IconStyleDetail.builder()
                .id(id)
                .displayName(displayName)
                .nearDistance(nearDistance)
                .farDistance(farDistance)
                .spritePaths(new ArrayList<>(sprites))
                .build();

        return new GeneratedIcon(detail, nearBytes, midBytes, farBytes, custom);
    }

    /**
     * Converts one character per pixel into ARGB. Row index y is the image's y, so the first
     * string is the top row.
     */
    private static BufferedImage renderTemplate(String[] rows) {
        BufferedImage img = new BufferedImage(NEAR_SIZE, NEAR_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < NEAR_SIZE; y++) {
            String row = rows[y];
            for (int x = 0; x < NEAR_SIZE; x++) {
                char c = row.charAt(x);
                // Only the three listed characters are opaque; '.' and anything else fall to the
                // default.
                int argb = switch (c) {
                    case '#' -> COLOR_WHITE;
                    case '+' -> COLOR_SHADE;
                    case 'o' -> COLOR_OUTLINE;
                    default -> COLOR_TRANSPARENT;
                };
                img.setRGB(x, y, argb);
            }
        }
        return img;
    }

    /**
     * Always produces a TYPE_INT_ARGB image of the requested size, so alpha is kept even when the
     * source has a different type.
     */
    private static BufferedImage scaleImage(BufferedImage source, int width, int height) {
        // When nothing needs to change, the same object is returned without a copy. The 16x16 near
        // sprite of a rendered template is therefore the template image itself.
        if (source.getWidth() == width && source.getHeight() == height && source.getType() == BufferedImage.TYPE_INT_ARGB) {
            return source;
        }

        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        try {
            // Sources no larger than 16 on each side use nearest-neighbour to keep pixel edges
            // hard. For example, a 16x16 template shrinks to 12x12 without blur, while a 64x64
            // custom PNG uses bilinear filtering.
            Object interpolation = source.getWidth() <= NEAR_SIZE && source.getHeight() <= NEAR_SIZE
                    ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                    : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            // Asks for quality alpha blending so the edge alpha of scaled sprites is computed
            // carefully.
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            // Drawing onto the new image stretches or shrinks the whole source into width by
            // height. A non-square source is distorted rather than cropped.
            g.drawImage(source, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }

        return out;
    }

    /**
     * ImageIO.write returns false when no PNG writer handles the image. That result is not
     * checked, so the array could then be empty.
     */
    private static byte[] toPngBytes(BufferedImage image) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(image, "PNG", baos);
        return baos.toByteArray();
    }

    /**
     * Lower-cases with Locale.ROOT, turns hyphens and spaces into underscores, and then drops
     * every character outside a-z, 0-9 and _. For example, " Boss-Room 2!" becomes "boss_room_2".
     * Null or blank input gives "".
     */
    public static String sanitizeIconId(String raw) {
        if (raw == null || raw.isBlank()) return "";

        // Trimming comes before the replacement, so leading and trailing spaces are removed
        // instead of becoming underscores.
        String normalized = raw.trim().toLowerCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            // Accented or other non-ASCII letters are removed rather than transliterated, so a
            // name made only of them ends up empty.
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '_') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Title-cases each underscore-separated part and joins the parts with single spaces. For
     * example, "boss__room" becomes "Boss Room", because empty parts are skipped.
     */
    private static String toDisplayName(String id) {
        String[] parts = id.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        // If every part is empty, as with "__", split gives no usable parts and the raw id is
        // returned instead of "".
        return sb.isEmpty() ? id : sb.toString();
    }
}
