/*
 * Sends client-to-server payloads through the registered receivers and checks what each one
 * changes on the server: commands run by button clicks, storage and score writes from textfield
 * and slider submits, editor saves, and sprite upload and download. The server, Steve, Alex and
 * the world folder come from TwoPlayerTest. Before every test a shop definition is put into
 * DefinitionRepository, and each test works on that definition. Most checks read server state
 * directly: objectives, storage tags, the repository and files in the world. Only the sprite
 * checks decode what the server sent back. Order matters: a payload sent before the gui open or
 * edit command must have no effect, and the same payload must work after it.
 */
package org.test.advanced_text_display;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.data.element.TextfieldValueType;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.io.SpriteStorage;
import org.test.advanced_text_display.network.payload.ButtonClickC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteC2SPayload;
import org.test.advanced_text_display.network.payload.RequestSpriteListC2SPayload;
import org.test.advanced_text_display.network.payload.SaveGuiDefinitionC2SPayload;
import org.test.advanced_text_display.network.payload.SpriteBytesS2CPayload;
import org.test.advanced_text_display.network.payload.SpriteListS2CPayload;
import org.test.advanced_text_display.network.payload.SubmitTextfieldC2SPayload;
import org.test.advanced_text_display.network.payload.UploadSpriteC2SPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the server does with the packets a client sends, through the registered receivers. */
class PacketHandlersTest extends TwoPlayerTest {
    /**
     * Storage id that the amount and volume elements write into and that stored reads back from.
     */
    static final class_2960 STORAGE = class_2960.method_60655("shop", "input");
    /**
     * All four elements share this one rectangle. The tests address elements by id and never by
     * position, so the overlap does no harm.
     */
    static final RelativeRect BOUNDS = RelativeRect.defaultAt(AnchorPoint.CENTER);

    /**
     * Puts a fresh shop GUI into the repository. It holds an INT textfield with a submit command,
     * a slider on the coins objective, a DOUBLE slider writing to storage, and a button whose
     * command creates the bought objective.
     */
    @BeforeEach
    void start() {
        TextfieldElement amount = TextfieldElement.blank("amount", BOUNDS).withTargetStorage(STORAGE)
                .withTargetPath("amount").withValueType(TextfieldValueType.INT).withSubmitCommand("say bought");
        SliderElement coins = SliderElement.blank("coins", BOUNDS).withScoreboardObjective("coins");
        // Being DOUBLE, a submitted 0.5 is stored as a double tag, which prints as 0.5d.
        SliderElement volume = SliderElement.blank("volume", BOUNDS).withTargetStorage(STORAGE).withTargetPath("volume")
                .withValueType(TextfieldValueType.DOUBLE);
        // The bought objective does not exist until this command runs, so its presence is the sign
        // that a click ran the command.
        ButtonElement buy = ButtonElement.blank("buy", BOUNDS).withBoundCommand("scoreboard objectives add bought dummy");
        DefinitionRepository.put(GuiDefinition.empty("shop").withElements(List.of(amount, coins, volume, buy)));
    }

    /**
     * Looks up one key of shop:input and returns the tag's text form, or null when the key is
     * absent. An INT value prints bare, as 42; a DOUBLE value prints with a suffix, as 0.5d.
     */
    String stored(String key) {
        var tag = server.host.server().method_22827().method_22546(STORAGE).method_10580(key);
        return tag == null ? null : tag.toString();
    }

    /**
     * A click runs the bound command only while Alex has shop open. Before the open command
     * nothing runs, and after it an unknown element id runs nothing either.
     */
    @Test
    void aButtonClickRunsItsCommandElevatedOnlyWhileTheGuiIsOpenInPlayMode() {
        server.send(alex, new ButtonClickC2SPayload("shop", "buy"));
        assertNull(server.host.server().method_3845().method_1170("bought"));
        // Steve opens shop for Alex; from here on Alex's clicks on real elements are accepted.
        server.run(steve, "/gui open Alex shop");
        server.send(alex, new ButtonClickC2SPayload("shop", "nope"));
        assertNull(server.host.server().method_3845().method_1170("bought"));
        server.send(alex, new ButtonClickC2SPayload("shop", "buy"));
        assertNotNull(server.host.server().method_3845().method_1170("bought"));
    }

    @Test
    void aPlayerWhoLeftAndRejoinedMustBeShownTheGuiAgain() {
        server.run(steve, "/gui open Alex shop");
        server.leave(alex);
        // Reassigns the field so that later code and teardown use the new player object and not
        // the one that left.
        alex = server.join("Alex", 0);
        server.send(alex, new ButtonClickC2SPayload("shop", "buy"));
        assertNull(server.host.server().method_3845().method_1170("bought"));
    }

    @Test
    void aTextfieldStoresItsParsedValueAndRejectsWhatDoesNotParse() {
        server.run(steve, "/gui open Alex shop");
        // The spaces around the number are dropped before parsing, so 42 is stored and Alex gets
        // no chat message.
        server.send(alex, new SubmitTextfieldC2SPayload("shop", "amount", " 42 "));
        assertEquals("42", stored("amount"));
        assertTrue(alex.receivedMessages().isEmpty());
        // abc does not parse as INT, so the earlier 42 stays.
        server.send(alex, new SubmitTextfieldC2SPayload("shop", "amount", "abc"));
        assertEquals("42", stored("amount"));
        // The volume slider uses the same submit payload as the textfield. It writes its own key
        // and leaves amount untouched.
        server.send(alex, new SubmitTextfieldC2SPayload("shop", "volume", "0.5"));
        assertEquals("42", stored("amount"));
        assertEquals("0.5d", stored("volume"));
    }

    @Test
    void aSliderSetsTheSendersScoreOnlyWhenItsObjectiveExists() {
        // Using @a opens shop for both players, so Alex's submit would be accepted even though
        // Steve also has the GUI.
        server.run(steve, "/gui open @a shop");
        server.send(alex, new SubmitTextfieldC2SPayload("shop", "coins", "2.6"));
        assertNull(server.host.server().method_3845().method_1170("coins"));
        server.run(steve, "/scoreboard objectives add coins dummy");
        server.send(alex, new SubmitTextfieldC2SPayload("shop", "coins", "2.6"));
        var objective = server.host.server().method_3845().method_1170("coins");
        assertEquals(3, server.host.server().method_3845().getScore(alex, objective));
        assertNull(server.host.server().method_3845().getScore(steve, objective));
    }

    @Test
    void anEditorSaveIsKeptOnlyForTheGuiBeingEdited() {
        GuiDefinition edited = DefinitionRepository.get("shop").orElseThrow().withElements(List.of());
        server.send(steve, new SaveGuiDefinitionC2SPayload(DefinitionStorage.toJson(edited)));
        assertEquals(4, DefinitionRepository.get("shop").orElseThrow().elements().size());
        server.run(steve, "/gui edit shop");
        server.send(steve, new SaveGuiDefinitionC2SPayload(DefinitionStorage.toJson(edited)));
        assertTrue(DefinitionRepository.get("shop").orElseThrow().elements().isEmpty());
        // Reading back through loadAll shows that the save reached storage, not only the in-memory
        // repository.
        assertTrue(DefinitionStorage.loadAll().get(0).elements().isEmpty());
    }

    @Test
    void spritesUploadOnlyWithTheirOwnHashAndAreServedOnRequest() throws Exception {
        byte[] png = Files.readAllBytes(Path.of("src/test/resources/sprite.png"));
        String hash = SpriteStorage.hashOf(png);
        server.send(steve, new UploadSpriteC2SPayload("0".repeat(64), png));
        server.send(alex, new UploadSpriteC2SPayload(hash, png));
        assertFalse(SpriteStorage.has(hash));
        server.send(steve, new UploadSpriteC2SPayload(hash, png));
        assertTrue(Files.isRegularFile(world.resolve("atd/sprites/" + hash + ".png")));

        // Any player can fetch a stored sprite by its hash and gets the exact bytes back. Only the
        // sprite list is withheld: Alex gets no reply, while Steve gets a list holding the one
        // hash.
        server.send(alex, new RequestSpriteC2SPayload(hash));
        assertArrayEquals(png, server.received(alex, SpriteBytesS2CPayload.class).get(0).imageBytes());
        server.send(alex, new RequestSpriteListC2SPayload());
        assertTrue(server.received(alex, SpriteListS2CPayload.class).isEmpty());
        server.send(steve, new RequestSpriteListC2SPayload());
        assertEquals(List.of(hash), server.received(steve, SpriteListS2CPayload.class).get(0).hashes());
    }
}
