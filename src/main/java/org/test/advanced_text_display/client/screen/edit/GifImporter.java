package org.test.advanced_text_display.client.screen.edit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.element.FrameStep;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Decodes a GIF into a vertically stitched PNG sprite sheet plus a per-frame {@code (frameIndex, durationTicks)}
 * sequence. Uses ImageIO's GIF reader; if none is available even after an {@link ImageIO#scanForPlugins()} rescan,
 * {@link #decode} returns empty rather than throwing.
 */
@Environment(EnvType.CLIENT)
public final class GifImporter {
    /**
     * The displayed length, in ticks, of a frame whose GIF delay is zero or missing.
     */
    private static final int MIN_FRAME_TICKS = 2;

    /**
     * Minecraft runs at 20 ticks per second, so one tick is 50ms, or five GIF delay centisecond units.
     */
    private static final int CENTISECONDS_PER_TICK = 5;

    private GifImporter() {
    }

    /**
     * @param pngBytes a vertically stitched RGBA sprite sheet, one {@code canvasWidth x canvasHeight} frame per row
     * @param frameCount how many rows
     * @param sequence one entry per source GIF frame, in order, with each frame's duration in ticks
     */
    @Environment(EnvType.CLIENT)
    public record DecodedGif(byte[] pngBytes, int frameCount, List<FrameStep> sequence) {
    }

    /**
     * Decodes a GIF file into a vertically stitched PNG and a per-frame timing sequence. Returns empty if this JVM has
     * no usable GIF reader at all or the GIF has no frames.
     *
     * @param gifBytes the raw bytes of the GIF
     * @return the decoded result, or empty if it could not be decoded
     * @throws IOException if reading the GIF or encoding the PNG fails
     */
    public static Optional<DecodedGif> decode(final byte[] gifBytes) throws IOException {
        // The plugin rescan runs only when the first lookup finds no GIF reader.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");

        if (!readers.hasNext()) {
            ImageIO.scanForPlugins();
            readers = ImageIO.getImageReadersByFormatName("gif");
        }

        if (!readers.hasNext()) {
            Advanced_text_display.LOGGER.error("No GIF reader available in this JVM even after ImageIO.scanForPlugins() - "
                    + "this Java runtime likely doesn't include the java.desktop module GIF decoding needs");
            return Optional.empty();
        }

        // Only the first reader found is used.
        final ImageReader reader = readers.next();

        // The stream is closed by try-with-resources. The outer finally disposes the reader even
        // when reading throws.
        try (final ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(gifBytes))) {
            reader.setInput(input);

            // Passing true makes the reader walk the whole stream to count the frames, so it
            // returns a real count rather than -1.
            final int frameCount = reader.getNumImages(true);

            if (frameCount <= 0) {
                return Optional.empty();
            }

            final OptionalInt streamWidth = logicalScreenDimension(reader, "logicalScreenWidth");
            final OptionalInt streamHeight = logicalScreenDimension(reader, "logicalScreenHeight");
            // Without a logical screen size, frame 0's own size sets the canvas. Later frames
            // extending past it are cut off at the canvas edge.
            final int maxWidth = streamWidth.isPresent() ? streamWidth.getAsInt() : reader.getWidth(0);
            final int maxHeight = streamHeight.isPresent() ? streamHeight.getAsInt() : reader.getHeight(0);

            // composite each frame onto a running canvas that is cleared only where a frame's disposal asks for it - a
            // GIF frame usually only redraws the region that changed, so drawing it onto the previous frame's result
            // (instead of onto a blank canvas) is what makes that partial frame fill in just the part it updated rather
            // than erase the rest.
            final BufferedImage canvas = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D canvasGraphics = canvas.createGraphics();
            // The background a disposal restores to is transparent.
            canvasGraphics.setBackground(new Color(0, 0, 0, 0));
            final List<BufferedImage> frames = new ArrayList<>(frameCount);
            final List<FrameStep> sequence = new ArrayList<>(frameCount);

            try {
                for (int i = 0; i < frameCount; i++) {
                    // Each frame is drawn at its own offset on top of everything drawn so far.
                    final BufferedImage frame = reader.read(i);
                    final int[] offset = frameOffset(reader, i);
                    final String disposal = disposalMethod(reader, i);
                    final BufferedImage beforeFrame = "restoreToPrevious".equals(disposal) ? copyOf(canvas) : null;
                    canvasGraphics.drawImage(frame, offset[0], offset[1], null);
                    // A copy is taken because the canvas keeps changing. Storing the canvas itself
                    // would leave every entry showing the last frame.
                    frames.add(copyOf(canvas));
                    // Frame index i is also its row in the stitched sheet.
                    sequence.add(new FrameStep(i, ticksFor(delayCentiseconds(reader, i))));
                    // Once shown, the frame is disposed of before the next one is drawn: its area is
                    // cleared, or the canvas goes back to how it was before the frame.
                    if (beforeFrame != null) {
                        canvas.setData(beforeFrame.getRaster());
                    } else if ("restoreToBackgroundColor".equals(disposal)) {
                        canvasGraphics.clearRect(offset[0], offset[1], frame.getWidth(), frame.getHeight());
                    }
                }
            } finally {
                canvasGraphics.dispose();
            }

            return Optional.of(new DecodedGif(stitchToPng(frames, maxWidth, maxHeight), frameCount, sequence));
        } finally {
            reader.dispose();
        }
    }

    private static int ticksFor(final int delayCentiseconds) {
        // For example, 10 centiseconds gives 2 ticks and 7 rounds to 1. A delay of 1 rounds to 0
        // and is raised to 1, and 0 or a missing delay gives 2.
        return delayCentiseconds <= 0 ? MIN_FRAME_TICKS : Math.max(1, Math.round(delayCentiseconds / (float) CENTISECONDS_PER_TICK));
    }

    /**
     * Reads the overall logical screen width *or* height (depending on {@code attributeName}) from the GIF's stream
     * metadata - the full canvas size every frame is composited onto, which can differ from any one frame's own size.
     *
     * @param reader the GIF reader already pointed at the file
     * @param attributeName either {@code "logicalScreenWidth"} or {@code "logicalScreenHeight"}
     * @return the dimension, or empty if the stream metadata did not carry it (callers fall back to frame 0's size)
     */
    private static OptionalInt logicalScreenDimension(final ImageReader reader, final String attributeName) {
        try {
            final IIOMetadata streamMetadata = reader.getStreamMetadata();

            if (streamMetadata == null) {
                return OptionalInt.empty();
            }

            final Node root = streamMetadata.getAsTree(streamMetadata.getNativeMetadataFormatName());
            final NodeList screens = ((Element) root).getElementsByTagName("LogicalScreenDescriptor");

            if (screens.getLength() == 0) {
                return OptionalInt.empty();
            }

            final String value = ((Element) screens.item(0)).getAttribute(attributeName);
            // A non-numeric value throws here and is caught below, which yields empty.
            return value.isEmpty() ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(value));
        } catch (final IOException | RuntimeException e) {
            return OptionalInt.empty();
        }
    }

    /**
     * Reads where within the full-size canvas this frame's own pixel data should be drawn - GIF frames are not required
     * to cover the entire logical screen, just the rect they actually updated.
     *
     * @param reader the GIF reader already pointed at the file
     * @param index the frame index
     * @return {@code [left, top]}, or {@code [0, 0]} if the metadata is missing/unreadable
     */
    private static int[] frameOffset(final ImageReader reader, final int index) {
        try {
            final IIOMetadata metadata = reader.getImageMetadata(index);
            final Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
            final NodeList descriptors = ((Element) root).getElementsByTagName("ImageDescriptor");

            if (descriptors.getLength() == 0) {
                return new int[] {0, 0};
            }

            final Element descriptor = (Element) descriptors.item(0);
            // A missing or non-numeric attribute becomes 0 for that axis alone.
            return new int[] {parseIntOrZero(descriptor.getAttribute("imageLeftPosition")),
                              parseIntOrZero(descriptor.getAttribute("imageTopPosition"))};
        } catch (final IOException | RuntimeException e) {
            return new int[] {0, 0};
        }
    }

    private static int parseIntOrZero(final String value) {
        try {
            return value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads one frame's delay in GIF centisecond units from its per-frame graphic control extension metadata - the
     * native metadata tree the plugin exposes but the plain {@link ImageReader} API does not. Returns 0 if the GIF
     * does not declare one (callers substitute {@link #MIN_FRAME_TICKS} in that case - see {@link #ticksFor}).
     *
     * @param reader the GIF reader already pointed at the file
     * @param index the frame index
     * @return the frame's delay in centiseconds, or 0 if unavailable
     */
    private static int delayCentiseconds(final ImageReader reader, final int index) {
        try {
            final IIOMetadata metadata = reader.getImageMetadata(index);
            final Node root = metadata.getAsTree(metadata.getNativeMetadataFormatName());
            final NodeList controlExtensions = ((Element) root).getElementsByTagName("GraphicControlExtension");

            if (controlExtensions.getLength() == 0) {
                return 0;
            }

            final String delay = ((Element) controlExtensions.item(0)).getAttribute("delayTime");
            // A delay that fails to parse is caught below and becomes 0, the same as a missing
            // delay.
            return delay.isEmpty() ? 0 : Integer.parseInt(delay);
        } catch (final IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Reads one frame's disposal method ({@code none}, {@code doNotDispose}, {@code restoreToBackgroundColor} or
     * {@code restoreToPrevious}) from its graphic control extension metadata, or {@code none} if unavailable.
     */
    private static String disposalMethod(final ImageReader reader, final int index) {
        try {
            final IIOMetadata metadata = reader.getImageMetadata(index);
            final NodeList controlExtensions = ((Element) metadata.getAsTree(metadata.getNativeMetadataFormatName()))
                    .getElementsByTagName("GraphicControlExtension");
            return controlExtensions.getLength() == 0 ? "none" : ((Element) controlExtensions.item(0)).getAttribute("disposalMethod");
        } catch (final IOException | RuntimeException e) {
            return "none";
        }
    }

    private static BufferedImage copyOf(final BufferedImage source) {
        // The copy uses the same TYPE_INT_ARGB layout as the sheet, so setRect can copy raster
        // data directly.
        final BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = copy.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        return copy;
    }

    private static byte[] stitchToPng(final List<BufferedImage> frames, final int width, final int height) throws IOException {
        // The sheet is one canvas-sized row per frame. For example, 4 frames at 32 by 32 give a 32
        // by 128 sheet.
        final BufferedImage sheet = new BufferedImage(width, height * frames.size(), BufferedImage.TYPE_INT_ARGB);
        final WritableRaster sheetRaster = sheet.getRaster();

        for (int i = 0; i < frames.size(); i++) {
            // Frame i starts at y = i * height.
            sheetRaster.setRect(0, i * height, frames.get(i).getRaster());
        }

        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // ImageIO.write returns false when no PNG writer exists, and that case is turned into an
        // IOException.
        if (!ImageIO.write(sheet, "png", output)) {
            throw new IOException("No PNG writer available to encode the stitched GIF sheet");
        }

        return output.toByteArray();
    }
}
