/*
 * Runs each /gui subcommand as a player through server.run and checks the reply lines, the JSON
 * file under atd/gui in the world, the payloads each client received and the tracker of open GUIs.
 * The helpers build a shop definition with one text element and turn a payload's JSON back into
 * the plain text a client would show, which is how per-player resolution is checked.
 */
package org.test.advanced_text_display;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RawText;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.network.OpenGuiTracker;
import org.test.advanced_text_display.network.payload.CloseGuiS2CPayload;
import org.test.advanced_text_display.network.payload.OpenGuiS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /gui commands, typed by players through the server's dispatcher. */
class GuiCommandTest extends TwoPlayerTest {

    /**
     * A GUI named shop that holds one text element with id greeting, in the default box for the
     * centre anchor.
     */
    static GuiDefinition shopWithText(String rawText) {
        TextElement text = TextElement.blank("greeting", RelativeRect.defaultAt(AnchorPoint.CENTER)).withRawText(rawText);
        return GuiDefinition.empty("shop").withElements(List.of(text));
    }

    static String textOf(String definitionJson) {
        // Decodes the payload JSON and reads its first element, which must be a TextElement.
        return plain((TextElement) DefinitionStorage.fromJson(definitionJson).orElseThrow().elements().get(0));
    }

    /** The text a player reads: the resolved component rendered to plain text. */
    static String plain(TextElement text) {
        // Falls back to the raw string when it does not parse as a component.
        return RawText.parse(text.rawText()).map(class_2561::getString).orElse(text.rawText());
    }

    @Test
    void createWritesTheFileAndOpensTheEditor() {
        assertEquals(List.of("Created GUI 'shop'"), server.run(steve, "/gui create shop"));
        assertTrue(Files.isRegularFile(world.resolve("atd/gui/shop.json")));
        OpenGuiS2CPayload open = server.received(steve, OpenGuiS2CPayload.class).get(0);
        // Create opens the new GUI in edit mode and lets the player close it.
        assertTrue(open.editMode() && open.canClose());
        assertTrue(OpenGuiTracker.get(steve).orElseThrow().editMode());

        // A second create is refused, and the reply points to edit instead.
        assertEquals(List.of("A GUI named 'shop' already exists. Use /gui edit shop instead."),
                server.run(steve, "/gui create shop"));
    }

    @Test
    void editSendsTheStoredDefinitionUnresolved() {
        assertEquals(List.of("No GUI named 'shop' exists. Use /gui create shop first."), server.run(steve, "/gui edit shop"));
        DefinitionRepository.put(shopWithText("{\"selector\":\"@s\"}"));
        assertEquals(List.of("Opened editor for GUI 'shop'"), server.run(steve, "/gui edit shop"));
        OpenGuiS2CPayload open = server.received(steve, OpenGuiS2CPayload.class).get(0);
        assertTrue(open.editMode());
        // The selector reaches the client unresolved and so renders as empty, unlike the
        // per-player names that open sends.
        assertEquals("", textOf(open.definitionJson()));
    }

    @Test
    void openSendsEachPlayerTheirOwnResolvedText() {
        DefinitionRepository.put(shopWithText("{\"selector\":\"@s\"}"));
        // @a matches both players, so the reply counts 2.
        assertEquals(List.of("Opened GUI 'shop' for 2 player(s)"), server.run(steve, "/gui open @a shop false"));
        OpenGuiS2CPayload toSteve = server.received(steve, OpenGuiS2CPayload.class).get(0);
        OpenGuiS2CPayload toAlex = server.received(alex, OpenGuiS2CPayload.class).get(0);
        // The same stored selector resolves to each receiver's own name.
        assertEquals("Steve", textOf(toSteve.definitionJson()));
        assertEquals("Alex", textOf(toAlex.definitionJson()));
        // With the trailing false, Alex's payload is neither closable nor in edit mode.
        assertFalse(toAlex.canClose() || toAlex.editMode());
        assertFalse(OpenGuiTracker.get(alex).orElseThrow().editMode());
    }

    @Test
    void closeAndRemove() {
        DefinitionRepository.put(shopWithText("hi"));
        server.run(steve, "/gui open Alex shop");
        assertEquals(List.of("Closed GUI 'shop' for 1 player(s)"), server.run(steve, "/gui close Alex shop"));
        assertEquals("shop", server.received(alex, CloseGuiS2CPayload.class).get(0).guiName());
        // Closing also removes the tracker entry.
        assertTrue(OpenGuiTracker.get(alex).isEmpty());

        assertEquals(List.of("No GUI named 'nope' exists"), server.run(steve, "/gui remove nope"));
        assertEquals(List.of("Removed GUI 'shop'"), server.run(steve, "/gui remove shop"));
        // Remove deletes the file, and a later open reports the GUI as missing.
        assertFalse(Files.exists(world.resolve("atd/gui/shop.json")));
        assertEquals(List.of("No GUI named 'shop' exists"), server.run(steve, "/gui open @a shop"));
    }

    @Test
    void animationPlayMatchesTheNameIgnoringCase() {
        Keyframe key = new Keyframe(10, 0.1F, 0.0F, Easing.LINEAR);
        AnimationDefinition wave = AnimationDefinition.blank("Wave", "greeting")
                .withTrack(AnimationTrack.empty(AnimationChannel.POSITION).withKeyframe(key));
        DefinitionRepository.put(shopWithText("hi").withAnimations(List.of(wave)));
        // An animation name the GUI does not have is refused with this reply.
        assertEquals(List.of("GUI 'shop' has no animation named 'jump'"), server.run(steve, "/gui animation play @a shop jump"));
        // The stored name is Wave, yet the lower-case wave matches, and the reply echoes the name
        // as it was typed.
        assertEquals(List.of("Played 'wave' on GUI 'shop' for 2 player(s)"), server.run(steve, "/gui animation play @a shop wave"));
        PlayAnimationS2CPayload play = server.received(alex, PlayAnimationS2CPayload.class).get(0);
        assertEquals("shop", play.definitionName());
    }

    @Test
    void onlySourcesAtLevelTwoSeeTheCommand() {
        // Alex gets one reply starting with Unknown, so the command is not available to him, and
        // nothing is stored or sent.
        List<String> refused = server.run(alex, "/gui create shop");
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("Unknown"), refused.get(0));
        assertFalse(DefinitionRepository.exists("shop"));
        assertTrue(server.received(alex, OpenGuiS2CPayload.class).isEmpty());
    }

    @Test
    void theConsoleCannotOpenAnEditor() {
        // Runs through the dispatcher with the server's own source and no leading slash; the shop
        // must still not be created.
        server.host.server().method_3734().method_44252(server.host.server().method_3739(), "gui create shop");
        assertFalse(DefinitionRepository.exists("shop"));
    }
}
