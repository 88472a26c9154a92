/*
 * Checks that text is resolved on the server for each viewer before it is sent. This covers score,
 * selector and storage nbt components, multi-line text and $(...) macros. Players here have no
 * client, so each test ticks the server and reads the payloads sent to one player. It decodes the
 * definition JSON with helpers from GuiCommandTest. Refreshes are sent only when a player's
 * resolved text differs from what that player was last sent.
 */
package org.test.advanced_text_display;

import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.MacroResolver;
import org.test.advanced_text_display.network.payload.RefreshGuiDefinitionS2CPayload;
import org.test.advanced_text_display.network.payload.SyncUiS2CPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Per-viewer text: live refresh of open GUIs, HUD sync, score/selector/nbt components and macros. */
class TextResolutionTest extends TwoPlayerTest {
    /**
     * Storage shop:stats, filled within each test with the values that nbt components and macros
     * read.
     */
    static final class_2960 STATS = class_2960.method_60655("shop", "stats");

    @BeforeEach
    void start() {
        server.run(steve, "/scoreboard objectives add coins dummy");
    }

    /**
     * Sets the player's coins score directly, without a command, so only the next tick can notice
     * the change.
     */
    void setCoins(class_3222 player, int value) {
        var scoreboard = server.host.server().method_3845();
        scoreboard.method_1180(player, scoreboard.method_1170("coins")).method_55410(value);
    }

    @Test
    void anOpenGuiIsRefreshedWhenItsResolvedTextChanges() {
        DefinitionRepository.put(GuiCommandTest.shopWithText("{\"score\":{\"name\":\"@s\",\"objective\":\"coins\"}}"));
        setCoins(alex, 3);
        server.run(steve, "/gui open Alex shop");
        server.tick();
        List<RefreshGuiDefinitionS2CPayload> first = server.received(alex, RefreshGuiDefinitionS2CPayload.class);
        assertEquals("3", GuiCommandTest.textOf(first.get(0).definitionJson()));
        server.tick();
        assertTrue(server.received(alex, RefreshGuiDefinitionS2CPayload.class).isEmpty());
        setCoins(alex, 5);
        server.tick();
        assertEquals("5", GuiCommandTest.textOf(server.received(alex, RefreshGuiDefinitionS2CPayload.class).get(0).definitionJson()));
        assertTrue(server.received(steve, RefreshGuiDefinitionS2CPayload.class).isEmpty());
    }

    @Test
    void hudTextIsResolvedForEachViewer() {
        TextElement line = TextElement.blank("t", RelativeRect.defaultAt(AnchorPoint.TOP_LEFT))
                .withRawText("{\"text\":\"\",\"extra\":[{\"selector\":\"@s\"},\": \",{\"score\":{\"name\":\"@s\",\"objective\":\"coins\"}}]}");
        UiDefinitionRepository.put(UiDefinition.empty("hud").withElements(List.of(line)));
        setCoins(steve, 7);
        setCoins(alex, 2);
        server.tick();
        assertEquals("Steve: 7", hudText(steve));
        assertEquals("Alex: 2", hudText(alex));
    }

    /**
     * Takes the first SyncUiS2CPayload sent to the player since the last read, parses its JSON,
     * and flattens the first element's text to a plain string.
     */
    String hudText(class_3222 player) {
        String json = server.received(player, SyncUiS2CPayload.class).get(0).definitionJson();
        return GuiCommandTest.plain((TextElement) UiDefinitionStorage.fromJson(json).orElseThrow().elements().get(0));
    }

    @Test
    void storageValuesResolveAndMultiLineTextResolvesPerLine() {
        class_2487 stats = new class_2487();
        stats.method_10582("title", "Sale");
        server.host.server().method_22827().method_22547(STATS, stats);
        DefinitionRepository.put(GuiCommandTest.shopWithText("{\"nbt\":\"title\",\"storage\":\"shop:stats\"}"));
        server.run(steve, "/gui open Alex shop");
        assertEquals("Sale", GuiCommandTest.textOf(server.received(alex,
                org.test.advanced_text_display.network.payload.OpenGuiS2CPayload.class).get(0).definitionJson()));

        DefinitionRepository.put(GuiCommandTest.shopWithText("plain line\n{\"selector\":\"@s\"}"));
        server.tick();
        assertEquals("plain line\nAlex", GuiCommandTest.textOf(
                server.received(alex, RefreshGuiDefinitionS2CPayload.class).get(0).definitionJson()));
    }

    @Test
    void macrosExpandFromStorageAndAMissingPathLeavesTheTextAlone() {
        class_2487 root = new class_2487();
        root.method_10582("name", "Bob");
        root.method_10569("level", 5);
        server.host.server().method_22827().method_22547(STATS, root);
        var mc = server.host.server();
        String text = "$(name) is level $(level), $(missing)";
        assertEquals("Bob is level 5, $(missing)", MacroResolver.expand(text, Optional.of("shop:stats"), Optional.empty(), mc));
        assertEquals(text, MacroResolver.expand(text, Optional.of("shop:stats"), Optional.of("player.nope"), mc));
        assertEquals(text, MacroResolver.expand(text, Optional.of("Not An Id"), Optional.empty(), mc));
    }
}
