package org.test.advanced_text_display.io;

import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Centralised path resolution for per-world mod data. The base directory
 * is {@code <world>/atd/}. Must only be queried after
 * {@link #setServer} has been called.
 */
public final class AtdPaths {

    /**
     * Null until setServer runs. Each call replaces it, so the path follows the server most
     * recently passed in.
     */
    private static Path baseDirectory;

    private AtdPaths() {}

    public static void setServer(MinecraftServer server) {
        baseDirectory = server.method_27050(class_5218.field_24188).resolve("atd");
    }

    public static Path baseDirectory() {
        if (baseDirectory == null) {
            throw new IllegalStateException("AtdPaths.setServer was never called - this must run after the server has started");
        }
        return baseDirectory;
    }
}
