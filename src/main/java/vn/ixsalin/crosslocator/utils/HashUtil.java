/*
 * Computes SHA-1 digests of byte arrays or whole files, returned raw or as hex, and converts
 * between bytes and hex. It also derives stable name-based UUIDs. The Path overloads read the
 * entire file into memory before hashing.
 */
package vn.ixsalin.crosslocator.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

public final class HashUtil {
    private static final HexFormat HEX = HexFormat.of();

    private HashUtil() {
    }

    public static byte[] sha1Bytes(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this failure is raised as an unchecked
            // exception.
            throw new IllegalStateException("SHA-1 algorithm unavailable", e);
        }
    }

    public static byte[] sha1Bytes(Path file) throws IOException {
        return sha1Bytes(Files.readAllBytes(file));
    }

    public static String sha1Hex(byte[] data) {
        return toHex(sha1Bytes(data));
    }

    public static String sha1Hex(Path file) throws IOException {
        return toHex(sha1Bytes(file));
    }

    public static String toHex(byte[] bytes) {
        // Produces lower-case hex with no delimiters, so a 20-byte digest becomes 40 characters.
        return HEX.formatHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        // Throws IllegalArgumentException on odd-length input or non-hex characters.
        return HEX.parseHex(hex);
    }

    public static UUID deterministicUuid(String seed) {
        // Builds a type-3 name-based UUID, so the same seed always gives the same UUID; a null
        // seed throws NullPointerException.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
