/*
 * Stores sprite images as raw byte files named by the lower-case hex SHA-256 of their content, so
 * identical bytes share one file. Callers compute a hash with hashOf, then use that hash as the
 * key for has, save and load, while listAll recovers the hashes from the file names. Each access
 * creates the directory if needed. Reads report failure as an empty result, while a failed write
 * throws.
 */
package org.test.advanced_text_display.io;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;

/**
 * Filesystem persistence for sprite PNG byte blobs, keyed by SHA-256
 * content hash. Files land at {@code <world>/atd/sprites/<hash>.png}.
 */
public final class SpriteStorage {

    private SpriteStorage() {}

    public static Path spriteDirectory() {
        Path dir = AtdPaths.baseDirectory().resolve("sprites");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new RuntimeException("Could not create sprite storage directory " + dir, e);
        }
        return dir;
    }

    /**
     * Always returns 64 lower-case hex characters. SHA-256 is required on every Java platform, so
     * the catch is not expected to run.
     */
    public static String hashOf(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only checks that a file exists; its bytes are not re-hashed.
     */
    public static boolean has(String hash) {
        return Files.isRegularFile(spriteDirectory().resolve(hash + ".png"));
    }

    /**
     * Overwrites any existing file under that hash. Nothing checks that the hash equals
     * hashOf(bytes).
     */
    public static void save(String hash, byte[] bytes) {
        try {
            Files.write(spriteDirectory().resolve(hash + ".png"), bytes);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write sprite " + hash, e);
        }
    }

    /** Returns the hash half of every {@code <world>/atd/sprites/*.png}. */
    public static List<String> listAll() {
        // Strips the suffix by length: "ab12.png" becomes "ab12". The glob guarantees the suffix
        // is present.
        List<String> hashes = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(spriteDirectory(), "*.png")) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                hashes.add(fileName.substring(0, fileName.length() - ".png".length()));
            }
        } catch (IOException e) {
            // A listing failure discards any hashes already collected and returns an empty list.
            return List.of();
        }
        return hashes;
    }

    /**
     * Both a missing file and a read error give Optional.empty(), so callers cannot tell them
     * apart.
     */
    public static Optional<byte[]> load(String hash) {
        Path file = spriteDirectory().resolve(hash + ".png");
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readAllBytes(file));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
