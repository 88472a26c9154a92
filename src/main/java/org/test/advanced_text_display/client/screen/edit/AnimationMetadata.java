package org.test.advanced_text_display.client.screen.edit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.element.FrameStep;

/**
 * Reader for a sprite's frames. Two sources are accepted:
 *
 * <ul>
 *   <li><b>A sibling {@code .mcmeta}</b> — {@code <file>.mcmeta} next to the image — for an explicit
 *       frame {@code height} and/or per-frame {@code frames}/{@code time} steps.</li>
 *   <li><b>The sheet's own shape</b> — a square cell is a frame, so a sheet exactly twice as tall as
 *       wide is a two-frame animation, four times as tall four frames, and so on. A tall-but-ragged
 *       sheet or a square one is treated as static.</li>
 * </ul>
 *
 * {@link Parsed#STATIC} is the fallback when neither applies, or when the sidecar exists but can't be
 * read.
 */
@Environment(EnvType.CLIENT)
public final class AnimationMetadata {
    /**
     * This is the ticks per frame for auto-detected sheets and for metadata that gives no
     * frametime.
     */
    private static final int DEFAULT_FRAMETIME = 1;

    private AnimationMetadata() {}

    /**
     * Parsed animation: {@link #frameCount} is how many equal-sized frames the sheet holds; {@link #sequence}
     * is the playback order (repeats allowed, order = a {@code frames} array if present, otherwise plain
     * {@code 0..frameCount-1}). {@code frametime} from the file is treated as ticks/frame; a per-frame
     * {@code time} override falls back to it.
     */
    @Environment(EnvType.CLIENT)
    public record Parsed(int frameCount, List<FrameStep> sequence) {
        /**
         * One frame and no steps. Every fallback path returns this same instance.
         */
        public static final Parsed STATIC = new Parsed(1, List.of());
    }

    /** Parses the {@code .mcmeta} next to {@code imagePath}, else falls back to an auto-detected strip. */
    public static Parsed parse(Path imagePath, int imageWidth, int imageHeight) {
        // For example, "flame.png" looks for "flame.png.mcmeta" in the same directory.
        Path mcmeta = imagePath.resolveSibling(imagePath.getFileName().toString() + ".mcmeta");
        if (!Files.isRegularFile(mcmeta)) {
            return autoDetect(imagePath, imageWidth, imageHeight, "no .mcmeta beside it");
        }
        try {
            JsonObject animation = JsonParser.parseString(Files.readString(mcmeta))
                    .getAsJsonObject().getAsJsonObject("animation");
            if (animation == null) {
                return autoDetect(imagePath, imageWidth, imageHeight, mcmeta + " has no \"animation\" object");
            }
            // No "height" means square frames, i.e. frameCount == height / width.
            int frameHeight = animation.has("height") ? animation.get("height").getAsInt() : imageWidth;
            // A zero height would divide by zero below. A height larger than the image would yield
            // zero frames.
            if (frameHeight <= 0 || imageHeight < frameHeight) {
                return autoDetect(imagePath, imageWidth, imageHeight, mcmeta + " frame height " + frameHeight + " doesn't fit the image");
            }
            // Integer division ignores a partial strip at the bottom. A 16x50 image with height 16
            // gives 3 frames, and the last 2 pixel rows are unused.
            int frameCount = imageHeight / frameHeight;
            // A sidecar that resolves to a single frame still gets a chance at shape-based
            // detection.
            if (frameCount <= 1) {
                return autoDetect(imagePath, imageWidth, imageHeight, mcmeta + " resolves to a single frame");
            }
            // A zero or negative frametime is clamped to 1 tick.
            int defaultFrametime = animation.has("frametime")
                    ? Math.max(1, animation.get("frametime").getAsInt()) : DEFAULT_FRAMETIME;
            List<FrameStep> sequence = parseFrames(animation.get("frames"), frameCount, defaultFrametime);
            Advanced_text_display.LOGGER.info("{}: detected {} frames ({} px each, {} steps, default frametime {}) for {}",
                    mcmeta, frameCount, frameHeight, sequence.size(), defaultFrametime, imagePath);
            return new Parsed(frameCount, sequence);
        } catch (IOException | RuntimeException e) {
            // Malformed metadata is treated as absent.
            Advanced_text_display.LOGGER.warn("Failed to parse animation metadata at {}, trying auto-detection instead", mcmeta, e);
            return autoDetect(imagePath, imageWidth, imageHeight, "unreadable .mcmeta");
        }
    }

    /**
     * Detects an implicit square-frame strip from the sheet dimensions alone. Anything short of an exact
     * integer multiple taller than wide is treated as static.
     */
    private static Parsed autoDetect(Path imagePath, int imageWidth, int imageHeight, String reason) {
        // A zero-width, square or tall-but-ragged image (height % width != 0) returns STATIC rather than
        // dividing by zero or inventing a frame count.
        if (imageWidth > 0 && imageHeight > imageWidth && imageHeight % imageWidth == 0) {
            // For example, a 16x64 sheet gives 4 frames.
            int frameCount = imageHeight / imageWidth;
            Advanced_text_display.LOGGER.info("{} ({}) looks like a {}-frame square sprite sheet ({}x{}) - auto-animating at {} tick/frame",
                    imagePath, reason, frameCount, imageWidth, imageHeight, DEFAULT_FRAMETIME);
            return new Parsed(frameCount, sequentialFrames(frameCount, DEFAULT_FRAMETIME));
        }
        Advanced_text_display.LOGGER.info("{} ({}, {}x{}) isn't a clean square sheet - importing as a static sprite",
                imagePath, reason, imageWidth, imageHeight);
        return Parsed.STATIC;
    }

    /**
     * Resolves the {@code frames} array to playback steps. Each entry is either a bare index (uses the
     * default time) or an object with optional {@code index} and {@code time}. Out-of-range indices are
     * skipped rather than failing the whole import. With no usable array, falls back to {@code 0..n-1}.
     */
    private static List<FrameStep> parseFrames(JsonElement framesElement, int frameCount, int defaultFrametime) {
        // A missing or non-array "frames" value means the frames play in order.
        if (framesElement == null || !framesElement.isJsonArray()) {
            return sequentialFrames(frameCount, defaultFrametime);
        }
        List<FrameStep> steps = new ArrayList<>();
        JsonArray array = framesElement.getAsJsonArray();
        for (JsonElement el : array) {
            // JSON nulls and nested arrays match neither branch and are skipped.
            if (el.isJsonPrimitive()) {
                // A primitive that isn't a number throws here. The catch in parse then treats the
                // whole file as unreadable.
                int index = el.getAsInt();
                if (index >= 0 && index < frameCount) steps.add(new FrameStep(index, defaultFrametime));
            } else if (el.isJsonObject()) {
                JsonObject obj = el.getAsJsonObject();
                // An object without "index" gets -1, so the range check below drops it.
                int index = obj.has("index") ? obj.get("index").getAsInt() : -1;
                // A per-step time below 1 is clamped to 1, the same as frametime.
                int time = obj.has("time") ? Math.max(1, obj.get("time").getAsInt()) : defaultFrametime;
                if (index >= 0 && index < frameCount) steps.add(new FrameStep(index, time));
            }
        }
        // If every entry was skipped, playback falls back to the plain sequence instead of
        // returning no steps.
        return steps.isEmpty() ? sequentialFrames(frameCount, defaultFrametime) : steps;
    }

    private static List<FrameStep> sequentialFrames(int frameCount, int defaultFrametime) {
        List<FrameStep> steps = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {
            steps.add(new FrameStep(i, defaultFrametime));
        }
        return steps;
    }
}
