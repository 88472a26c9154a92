/*
 * Drives the GUI and UI editors end to end. A test world with a joined client player runs the
 * create command, then each test sends mouse, scroll, key and character events straight to the
 * open AdvancedGuiScreen and checks what was saved after Esc closes it. The helpers share the
 * screen field, which openEditor sets and every event helper uses. widget scrolls the property
 * panel to find a control by its label, so press and type also reach controls below the visible
 * area. The GIF test needs no world: it builds GIF bytes in memory for GifImporter and
 * AnimationMetadata.
 */
package org.test.advanced_text_display;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3222;
import net.minecraft.class_364;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.test.advanced_text_display.client.hud.UiOverlayState;
import org.test.advanced_text_display.client.screen.AdvancedGuiScreen;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionRepository;

import org.test.advanced_text_display.client.screen.edit.AnimationMetadata;
import org.test.advanced_text_display.client.screen.edit.GifImporter;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationEndType;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.element.FrameStep;
import org.test.advanced_text_display.data.element.SpriteElement;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Optional;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The GUI and UI editors, driven through the screen's own mouse and key methods as the window drives them. */
class EditorTest {
    /**
     * Bit flags passed as the modifiers argument and also stored on the client while an event
     * runs; both together would be 3.
     */
    static final int SHIFT = 1;
    static final int CTRL = 2;

    @TempDir
    Path world;
    TestWorld server;
    class_3222 steve;
    /**
     * Set by openEditor and replaced when a test opens a GUI in play; every event helper sends to
     * whatever this holds.
     */
    AdvancedGuiScreen screen;

    @BeforeEach
    void start() {
        // A fresh world in the per-test temporary directory, so saved GUIs never carry over
        // between tests.
        server = new TestWorld(world);
        steve = server.joinWithClient("Steve", 4);
    }

    @AfterEach
    void stop() {
        // Clears the client's current screen before the server closes, so no editor stays open
        // into the next test.
        class_310.method_1551().method_1507(null);
        server.close();
    }

    void openEditor(String command) {
        server.host.chat(command);
        // Two ticks let the create command's open payload reach the client before the current
        // screen is checked.
        server.play(2);
        screen = assertInstanceOf(AdvancedGuiScreen.class, class_310.method_1551().field_1755);
        key(96, 0);
    }

    /** Closes the editor with Esc, which saves it, and returns the stored GUI. */
    GuiDefinition closeAndLoad(String name) {
        // After Esc, two ticks let the save reach the repository before get reads it.
        key(256, 0);
        server.play(2);
        return DefinitionRepository.get(name).orElseThrow();
    }

    void key(int key, int modifiers) {
        // The flag is put on the client as well as passed in, then reset straight after, so a
        // modifier never leaks into a later event.
        class_310.method_1551().modifiers = modifiers;
        screen.method_25404(key, 0, modifiers);
        class_310.method_1551().modifiers = 0;
    }

    void click(double x, double y, int button, int modifiers) {
        class_310.method_1551().modifiers = modifiers;
        // A press and a release at the same point. In these tests a button-1 click opens an
        // element's property panel and a button-0 click selects it.
        screen.method_25402(x, y, button);
        screen.method_25406(x, y, button);
        class_310.method_1551().modifiers = 0;
    }

    void drag(double fromX, double fromY, double toX, double toY, int modifiers) {
        class_310.method_1551().modifiers = modifiers;
        screen.method_25402(fromX, fromY, 0);
        // Sends four move events at even quarters, each reporting a quarter of the full delta:
        // drag(220,126,120,60,0) passes x 195, 170, 145 and 120, and every step reports deltaX -25
        // and deltaY -16.5.
        for (int step = 1; step <= 4; step++) {
            screen.method_25403(fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0,
                    (toX - fromX) / 4, (toY - fromY) / 4);
        }
        // The release lands exactly on the target, where the last move ended.
        screen.method_25406(toX, toY, 0);
        class_310.method_1551().modifiers = 0;
    }

    /** The visible widget showing that message, scrolling the property panel until it is inside the viewport. */
    <T extends class_339> T widget(String message, Class<T> type) {
        // Sixty scrolls with amount 1 first take the panel to one end, so the search starts from
        // the same place whatever the test scrolled before.
        for (int scrolls = 0; scrolls < 60; scrolls++) {
            screen.method_25401(100, 100, 0, 1);
        }
        for (int scrolls = 0; scrolls < 60; scrolls++) {
            for (class_364 child : screen.method_25396()) {
                // Only a visible widget of the requested type whose label matches exactly counts.
                if (type.isInstance(child) && child instanceof class_339 found && found.field_22764
                        && found.method_25369().getString().equals(message)) {
                    int top = found.method_46427();
                    // Accepted once its bottom sits at least 20 pixels above field_22790.
                    if (top + found.method_25364() <= screen.field_22790 - 20) {
                        return type.cast(found);
                    }
                    // Otherwise it scrolls one step with amount -1; if the widget's top did not
                    // move, the panel cannot scroll further and the widget is returned where it
                    // stands.
                    screen.method_25401(100, 100, 0, -1);
                    if (found.method_46427() == top) {
                        return type.cast(found);
                    }
                }
            }
            // No usable match in this round, so it scrolls on and searches again, for at most
            // sixty rounds before the AssertionError.
            screen.method_25401(100, 100, 0, -1);
        }
        throw new AssertionError("No visible widget '" + message + "'");
    }

    void press(String message) {
        class_339 widget = widget(message, class_339.class);
        // Clicks the middle of the widget's box; a widget at x 10 with width 80 is clicked at x
        // 50.
        click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0, 0, 0);
    }

    void type(String field, String text) {
        class_342 box = widget(field, class_342.class);
        // Focuses the box with a click two pixels inside its left edge, then sends two key presses
        // before the text, and each character as its own char event.
        click(box.method_46426() + 2, box.method_46427() + box.method_25364() / 2.0, 0, 0);
        key(65, CTRL);
        key(259, 0);
        text.chars().forEach(c -> screen.method_25400((char) c, 0));
    }

    void add(String type) {
        // Opens the add menu, then picks the element kind by its label.
        press("+");
        press(type);
    }

    PixelRect centre() {
        // The box a newly added element occupies in these tests. Its exclusive right edge is 276
        // and its bottom is 146, so clicks at (220,130) land inside it.
        return new PixelRect(204, 124, 72, 22);
    }

    PixelRect rectOf(GuiElement element) {
        return LayoutMath.resolve(element.bounds(), screen.field_22789, screen.field_22790);
    }

    List<String> toasts() {
        // The messages shown so far; tests read the last entry as the result of the latest action.
        return class_310.method_1551().method_1566().shown();
    }

    @Test
    void aButtonAddedDraggedAndGivenACommandIsSavedAndRunsInPlay() {
        openEditor("/gui create shop");
        add("Button");
        add("Text");
        click(220, 126, 0, 0);
        // Moves the element hit at (220,126) by (-100,-66); the button is then dragged on its own
        // below.
        drag(220, 126, 120, 60, 0);
        drag(300, 200, 320, 200, 0);
        click(206, 126, 0, 0);
        // Drags the element at (206,126) by (+100,+100), so its left edge goes from 204 to 304,
        // the value checked in play below.
        drag(206, 126, 306, 226, 0);
        // A button-1 click at the new position opens the panel that holds the Command field.
        click(306, 226, 1, 0);
        type("Command", "scoreboard objectives add bought dummy");
        GuiDefinition saved = closeAndLoad("shop");
        assertEquals(2, saved.elements().size());
        ButtonElement button = (ButtonElement) saved.elements().get(0);
        assertEquals("scoreboard objectives add bought dummy", button.boundCommand());
        TextElement text = (TextElement) saved.elements().get(1);
        // Different bounds show that the two drags moved different elements.
        assertNotEquals(text.bounds(), button.bounds());

        server.host.chat("/gui open @s shop");
        server.play(2);
        // The play screen replaces the editor, so the click helper now acts on it.
        screen = (AdvancedGuiScreen) class_310.method_1551().field_1755;
        PixelRect at = rectOf(button);
        // 304 = 204 + 100 from the drag, with 2 pixels of tolerance for rounding through the
        // stored relative bounds.
        assertEquals(304, at.left(), 2);
        click(at.left() + 3, at.top() + 3, 0, 0);
        server.play(2);
        // The objective exists only if the button's command ran on the server for this click.
        assertNotNull(server.host.server().method_3845().method_1170("bought"));
    }

    @Test
    void editingAFieldAfterADragKeepsTheDraggedPosition() {
        openEditor("/gui create shop");
        add("Button");
        // Opens the panel first, so the drag happens while the property fields are shown.
        click(220, 130, 1, 0);
        drag(230, 130, 330, 170, 0);
        type("Display name", "Buy");
        ButtonElement button = (ButtonElement) closeAndLoad("shop").elements().get(0);
        assertEquals("Buy", button.displayName());
        // Still 304 = 204 + 100 after the typed edit, so applying the field must not bring back
        // the bounds from before the drag.
        assertEquals(304, rectOf(button).left(), 2);
    }

    @Test
    void undoRedoAndDeleteWithConfirmation() {
        openEditor("/gui create shop");
        key(90, CTRL);
        // Undo with an empty history reports this toast.
        assertEquals("Nothing to undo", toasts().get(toasts().size() - 1));
        add("Button");
        click(220, 130, 0, 0);
        // The first Delete only asks for confirmation; the second press removes the button.
        key(261, 0);
        assertTrue(toasts().get(toasts().size() - 1).startsWith("Press Delete again"));
        key(261, 0);
        // Undo brings the deleted button back, so there is again one element to select.
        key(90, CTRL);
        assertEquals("Undo", toasts().get(toasts().size() - 1));
        // This drag from (100,100) to (300,200) covers the whole centre() box, so the button is
        // selected before it is duplicated.
        drag(100, 100, 300, 200, 0);
        key(68, CTRL);
        assertEquals("Duplicated", toasts().get(toasts().size() - 1));
        // The wider drag also reaches the duplicate, which is why the group holds 2 components.
        drag(100, 100, 350, 250, 0);
        key(71, CTRL);
        assertEquals("Grouped 2 components", toasts().get(toasts().size() - 1));
        key(67, CTRL);
        key(86, CTRL);
        assertEquals("Pasted 2 elements", toasts().get(toasts().size() - 1));
        GuiDefinition saved = closeAndLoad("shop");
        // 4 = original + duplicate + 2 pasted copies, and pasting added no second group.
        assertEquals(4, saved.elements().size());
        assertEquals(1, saved.groups().size());
    }

    @Test
    void theCornerHandleResizes() {
        openEditor("/gui create shop");
        add("Text");
        PixelRect before = centre();
        click(220, 130, 0, 0);
        // Drags the bottom-right corner from (276,146) to (316,156); the width must then exceed 72
        // + 30 = 102 pixels.
        drag(before.right(), before.bottom(), before.right() + 40, before.bottom() + 10, 0);
        TextElement text = (TextElement) closeAndLoad("shop").elements().get(0);
        assertTrue(rectOf(text).width() > before.width() + 30, rectOf(text).toString());
    }

    @Test
    void theRotateHandleTurnsAndShiftSnapsTo15Degrees() {
        openEditor("/gui create shop");
        add("Text");
        PixelRect before = centre();
        click(220, 130, 0, 0);
        // Starts at (240,112), the box's horizontal middle (204 + 36) and 12 pixels above its top
        // (124 - 12), and ends right of and below that point with SHIFT held.
        drag(before.left() + 36, before.top() - 12, before.right() + 60, before.top() + 20, SHIFT);
        TextElement text = (TextElement) closeAndLoad("shop").elements().get(0);
        // A multiple of 15 that is not 0 shows both that the handle turned and that shift snapped
        // the angle.
        assertEquals(0, text.rotation() % 15, 0.001);
        assertNotEquals(0, text.rotation(), 0.001);
    }

    @Test
    void propertyFieldsApplyAsTyped() {
        openEditor("/gui create shop");
        add("Text");
        click(220, 130, 1, 0);
        // The press steps alignment once, and LEFT becomes CENTER as TextAlign.next orders the
        // constants.
        press("Align: LEFT");
        type("Layer (z-index)", "7");
        type("Width % of screen", "50%");
        TextElement text = (TextElement) closeAndLoad("shop").elements().get(0);
        assertEquals("CENTER", text.align().name());
        assertEquals(7, text.zIndex());
        // The typed 50% is stored as the fraction 0.5.
        assertEquals(0.5F, text.bounds().widthFraction(), 0.001);
    }

    @Test
    void theUiEditorOffersOnlyHudElementsAndSavesToEveryonesHud() {
        openEditor("/ui create hud");
        press("+");
        // The UI editor's add menu must not show Button among its visible options.
        assertTrue(screen.method_25396().stream().noneMatch(c -> c instanceof class_339 w && w.field_22764
                && w.method_25369().getString().equals("Button")));
        press("Text");
        // The press raises priority from 0 to 1, the value saved below.
        press("Priority: 0");
        key(256, 0);
        server.play(2);
        UiDefinition saved = UiDefinitionRepository.get("hud").orElseThrow();
        assertEquals(1, saved.elements().size());
        assertEquals(1, saved.priority());
        // Once the editor closes, the overlay state holds the saved HUD with its one element.
        assertEquals(1, UiOverlayState.get("hud").orElseThrow().elements().size());
    }

    /** A text keyed at ticks 0 and 20 on the position row, with the key at 20 selected. */
    void keyTwoPositions() {
        openEditor("/gui create shop");
        add("Text");
        click(220, 130, 0, 0);
        key(96, 0);
        key(96, SHIFT);
        press("+");
        click(55, 232, 0, 0);
        click(269, 220, 0, 0);
        click(55, 232, 0, 0);
        click(269, 232, 0, 0);
    }

    List<Keyframe> savedKeys() {
        // Reads the first animation's position track after closing, so the check covers what was
        // saved, not what the screen shows.
        return closeAndLoad("shop").animations().get(0).track(AnimationChannel.POSITION).keyframes();
    }

    @Test
    void draggingAKeyThreeTicksKeepsItAtItsNewTick() {
        keyTwoPositions();
        // A 31-pixel drag moves the key three ticks, from 20 to 23, while the key at tick 0 stays.
        drag(269, 232, 300, 232, 0);
        assertEquals(List.of(0, 23), savedKeys().stream().map(Keyframe::tick).toList());
    }

    @Test
    void draggingAKeyPastAnotherKeepsTheKeyItPassed() {
        keyTwoPositions();
        click(166, 220, 0, 0);
        click(55, 232, 0, 0);
        // The key created at x 166 is dragged 207 pixels to tick 30, past the key at tick 20,
        // which must stay in the list.
        drag(166, 232, 373, 232, 0);
        assertEquals(List.of(0, 20, 30), savedKeys().stream().map(Keyframe::tick).toList());
    }

    @Test
    void aScrubbedPoseHoldsAfterTheReleaseAndIsHitThere() {
        keyTwoPositions();
        type("Position key at 1.00s", "0.2");
        click(166, 220, 0, 0);
        // The button-1 click at (300,135) must still hit the element at its scrubbed pose. widget
        // throws when the property panel is missing, so that call is the assertion.
        click(300, 135, 1, 0);
        widget("Layer (z-index)", class_342.class);
    }

    @Test
    void keyframeFieldsShowAfterAClickAndEachEditHolds() {
        keyTwoPositions();
        type("Position key at 1.00s", "0.2");
        type("Y value", "0.3");
        press("Eases: Linear");
        press("Eases: Smooth");
        Keyframe edited = savedKeys().get(1);
        // The field labelled 1.00s belongs to the key at tick 20, and two presses step its easing
        // on from Linear to EASE_IN.
        assertEquals(new Keyframe(20, 0.2F, 0.3F, Easing.EASE_IN), edited);
    }

    @Test
    void aHexColourAndAPickedItemApplyToTheElement() {
        openEditor("/gui create shop");
        add("Sprite");
        click(240, 135, 1, 0);
        // The hex is read with alpha first: 80 gives alpha 128, and FF0000 gives red 255, green 0
        // and blue 0.
        type("Border (hex, blank=none)", "80FF0000");
        press("Choose asset...");
        // Picking diamond stores the namespaced id minecraft:diamond.
        press("diamond");
        SpriteElement sprite = (SpriteElement) closeAndLoad("shop").elements().get(0);
        assertEquals(Optional.of(new ColorRGBA(255, 0, 0, 128)), sprite.borderColor());
        assertEquals(Optional.of("minecraft:diamond"), sprite.minecraftItemId());
    }

    @Test
    void zoomModeTakesEveryCanvasClick() {
        openEditor("/gui create shop");
        add("Text");
        // The toggle's label shows its state, and pressing it while it reads OFF turns the mode
        // on.
        press("\uD83D\uDD0E OFF");
        click(240, 135, 1, 0);
        // With the mode on, the button-1 click on the element does not open its settings panel.
        assertTrue(screen.method_25396().stream().noneMatch(c -> c instanceof class_339 w && w.field_22764
                && w.method_25369().getString().equals("Text settings")));
        press("\uD83D\uDD0E ON");
        click(240, 135, 1, 0);
        // After the mode is switched off, the same click opens the panel again; widget fails if it
        // does not.
        widget("Layer (z-index)", class_342.class);
    }

    @Test
    void anAnimationIsAddedForTheSelectionAndItsEditsHoldWhenAnotherIsAdded() {
        openEditor("/gui create shop");
        add("Text");
        click(220, 130, 0, 0);
        key(96, 0);
        key(96, SHIFT);
        // With the text selected, this press adds an animation that targets it.
        press("+");
        press("Starts: on click");
        // Two presses step the trigger from ON_CLICK through AFTER_PREVIOUS to INTERVAL, in the
        // order AnimationTrigger.next follows.
        press("Starts: after previous");
        // One press steps the end type on from the one labelled snap back to LOOP.
        press("Ends: snap back");
        type("Animation name", "wave");
        // Adding a second animation must keep the edits already made to the first.
        press("+");
        GuiDefinition saved = closeAndLoad("shop");
        assertEquals(2, saved.animations().size());
        AnimationDefinition wave = saved.animations().get(0);
        assertEquals("wave", wave.name());
        assertEquals(saved.elements().get(0).id(), wave.targetElementId());
        assertEquals(AnimationTrigger.INTERVAL, wave.trigger());
        assertEquals(AnimationEndType.LOOP, wave.endType());
    }

    @Test
    void theAddPopupAndTheAnimationPanelTakeClicksAfterAResize() {
        openEditor("/gui create shop");
        press("+");
        // Resizes the screen while the add popup is open; the popup's options must still take
        // clicks at their new positions.
        screen.method_25410(class_310.method_1551(), 400, 300);
        press("Text");
        key(96, 0);
        key(96, SHIFT);
        // A second resize before the animation panel's + is pressed.
        screen.method_25410(class_310.method_1551(), 480, 270);
        press("+");
        GuiDefinition saved = closeAndLoad("shop");
        assertEquals(1, saved.elements().size());
        assertEquals(1, saved.animations().size());
    }

    /** A square GIF frame of one colour, drawn at (left, top), with its disposal method. */
    record GifFrame(int size, int left, int top, int rgb, String disposal) {}

    /**
     * Writes an animated GIF with the JDK's ImageIO GIF writer, one solid frame for each GifFrame,
     * placed and disposed as given, and returns its bytes.
     */
    static byte[] gif(GifFrame... frames) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (GifFrame frame : frames) {
                BufferedImage image = new BufferedImage(frame.size(), frame.size(), BufferedImage.TYPE_INT_RGB);
                // Walks the pixels row by row: pixel 5 of a 4-pixel-wide frame is x 1, y 1.
                for (int pixel = 0; pixel < frame.size() * frame.size(); pixel++) {
                    image.setRGB(pixel % frame.size(), pixel / frame.size(), frame.rgb());
                }
                ImageWriteParam param = writer.getDefaultWriteParam();
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
                // Frame position and timing live in the native GIF image metadata tree, so the
                // tree is edited and then set back.
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                descriptor.setAttribute("imageLeftPosition", String.valueOf(frame.left()));
                descriptor.setAttribute("imageTopPosition", String.valueOf(frame.top()));
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", frame.disposal());
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays count hundredths of a second, so 20 is 0.2 s, which the decode test
                // below expects as 4 game ticks.
                control.setAttribute("delayTime", "20");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                metadata.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(image, null, metadata), param);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    @Test
    void animatedImportsReadGifFramesAndMcmetaTiming() throws Exception {
        GifFrame black = new GifFrame(4, 0, 0, 0xFF000000, "none");
        GifImporter.DecodedGif decoded = GifImporter.decode(gif(black, black)).orElseThrow();
        // Two frames of 0.2 s each become steps of 4 ticks, at 20 ticks per second.
        assertEquals(2, decoded.frameCount());
        assertEquals(List.of(new FrameStep(0, 4), new FrameStep(1, 4)), decoded.sequence());

        // Red is cleared after its frame; blue is undone after its frame, so green's row shows only green.
        BufferedImage sheet3 = ImageIO.read(new ByteArrayInputStream(GifImporter.decode(gif(
                new GifFrame(4, 0, 0, 0xFFFF0000, "restoreToBackgroundColor"),
                new GifFrame(2, 0, 0, 0xFF0000FF, "restoreToPrevious"),
                new GifFrame(2, 2, 2, 0xFF00FF00, "none"))).orElseThrow().pngBytes()));
        // The sheet stacks the 4x4 frames downward, so frame two starts at y 4, where its blue 2x2
        // is drawn over the cleared red frame.
        assertEquals(0xFF0000FF, sheet3.getRGB(0, 4));
        // (3,7) lies outside blue's 2x2, and red was cleared after frame one, so alpha is 0.
        assertEquals(0, sheet3.getRGB(3, 7) >>> 24);
        // Frame three starts at y 8; blue was undone, so (0,8) is transparent.
        assertEquals(0, sheet3.getRGB(0, 8) >>> 24);
        // Green drawn at offset (2,2) with size 2 covers x and y 2 to 3, so (3,11) is green.
        assertEquals(0xFF00FF00, sheet3.getRGB(3, 11));

        Path sheet = world.resolve("sheet.png");
        // Only the mcmeta is written. Its frame list gives frame 1 the default frametime 3 and
        // frame 0 its own time 5.
        Files.writeString(world.resolve("sheet.png.mcmeta"), "{\"animation\":{\"frametime\":3,\"frames\":[1,{\"index\":0,\"time\":5}]}}");
        // parse gets the image sizes as arguments, so the sheet's PNG never has to exist.
        AnimationMetadata.Parsed parsed = AnimationMetadata.parse(sheet, 16, 32);
        assertEquals(2, parsed.frameCount());
        assertEquals(List.of(new FrameStep(1, 3), new FrameStep(0, 5)), parsed.sequence());
    }
}
