/*
 * Drives the /ui commands through TestWorld.run as Steve and checks the reply lines, the JSON
 * files under the world's atd folder, the static repository state and the payloads
 * TestWorld.received reports per player. Live syncing is checked only after an explicit
 * server.tick. Two tests open a second TestWorld on the same folder: one sees what a rejoining
 * player gets after a restart, and one sees which stored files startup loads.
 */
package org.test.advanced_text_display;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.io.DefinitionRepository;
import org.test.advanced_text_display.io.DefinitionStorage;
import org.test.advanced_text_display.io.UiDefinitionRepository;
import org.test.advanced_text_display.io.UiDefinitionStorage;
import org.test.advanced_text_display.network.payload.ClearUiPlayerOverrideS2CPayload;
import org.test.advanced_text_display.network.payload.OpenUiEditorS2CPayload;
import org.test.advanced_text_display.network.payload.PlayAnimationS2CPayload;
import org.test.advanced_text_display.network.payload.RemoveUiS2CPayload;
import org.test.advanced_text_display.network.payload.SetUiPlayerHiddenS2CPayload;
import org.test.advanced_text_display.network.payload.SyncUiS2CPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The /ui commands, and what a joining player is sent. */
class UiCommandTest extends TwoPlayerTest {

    @Test
    void createWritesTheFileOpensTheEditorAndSyncsOnTheNextTick() {
        assertEquals(List.of("Created UI 'hud'"), server.run(steve, "/ui create hud"));
        // The file is named after the UI, but on startup the name inside a file counts instead.
        assertTrue(Files.isRegularFile(world.resolve("atd/ui/hud.json")));
        assertEquals("hud", server.received(steve, OpenUiEditorS2CPayload.class).get(0).uiName());
        server.tick();
        // After one tick Alex, who did not run create, has exactly one SyncUiS2CPayload.
        assertEquals(1, server.received(alex, SyncUiS2CPayload.class).size());
        // Create refuses a taken name and points at edit, while edit refuses an unknown name and
        // points at create.
        assertEquals(List.of("A UI named 'hud' already exists. Use /ui edit hud instead."), server.run(steve, "/ui create hud"));
        assertEquals(List.of("Opened editor for UI 'hud'"), server.run(steve, "/ui edit hud"));
        assertEquals(List.of("No UI named 'map' exists. Use /ui create map first."), server.run(steve, "/ui edit map"));
    }

    @Test
    void aPlayerOverrideSurvivesARestartAndIsSentOnJoin() {
        server.run(steve, "/ui create hud");
        // Naming a player turns hide into a per-player override: the reply counts the matched
        // players, and Alex gets a SetUiPlayerHiddenS2CPayload with hidden set.
        assertEquals(List.of("Hid UI 'hud' for 1 player(s)"), server.run(steve, "/ui hide hud Alex"));
        assertTrue(server.received(alex, SetUiPlayerHiddenS2CPayload.class).get(0).hidden());
        server.leave(alex);
        server.leave(steve);

        TestWorld restarted = new TestWorld(world);
        class_3222 alexAgain = restarted.join("Alex", 0);
        class_3222 steveAgain = restarted.join("Steve", 4);
        // On rejoin Alex gets the UI once, plus the stored override as one exact payload; Steve,
        // who was never named, gets no override.
        assertEquals(1, restarted.received(alexAgain, SyncUiS2CPayload.class).size());
        assertEquals(List.of(new SetUiPlayerHiddenS2CPayload("hud", true)),
                restarted.received(alexAgain, SetUiPlayerHiddenS2CPayload.class));
        assertTrue(restarted.received(steveAgain, SetUiPlayerHiddenS2CPayload.class).isEmpty());
    }

    @Test
    void hidingForEveryoneClearsOverridesAndStopsLiveSync() {
        server.run(steve, "/ui create hud");
        server.run(steve, "/ui show hud Alex");
        // Without player names, hide sets the definition's own hidden flag and sends Alex one
        // ClearUiPlayerOverrideS2CPayload.
        assertEquals(List.of("Hid UI 'hud'"), server.run(steve, "/ui hide hud"));
        assertTrue(UiDefinitionRepository.get("hud").orElseThrow().hidden());
        assertEquals(1, server.received(alex, ClearUiPlayerOverrideS2CPayload.class).size());
        server.received(alex, SyncUiS2CPayload.class);
        // Unlike after create in the first test, this tick is expected to send Alex no
        // SyncUiS2CPayload.
        server.tick();
        assertTrue(server.received(alex, SyncUiS2CPayload.class).isEmpty());

        // The hideOnF1 option of show sets that flag on the definition, with a reply of its own.
        assertEquals(List.of("UI 'hud' will now hide with F1"), server.run(steve, "/ui show hud hideOnF1 true"));
        assertTrue(UiDefinitionRepository.get("hud").orElseThrow().hideOnF1());
        assertEquals(List.of("No UI named 'map' exists"), server.run(steve, "/ui hide map"));
    }

    @Test
    void removeDeletesTheFileAndTellsEveryone() {
        server.run(steve, "/ui create hud");
        // Remove deletes atd/ui/hud.json and sends Alex a RemoveUiS2CPayload naming the UI; a
        // second remove then finds nothing.
        assertEquals(List.of("Removed UI 'hud'"), server.run(steve, "/ui remove hud"));
        assertFalse(Files.exists(world.resolve("atd/ui/hud.json")));
        assertEquals(List.of(new RemoveUiS2CPayload("hud")), server.received(alex, RemoveUiS2CPayload.class));
        assertEquals(List.of("No UI named 'hud' exists"), server.run(steve, "/ui remove hud"));
    }

    @Test
    void animationPlayWithoutTargetsReachesEveryone() {
        // The UI and its spin animation are put into UiDefinitionRepository directly, so no /ui
        // create runs.
        AnimationDefinition spin = AnimationDefinition.blank("spin", "x")
                .withTrack(AnimationTrack.empty(AnimationChannel.ROTATION).withKeyframe(new Keyframe(5, 90, 0, Easing.LINEAR)));
        UiDefinitionRepository.put(UiDefinition.empty("hud").withAnimations(List.of(spin)));
        // With no player names, play reaches both joined players: the reply counts 2 and Alex gets
        // the PlayAnimationS2CPayload.
        assertEquals(List.of("Played 'spin' on UI 'hud' for 2 player(s)"), server.run(steve, "/ui animation play hud spin"));
        assertEquals(List.of(new PlayAnimationS2CPayload("hud", "spin")), server.received(alex, PlayAnimationS2CPayload.class));
        assertEquals(List.of("UI 'hud' has no animation named 'jump'"), server.run(steve, "/ui animation play hud jump"));
    }

    @Test
    void startLoadsStoredDefinitionsByTheNameInsideAndSkipsBrokenFiles() throws Exception {
        // Each file covers one loading case: a UI named inner in file.json, a missing name, a
        // cut-off value, an unknown element type video, one valid and one cut GUI file, and a cut
        // player visibility file.
        Files.createDirectories(world.resolve("atd/ui"));
        Files.createDirectories(world.resolve("atd/gui"));
        Files.writeString(world.resolve("atd/ui/file.json"), UiDefinitionStorage.toJson(UiDefinition.empty("inner")));
        Files.writeString(world.resolve("atd/ui/broken.json"), "{\"elements\":[]}");
        Files.writeString(world.resolve("atd/ui/cut.json"), "{\"name\":");
        Files.writeString(world.resolve("atd/ui/odd.json"), "{\"name\":\"odd\",\"elements\":[{\"type\":\"video\"}]}");
        Files.writeString(world.resolve("atd/gui/shop.json"), DefinitionStorage.toJson(GuiDefinition.empty("shop")));
        Files.writeString(world.resolve("atd/gui/cut.json"), "{\"name\":");
        Files.writeString(world.resolve("atd/ui_player_visibility.json"), "{\"hidden\":{");
        new TestWorld(world);
        // Only inner loads, under its inner name, so the three bad UI files were skipped without
        // stopping startup, and shop loads beside the cut GUI file.
        assertTrue(UiDefinitionRepository.exists("inner"));
        assertEquals(1, UiDefinitionRepository.all().size());
        assertTrue(DefinitionRepository.exists("shop"));
    }
}
