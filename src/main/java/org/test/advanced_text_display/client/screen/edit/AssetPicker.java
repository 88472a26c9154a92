package org.test.advanced_text_display.client.screen.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4286;

import org.test.advanced_text_display.client.screen.BbsButton;
import org.test.advanced_text_display.client.screen.BbsTheme;
import org.test.advanced_text_display.client.screen.SpriteTextureCache;

/**
 * The in-editor asset picker. A checkbox row picks the sources: Minecraft
 * sprites, custom uploads, or both may be ticked at once, in which case results
 * merge Minecraft first, Custom second. Custom entries are the known upload
 * hashes ({@link SpriteTextureCache#knownHashes()}, refreshed by
 * {@link SpriteTextureCache#requestKnownHashes()} when the source is enabled).
 *
 * <p>This class owns only the picker's widgets and each source's matching; the
 * caller assembles the static widgets and keeps the live {@link PickerState}.
 * Because the widgets may be rebuilt at any time, the search text and both
 * checkbox values live in that state and are written back through callbacks, so
 * a rebuild preserves them.</p>
 */
@Environment(EnvType.CLIENT)
public final class AssetPicker {
    /**
     * Public so callers can lay out the panel and count rows without duplicating these sizes.
     */
    public static final int PANEL_WIDTH = 150;
    public static final int HEADER_HEIGHT = 16;
    public static final int HEADER_GAP = 4;
    public static final int RESULT_ROW_HEIGHT = 18;
    /**
     * Applied to each source separately, so ticking both can list more rows than this.
     */
    public static final int RESULT_LIMIT = 60;

    private static final int FIELD_HEIGHT = 16;
    /** Row pitch for the search box and the source checkboxes. */
    private static final int ROW_SPACING = FIELD_HEIGHT + 4;
    private static final String MINECRAFT_NAMESPACE_PREFIX = "minecraft:";

    private AssetPicker() {
    }

    /**
     * The picker's state, threaded between the caller and the widgets. Keeping it
     * outside the widgets means a rebuild never resets a typed query or a checkbox
     * toggle.
     *
     * @param searchText      the live search-box contents
     * @param minecraftEnabled whether the Minecraft source is ticked
     * @param customEnabled   whether the Custom source is ticked
     */
    @Environment(EnvType.CLIENT)
    public record PickerState(String searchText, boolean minecraftEnabled,
                              boolean customEnabled) {

        /** The picker's initial state: an empty query, Minecraft on, Custom off. */
        public static PickerState initial() {
            // Minecraft starts ticked so a fresh picker shows results immediately.
            return new PickerState("", true, false);
        }
    }

    /**
     * The picker's panel-top widgets plus the Y coordinate the result list starts at,
     * so the caller can count the top chrome's height without hard-coding the
     * picker's row spacing.
     */
    @Environment(EnvType.CLIENT)
    public record StaticLayout(List<class_339> widgets, int resultsTop) {
    }

    /**
     * Builds the picker's panel-top widgets: the search box, the two-box source
     * checkbox row, and the close button. The search box is seeded from
     * {@code initialState} and its changes are reported to {@code onStateChange}; the
     * checkboxes write back through it too, and ticking Custom also refreshes the
     * known hashes. The close button runs {@code onClose}.
     */
    public static StaticLayout buildStaticWidgets(
            int x, int y, PickerState initialState, class_327 font,
            Runnable onClose,
            Supplier<PickerState> currentState,
            Consumer<PickerState> onStateChange) {
        List<class_339> widgets = new ArrayList<>();
        // Content starts below the header band: y + 16 + 4.
        int row = y + HEADER_HEIGHT + HEADER_GAP;

        class_342 search = new class_342(font, x, row, PANEL_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Search asset"));
        search.method_1880(64);
        // The text is seeded before the change listener is attached, so seeding does not report a
        // state change.
        search.method_1852(initialState.searchText());
        search.method_47404(class_2561.method_43470("Search asset"));
        // Fold the typed query into the state as it changes, keeping the checkboxes.
        search.method_1863(value -> {
            // Reads the live state, not initialState, so a checkbox toggled since this build is
            // not overwritten.
            PickerState now = currentState.get();
            onStateChange.accept(new PickerState(value, now.minecraftEnabled(), now.customEnabled()));
        });
        widgets.add(search);
        row += ROW_SPACING;

        // Two source checkboxes side by side, each half the panel wide.
        int checkboxWidth = PANEL_WIDTH / 2;
        widgets.add(class_4286.method_54787(class_2561.method_43470("Minecraft"), font)
                .method_54789(x, row)
                .method_54794(initialState.minecraftEnabled())
                .method_61131(checkboxWidth)
                .method_54791((checkbox, value) -> {
                    PickerState now = currentState.get();
                    onStateChange.accept(new PickerState(now.searchText(), value, now.customEnabled()));
                })
                .method_54788());
        widgets.add(class_4286.method_54787(class_2561.method_43470("Custom"), font)
                .method_54789(x + checkboxWidth, row)
                .method_54794(initialState.customEnabled())
                .method_61131(checkboxWidth)
                .method_54791((checkbox, value) -> {
                    // A refresh is requested only on ticking; unticking leaves the cached hashes
                    // as they are.
                    if (value) {
                        SpriteTextureCache.requestKnownHashes();
                    }
                    PickerState now = currentState.get();
                    onStateChange.accept(new PickerState(now.searchText(), now.minecraftEnabled(), value));
                })
                .method_54788());
        row += ROW_SPACING;

        // Flush with the panel's right edge at x + 134, inside the header band rather than the
        // content rows.
        widgets.add(new BbsButton(x + PANEL_WIDTH - 16, y,
                16, HEADER_HEIGHT, class_2561.method_43470("X"),
                onClose).noBackground());
        // Three rows down from y: header plus gap, search, checkboxes, giving y + 60.
        return new StaticLayout(widgets, row);
    }

    /**
     * Builds the result list beneath the static chrome, matching the current
     * {@code searchText} from {@code state} against each enabled source in a fixed
     * order (Minecraft first, Custom second) and placing rows of height
     * {@link #RESULT_ROW_HEIGHT} from {@code y} down. Each pick calls {@code onPick}
     * with whether it came from Minecraft and the picked value — the asset id for a
     * Minecraft row, the hash for a Custom row (labelled by a 10-character prefix).
     * Both boxes ticked shows both groups at once; neither ticked, or no source
     * matching the query, yields a single disabled placeholder row rather than an
     * empty gap.
     */
    public static List<class_339> buildResultWidgets(
            int x, int y, PickerState state,
            BiConsumer<Boolean, String> onPick) {
        List<class_339> widgets = new ArrayList<>();
        int row = y;
        if (state.minecraftEnabled()) {
            for (String id : MinecraftAssetIndex.search(state.searchText(),
                    RESULT_LIMIT)) {
                // Only the label drops the "minecraft:" prefix; the full id is what gets picked.
                // Ids in other namespaces are shown whole.
                String label = id.startsWith(MINECRAFT_NAMESPACE_PREFIX)
                        ? id.substring(MINECRAFT_NAMESPACE_PREFIX.length()) : id;
                widgets.add(new AssetResultWidget(x, row, PANEL_WIDTH,
                        RESULT_ROW_HEIGHT, class_2561.method_43470(label), true, id,
                        () -> onPick.accept(true, id)));
                row += RESULT_ROW_HEIGHT;
            }
        }
        if (state.customEnabled()) {
            for (String hash : matchingCustomHashes(state.searchText())) {
                // "abcdef0123456" shows as "Custom: abcdef0123...". Hashes of 10 characters or
                // fewer are shown whole but still get "...".
                String label = "Custom: " + hash.substring(0, Math.min(10, hash.length())) + "...";
                widgets.add(new AssetResultWidget(x, row, PANEL_WIDTH,
                        RESULT_ROW_HEIGHT, class_2561.method_43470(label), false, hash,
                        () -> onPick.accept(false, hash)));
                row += RESULT_ROW_HEIGHT;
            }
        }
        // Appears only when every ticked source produced nothing, so the list always has at least
        // one row.
        if (widgets.isEmpty()) {
            // A disabled placeholder (dim plate, no press) explains the empty list.
            BbsButton placeholder = new BbsButton(x, row, PANEL_WIDTH, RESULT_ROW_HEIGHT,
                    class_2561.method_43470(noResultsLabel(state)), () -> {
                    }).fill(BbsTheme.NEUTRAL);
            placeholder.field_22763 = false;
            widgets.add(placeholder);
        }
        return widgets;
    }

    /** The placeholder text for an empty result list, distinguishing nothing-ticked. */
    private static String noResultsLabel(PickerState state) {
        // "No matches" is shown whenever any source is ticked, including when it simply has no
        // entries.
        if (!state.minecraftEnabled() && !state.customEnabled()) {
            return "Tick a source above";
        }
        return "No matches";
    }

    /**
     * The known custom hashes whose text contains the query, up to
     * {@link #RESULT_LIMIT}. An empty query matches everything. Case-folded with
     * {@link Locale#ROOT} for stable matching regardless of the JVM default locale.
     */
    private static List<String> matchingCustomHashes(String query) {
        // Trimmed first, so a whitespace-only query counts as empty and matches every hash.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String hash : SpriteTextureCache.knownHashes()) {
            // Case-insensitive substring match on both sides.
            if (needle.isEmpty() || hash.toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(hash);
            }
            // Checked after adding, so the list stops at exactly RESULT_LIMIT entries.
            if (matches.size() >= RESULT_LIMIT) {
                break;
            }
        }
        return matches;
    }
}
