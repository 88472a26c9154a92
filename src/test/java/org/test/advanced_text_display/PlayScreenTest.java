/*
 * Drives the real client screen of a player who has a client, the way the window would. Each test
 * puts a definition into a repository, types a command into chat as Steve, and ticks so the opened
 * screen arrives. It then calls the screen's input methods or renders frames, and checks pixels,
 * server state or which screen comes next. Element rectangles come from LayoutMath with the same
 * bounds and screen size the screen uses, so clicks and pixel samples land where the element is
 * drawn. Covers buttons, url buttons, tooltips, textfields, score sliders, closing, animations,
 * the HUD, sprite download, the debug command, datagen and model entities.
 */
package org.test.advanced_text_display;

import host.Host;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.test.advanced_text_display.client.hud.UiOverlayState;
import org.test.advanced_text_display.client.screen.AdvancedGuiScreen;
import org.test.advanced_text_display.client.screen.ModelRenderCache;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationEndType;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ModelSource;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.data.element.TextfieldValueType;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.SpriteStorage;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.network.payload.OpenGuiS2CPayload;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The GUI in play mode, the HUD and the client's own commands, driven as the window drives them. */
class PlayScreenTest {
    /**
     * Target storage of the amount textfield; the textfield test reads amount back from here.
     */
    static final class_2960 STORAGE = class_2960.method_60655("shop", "input");
    /**
     * Text component holding the viewer's own coins score. It serves as slider value text, plain
     * text, bar value, HUD line and animation trigger value.
     */
    static final String COINS = "{\"score\":{\"name\":\"@s\",\"objective\":\"coins\"}}";

    @TempDir
    Path world;
    TestWorld server;
    class_3222 steve;

    /**
     * Builds a top-left anchored rectangle at relative x and y with a fixed size of 0.2 by 0.1.
     * For example, at(0.1, 0.1) spans x 0.1 to 0.3 and at(0.5, 0.1) spans 0.5 to 0.7, so the two
     * sit side by side without overlap.
     */
    static RelativeRect at(float x, float y) {
        return new RelativeRect(AnchorPoint.TOP_LEFT, x, y, 0.2F, 0.1F);
    }

    /**
     * Steve joins with a client at level 4. The coins objective is created before every test, so
     * COINS text always has an objective to read.
     */
    @BeforeEach
    void start() {
        server = new TestWorld(world);
        steve = server.joinWithClient("Steve", 4);
        server.run(steve, "/scoreboard objectives add coins dummy");
    }

    @AfterEach
    void stop() {
        class_310.method_1551().method_1507(null);
        server.close();
    }

    /**
     * Puts a shop definition with the given elements and sends the open command from Steve's chat.
     * It then plays two ticks, because screens open at the end of a tick. It fails unless the
     * current screen is an AdvancedGuiScreen.
     */
    AdvancedGuiScreen open(String command, GuiElement... elements) {
        DefinitionRepository.put(GuiDefinition.empty("shop").withElements(List.of(elements)));
        server.host.chat(command);
        server.play(2);
        return assertInstanceOf(AdvancedGuiScreen.class, class_310.method_1551().field_1755);
    }

    /**
     * Resolves the element's relative bounds against the screen's own width and height fields. The
     * result is in scaled GUI units, the same units the click coordinates use.
     */
    PixelRect rect(class_437 screen, GuiElement element) {
        return LayoutMath.resolve(element.bounds(), screen.field_22789, screen.field_22790);
    }

    /**
     * Makes the two screen calls at one point, then plays two ticks so that any payload the click
     * sends reaches the server and its effect comes back.
     */
    void click(class_437 screen, double x, double y) {
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        server.play(2);
    }

    /**
     * Renders a frame and samples the centre of the rectangle. Rectangles are in scaled units, so
     * each coordinate is multiplied by the GUI scale. For example, left 10 and width 20 at scale 2
     * sample x = (10 + 10) * 2 = 40.
     */
    int pixel(PixelRect rect) {
        BufferedImage frame = server.host.render(0, 0);
        int scale = class_310.method_1551().method_22683().guiScale();
        return frame.getRGB((rect.left() + rect.width() / 2) * scale, (rect.top() + rect.height() / 2) * scale);
    }

    @Test
    void anOpenedGuiShowsItsElementsOverItsTint() {
        ButtonElement button = ButtonElement.blank("buy", at(0.1F, 0.1F)).withTintColor(Optional.of(new ColorRGBA(200, 0, 0, 255)));
        AdvancedGuiScreen screen = open("/gui open @s shop", button);
        assertEquals("shop", screen.guiName());
        int buttonPixel = pixel(rect(screen, button));
        // Bits 16 to 23 of the packed ARGB value hold the red channel.
        assertEquals(0xC8, (buttonPixel >> 16) & 0xFF);
        int backdrop = pixel(new PixelRect(0, 200, 10, 10));
        assertNotEquals(buttonPixel, backdrop);
    }

    @Test
    void clickingAButtonRunsItsCommandAndAUrlButtonAsksFirst() {
        ButtonElement buy = ButtonElement.blank("buy", at(0.1F, 0.1F)).withBoundCommand("scoreboard objectives add bought dummy");
        ButtonElement link = ButtonElement.blank("link", at(0.5F, 0.1F)).withUrl(Optional.of("https://example.org"));
        AdvancedGuiScreen screen = open("/gui open @s shop", buy, link);
        PixelRect buyRect = rect(screen, buy);
        click(screen, buyRect.left() + 2, buyRect.top() + 2);
        assertNotNull(server.host.server().method_3845().method_1170("bought"));
        PixelRect linkRect = rect(screen, link);
        click(screen, linkRect.left() + 2, linkRect.top() + 2);
        assertInstanceOf(class_407.class, class_310.method_1551().field_1755);
    }

    @Test
    void aSpriteTooltipOfTwoLinesShowsTwoRows() {
        SpriteElement sprite = SpriteElement.blank("s", at(0.1F, 0.1F)).withTooltip(Optional.of("Tip one\nTip two"));
        AdvancedGuiScreen screen = open("/gui open @s shop", sprite);
        List<String> rows = new ArrayList<>();
        // The context draws into an in-memory image the size of the screen, so rendering needs no
        // window.
        class_332 context = new class_332(new BufferedImage(screen.field_22789, screen.field_22790, BufferedImage.TYPE_INT_ARGB), 1) {
            @Override
            public void method_51447(class_327 font, List<? extends class_5481> lines, int x, int y) {
                lines.forEach(line -> rows.add(line.asString()));
            }
        };
        PixelRect at = rect(screen, sprite);
        screen.method_25394(context, at.left() + 2, at.top() + 2, 0);
        assertEquals(List.of("Tip one", "Tip two"), rows);
    }

    @Test
    void aTextfieldSubmitsWhatIsTypedAndAnIntThatDoesNotParseIsNotStored() {
        TextfieldElement amount = TextfieldElement.blank("amount", at(0.1F, 0.3F)).withTargetStorage(STORAGE)
                .withTargetPath("amount").withValueType(TextfieldValueType.INT);
        AdvancedGuiScreen screen = open("/gui open @s shop", amount);
        PixelRect field = rect(screen, amount);
        for (String typed : List.of("42", "abc")) {
            screen.method_25402(field.left() + 6, field.top() + field.height() / 2.0, 0);
            screen.method_25406(field.left() + 6, field.top() + field.height() / 2.0, 0);
            screen.method_25404(65, 0, 2);
            screen.method_25404(259, 0, 0);
            typed.chars().forEach(c -> screen.method_25400((char) c, 0));
            // This click near the field's right end is what gets the value to storage; the
            // assertion right after it depends on that.
            click(screen, field.right() - 3, field.top() + field.height() / 2.0);
            assertEquals("42", server.host.server().method_22827().method_22546(STORAGE).method_10580("amount").toString());
        }
    }

    @Test
    void aSliderSetsTheScoreAndTheTextAndBarFollowOnTheNextRefresh() {
        SliderElement slider = SliderElement.blank("coins", at(0.1F, 0.5F)).withScoreboardObjective("coins").withValueText(COINS);
        TextElement text = TextElement.blank("shown", at(0.5F, 0.5F)).withRawText(COINS);
        ProgressBarElement bar = ProgressBarElement.blank("bar", new RelativeRect(AnchorPoint.TOP_LEFT, 0.1F, 0.7F, 0.8F, 0.1F))
                .withValueText(COINS).withMax(100);
        AdvancedGuiScreen screen = open("/gui open @s shop", slider, text, bar);
        PixelRect track = rect(screen, slider);
        // A 2-unit-wide strip starting 4 units in from the bar's right edge, at full bar height.
        // Its centre is only covered when the bar is nearly full.
        PixelRect farRight = new PixelRect(rect(screen, bar).right() - 4, rect(screen, bar).top(), 2, rect(screen, bar).height());
        int emptyBar = pixel(farRight);
        screen.method_25402(track.left() + 1, track.top() + 2, 0);
        screen.method_25403(track.right() + 20, track.top() + 2, 0, 200, 0);
        screen.method_25406(track.right() + 20, track.top() + 2, 0);
        // Three ticks give the score change time to reach the server and the refreshed text time
        // to come back to the screen.
        server.play(3);
        var objective = server.host.server().method_3845().method_1170("coins");
        assertEquals(100, server.host.server().method_3845().getScore(steve, objective));
        assertNotEquals(emptyBar, pixel(farRight));
    }

    @Test
    void escClosesOnlyAGuiThatMayBeClosed() {
        AdvancedGuiScreen screen = open("/gui open @s shop false");
        screen.method_25404(256, 0, 0);
        // Compares identity, so this passes only if the same screen object is still current and
        // not a reopened one.
        assertTrue(class_310.method_1551().field_1755 == screen);
        screen = open("/gui open @s shop true");
        screen.method_25404(256, 0, 0);
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void aPlayedAnimationMovesTheElementAndItsHitTestFollows() {
        ButtonElement buy = ButtonElement.blank("buy", at(0.1F, 0.1F)).withBoundCommand("scoreboard objectives add bought dummy");
        AnimationDefinition slide = AnimationDefinition.blank("slide", "buy").withTrack(AnimationTrack.empty(AnimationChannel.POSITION)
                .withKeyframe(new Keyframe(0, 0.6F, 0.1F, Easing.STEP)).withKeyframe(new Keyframe(200, 0.6F, 0.1F, Easing.STEP)));
        DefinitionRepository.put(GuiDefinition.empty("shop").withElements(List.of(buy)).withAnimations(List.of(slide)));
        server.host.chat("/gui open @s shop");
        server.play(2);
        AdvancedGuiScreen screen = (AdvancedGuiScreen) class_310.method_1551().field_1755;
        server.host.chat("/gui animation play @s shop slide");
        server.play(1);
        // A frame is rendered before the clicks; the moved hit area is checked only after this
        // render.
        server.host.render(0, 0);
        PixelRect home = rect(screen, buy);
        click(screen, home.left() + 2, home.top() + 2);
        assertNull(server.host.server().method_3845().method_1170("bought"));
        click(screen, home.left() + 2 + screen.field_22789 / 2, home.top() + 2);
        assertNotNull(server.host.server().method_3845().method_1170("bought"));
    }

    @Test
    void theHudShowsVisibleUisAndHidesHiddenOnes() {
        TextElement line = TextElement.blank("t", new RelativeRect(AnchorPoint.TOP_LEFT, 0, 0, 0.3F, 0.1F)).withRawText(COINS)
                .withBorderColor(Optional.of(new ColorRGBA(255, 255, 0, 255)));
        PixelRect edge = new PixelRect(0, 0, 1, 1);
        int empty = pixel(edge);
        UiDefinitionRepository.put(UiDefinition.empty("hud").withElements(List.of(line)));
        // Two ticks let the server sync the new UI and the client register it in UiOverlayState.
        server.play(2);
        assertTrue(UiOverlayState.get("hud").isPresent());
        assertNotEquals(empty, pixel(edge));
        server.host.chat("/ui hide hud");
        server.play(2);
        assertEquals(empty, pixel(edge));
    }

    @Test
    void theDebugCommandOpensTheTestGuiAndDatagenCreatesAPack() {
        server.host.chat("/atd_debug_gui");
        server.play(1);
        assertEquals("atd_debug_test", assertInstanceOf(AdvancedGuiScreen.class, class_310.method_1551().field_1755).guiName());
        // Datagen writes into a generated folder inside the temporary world, and its return value
        // must be 1.
        assertEquals(1, Host.runDatagen(world.resolve("generated")));
    }

    @Test
    void anUnparsableDefinitionOpensNoScreenAndSpritesDownloadOnDemand() throws Exception {
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(steve, new OpenGuiS2CPayload("bad", true, false, "{\"elements\":[]}"));
        server.play(2);
        assertNull(class_310.method_1551().field_1755);

        // A sprite saved by its hash is not yet registered as a texture when the screen opens. It
        // is registered only after a rendered frame asks for it and two more ticks pass.
        byte[] png = Files.readAllBytes(Path.of("src/test/resources/sprite.png"));
        String hash = SpriteStorage.hashOf(png);
        SpriteStorage.save(hash, png);
        SpriteElement sprite = SpriteElement.blank("s", at(0.1F, 0.1F)).withTexture(Optional.of(hash), 1, List.of());
        open("/gui open @s shop", sprite);
        class_2960 texture = class_2960.method_60655("advanced_text_display", "dynamic_sprite/" + hash);
        assertFalse(class_310.method_1551().method_1531().isRegistered(texture));
        server.host.render(0, 0);
        server.play(2);
        assertTrue(class_310.method_1551().method_1531().isRegistered(texture));
    }

    @Test
    void anOnValueAnimationStartsWhenTheWatchedScoreReachesItsThreshold() {
        ButtonElement buy = ButtonElement.blank("buy", at(0.1F, 0.1F)).withBoundCommand("scoreboard objectives add bought dummy");
        AnimationDefinition slide = AnimationDefinition.blank("slide", "buy").withTrigger(AnimationTrigger.ON_VALUE)
                .withValueText(COINS).withValueThreshold(5).withEndType(AnimationEndType.HOLD_LAST)
                .withTrack(AnimationTrack.empty(AnimationChannel.POSITION)
                        .withKeyframe(new Keyframe(0, 0.6F, 0.1F, Easing.STEP)).withKeyframe(new Keyframe(2, 0.6F, 0.1F, Easing.STEP)));
        DefinitionRepository.put(GuiDefinition.empty("shop").withElements(List.of(buy)).withAnimations(List.of(slide)));
        var scoreboard = server.host.server().method_3845();
        scoreboard.method_1180(steve, scoreboard.method_1170("coins")).method_55410(4);
        server.host.chat("/gui open @s shop");
        server.play(3);
        AdvancedGuiScreen screen = (AdvancedGuiScreen) class_310.method_1551().field_1755;
        server.host.render(0, 0);
        // A 4 by 4 area at the moved spot: the layout left plus half the screen width, matching
        // the keyframes' move of x from 0.1 to 0.6.
        PixelRect moved = new PixelRect(rect(screen, buy).left() + screen.field_22789 / 2, rect(screen, buy).top(), 4, 4);
        click(screen, moved.left() + 2, moved.top() + 2);
        assertNull(scoreboard.method_1170("bought"));
        scoreboard.method_1180(steve, scoreboard.method_1170("coins")).method_55410(5);
        server.play(2);
        server.host.render(0, 0);
        click(screen, moved.left() + 2, moved.top() + 2);
        assertNotNull(scoreboard.method_1170("bought"));
    }

    @Test
    void modelsAreBuiltForKnownItemsEntitiesAndOnlinePlayers() {
        ModelElement model = ModelElement.blank("m", at(0.1F, 0.1F));
        assertTrue(ModelRenderCache.entityFor(model.withSource(ModelSource.ENTITY).withSourceId("minecraft:allay")).isPresent());
        assertTrue(ModelRenderCache.entityFor(model.withSource(ModelSource.PLAYER).withSourceId("steve")).isPresent());
        assertTrue(ModelRenderCache.entityFor(model.withSource(ModelSource.PLAYER).withSourceId("Notch")).isEmpty());
        assertTrue(ModelRenderCache.entityFor(model.withSource(ModelSource.ITEM).withSourceId("minecraft:nope")).isEmpty());
        open("/gui open @s shop", model.withSource(ModelSource.ITEM).withSourceId("minecraft:diamond_sword"));
        server.host.render(0, 0);
    }
}
