package org.test.advanced_text_display.client.screen.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_437;

import org.test.advanced_text_display.client.screen.BbsButton;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationEndType;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.animation.Easing;
import org.test.advanced_text_display.data.animation.Keyframe;
import org.test.advanced_text_display.data.element.GuiElement;

/**
 * The authoring panel for named animations. It manages the definition's
 * animation list — including add/remove — and, for the selected animation, its
 * target, trigger, end behaviour, speed, and the keyframe selected in the
 * timeline.
 *
 * <p>An animation targets one element and animates one or more channels
 * (position, rotation, scale). The target is bound by selecting the element you
 * want to animate and clicking the "Target" button.</p>
 */
@Environment(EnvType.CLIENT)
public final class AnimationPanel {

    // All fixed-size rows share one grid: a FIELD_HEIGHT box with a fixed gap.
    private static final int FIELD_WIDTH = 160;
    /**
     * The header band spans HEADER_HEIGHT + HEADER_GAP = 20 px, so content starts at y + 20.
     * ROW_SPACING is the row pitch, so a 14 px field leaves 3 px of clearance below it.
     */
    private static final int HEADER_HEIGHT = 16;
    private static final int HEADER_GAP = 4;
    private static final int FIELD_HEIGHT = 14;
    private static final int ROW_SPACING = 17;
    private static final int ROW_GAP = 2;
    private static final int SECTION_GAP = 6;
    private static final int SECTION_LABEL_HEIGHT = 11;

    /** Width of a compact square icon button (e.g. the "+" add button). */
    private static final int ICON_BUTTON_WIDTH = 16;

    /** Game ticks per second, for converting timeline ticks to seconds. */
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Static-only holder; never instantiated.
     */
    private AnimationPanel() {}

    /**
     * Builds the animation panel widgets anchored at ({@code x}, {@code y}):
     * the close button on the header row, then the animation list, its preview
     * controls, and — when one is selected — its editor. {@code onApply}
     * persists an updated animation list through the normal apply pipeline;
     * {@code onSelectAnimation} changes which animation is live in the editor
     * (passing -1 to deselect); {@code onTogglePreview} starts or stops
     * whole-animation playback, whose label tracks the live preview state;
     * {@code timeline} is the timeline editor, whose selected keyframe the
     * editor's keyframe section reflects, or null.
     */
    public static ElementPropertyPanel.PanelLayout buildWidgets(
            Supplier<GuiDefinition> liveDefinition,
            Supplier<String> liveSelectedId,
            int selectedAnimation, int x, int y, class_327 font,
            Consumer<List<AnimationDefinition>> onApply,
            IntConsumer onSelectAnimation,
            BooleanSupplier isPreviewing,
            Runnable onTogglePreview,
            TimelineWidget timeline,
            Runnable onClose) {
        // The definition and its animation list are read once per build. Handlers copy a list
        // rather than mutating it; "+" reads the live list at press time, so edits applied since
        // this build (which do not rebuild the panel) are kept.
        GuiDefinition definition = liveDefinition.get();
        List<AnimationDefinition> animations = definition.animations();
        List<class_339> widgets = new ArrayList<>();
        int row = y + HEADER_HEIGHT + HEADER_GAP;

        widgets.add(PanelLabel.heading(font, x, row, FIELD_WIDTH, "ANIMATIONS"));
        row += SECTION_LABEL_HEIGHT;

        // New animations target the currently selected element, if any.
        widgets.add(new BbsButton(x, row, ICON_BUTTON_WIDTH, FIELD_HEIGHT, class_2561.method_43470("+"), () -> {
            String target = liveSelectedId.get();
            List<AnimationDefinition> updated = new ArrayList<>(liveDefinition.get().animations());
            // A null selection becomes an empty target id. The name comes from the count, so with
            // 3 animations the new one is "animation 4". After a deletion this can repeat an
            // existing name.
            updated.add(AnimationDefinition.blank(nextName(updated), target == null ? "" : target));
            onApply.accept(updated);
            // The new animation is appended last, so its index is size - 1. Selection follows the
            // apply so the index exists in the applied list.
            onSelectAnimation.accept(updated.size() - 1);
        }));
        // Fills the rest of the row after the "+" button: 160 - 16 - 2 = 142 px wide, starting at
        // x + 18.
        BbsButton previewButton = new BbsButton(x + ICON_BUTTON_WIDTH + ROW_GAP, row,
                FIELD_WIDTH - ICON_BUTTON_WIDTH - ROW_GAP, FIELD_HEIGHT,
                class_2561.method_43470(isPreviewing.getAsBoolean() ? "Stop" : "Play all"), () -> {});
        // Set after construction because the handler relabels its own button. The label is read
        // after the toggle, so it shows the new state.
        previewButton.setOnPress(() -> {
            onTogglePreview.run();
            previewButton.method_25355(class_2561.method_43470(isPreviewing.getAsBoolean() ? "Stop" : "Play all"));
        });
        widgets.add(previewButton);
        row += ROW_SPACING;

        // Rows toggle: clicking the selected row deselects it (closing the
        // editor); the trailing ">" selects the animation and starts the
        // preview when it wasn't already running.
        for (int i = 0; i < animations.size(); i++) {
            int index = i;
            AnimationDefinition animation = animations.get(i);
            // Captured per row, so each row's toggle decides from the selection this build was
            // made with.
            boolean active = index == selectedAnimation;
            widgets.add(new BbsButton(x, row, FIELD_WIDTH - ICON_BUTTON_WIDTH - ROW_GAP, FIELD_HEIGHT,
                    class_2561.method_43470((active ? "> " : "  ") + animation.name()),
                    () -> onSelectAnimation.accept(active ? -1 : index)));
            // Sits flush right at x + 144, in the 16 px left beside the 142 px name button.
            widgets.add(new BbsButton(x + FIELD_WIDTH - ICON_BUTTON_WIDTH, row, ICON_BUTTON_WIDTH, FIELD_HEIGHT,
                    class_2561.method_43470(">"), () -> {
                        onSelectAnimation.accept(index);
                        // Only starts playback. An already running preview is never stopped by
                        // this button.
                        if (!isPreviewing.getAsBoolean()) {
                            onTogglePreview.run();
                        }
                    }));
            row += ROW_SPACING;
        }

        // Guards against -1 (nothing selected) and against an index that no longer exists after a
        // deletion.
        if (selectedAnimation >= 0 && selectedAnimation < animations.size()) {
            row += SECTION_GAP;
            row = buildEditor(widgets, liveDefinition, liveSelectedId, animations, selectedAnimation,
                    x, row, font, onApply, onSelectAnimation, timeline);
        }

        // The X closes the panel.
        class_339 closeButton = new BbsButton(x + FIELD_WIDTH - ICON_BUTTON_WIDTH, y, ICON_BUTTON_WIDTH,
                HEADER_HEIGHT, class_2561.method_43470("X"), onClose).noBackground();
        // The same top the first row used, so the reported height covers only the content below
        // the header, clamped at 0.
        int contentTop = y + HEADER_HEIGHT + HEADER_GAP;
        List<class_339> described = ElementPropertyPanel.describeFields(widgets, font, x);
        return new ElementPropertyPanel.PanelLayout(closeButton, described,
                Math.max(0, ElementPropertyPanel.bottomOf(described) - contentTop));
    }

    /**
     * Appends the fields, keyframe section, and delete control for the
     * selected animation, returning the row below them. The current animation
     * is tracked locally so its in-place snapshots stay coherent across edits,
     * while every change is also persisted through {@code onApply}. Any edit
     * that flips a field's shape (trigger) or removes a widget (deselect,
     * delete) also reports {@code onSelectAnimation} so the enclosing panel
     * rebuilds — edits that keep the layout fixed (name, timings) do not,
     * preserving typing focus. Deleting uses an arm-then-confirm pattern
     * unless shift is held.
     */
    private static int buildEditor(List<class_339> widgets, Supplier<GuiDefinition> liveDefinition,
            Supplier<String> liveSelectedId,
            List<AnimationDefinition> animations, int index, int x, int startRow, class_327 font,
            Consumer<List<AnimationDefinition>> onApply,
            IntConsumer onSelectAnimation, TimelineWidget timeline) {
        // Single-slot array so the lambdas can reassign the animation (captured locals must be
        // effectively final). Later edits then build on earlier ones without a rebuild.
        AnimationDefinition[] current = {animations.get(index)};
        int row = startRow;

        widgets.add(PanelLabel.heading(font, x, row, FIELD_WIDTH, "ANIMATION"));
        row += SECTION_LABEL_HEIGHT;

        // Persists without reselecting, so the panel is not rebuilt and a text field keeps focus.
        Consumer<AnimationDefinition> apply = updated -> {
            current[0] = updated;
            List<AnimationDefinition> list = new ArrayList<>(animations);
            list.set(index, updated);
            onApply.accept(list);
        };
        // Edits that flip a field's shape (trigger type) or remove a widget
        // rebuild the panel so the floating fields fit the new layout.
        Consumer<AnimationDefinition> applyStructural = updated -> {
            apply.accept(updated);
            onSelectAnimation.accept(index);
        };

        widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Animation name", "Shown in the list above",
                current[0].name(), value -> apply.accept(current[0].withName(value.isBlank() ? "animation" : value.trim()))));
        row += ROW_SPACING;

        BbsButton bindButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Target: " + describeTarget(liveDefinition.get(),
                        current[0].targetElementId())), () -> {});
        bindButton.setOnPress(() -> {
            String selected = liveSelectedId.get();
            // Only null is rejected. Nothing is applied and the label stays unchanged.
            if (selected == null) {
                EditorToast.show("Select a component first");
                return;
            }
            apply.accept(current[0].withTargetElementId(selected));
            // The label is updated in place because this edit does not rebuild the panel.
            bindButton.method_25355(class_2561.method_43470("Target: "
                    + describeTarget(liveDefinition.get(), selected)));
            EditorToast.show("Bound to selected component");
        });
        widgets.add(bindButton);
        row += ROW_SPACING;

        BbsButton triggerButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Starts: " + label(current[0].trigger())), () -> {});
        triggerButton.setOnPress(() -> {
            AnimationTrigger next = current[0].trigger().next();
            apply.accept(current[0].withTrigger(next));
            triggerButton.method_25355(class_2561.method_43470("Starts: " + label(next)));
            // A new trigger shows a different numeric field underneath.
            onSelectAnimation.accept(index);
        });
        widgets.add(triggerButton);
        row += ROW_SPACING;

        // Only the interval trigger has this field. Values are floored at 0.05 s, and unparsable
        // text falls back to 5.
        if (current[0].trigger() == AnimationTrigger.INTERVAL) {
            widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Every (seconds)", "Repeat delay, e.g. 5",
                    trim(current[0].intervalSeconds()),
                    value -> apply.accept(current[0].withIntervalSeconds(Math.max(0.05f, parseFloat(value, 5f))))));
            row += ROW_SPACING;
        }
        // Both fields appear only for the value trigger. The threshold is not clamped and falls
        // back to 1.
        if (current[0].trigger() == AnimationTrigger.ON_VALUE) {
            // The watched value is a raw JSON expression resolving to a number.
            widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Watched value",
                    "Raw JSON text resolving to a number", current[0].valueText(),
                    value -> apply.accept(current[0].withValueText(value))));
            row += ROW_SPACING;
            widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Fires at", "Plays once the value reaches this",
                    trim(current[0].valueThreshold()),
                    value -> apply.accept(current[0].withValueThreshold(parseFloat(value, 1f)))));
            row += ROW_SPACING;
        }

        BbsButton endButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Ends: " + label(current[0].endType())), () -> {});
        endButton.setOnPress(() -> {
            // Cycling the end type changes no layout, so it relabels in place without a rebuild.
            AnimationEndType next = current[0].endType().next();
            apply.accept(current[0].withEndType(next));
            endButton.method_25355(class_2561.method_43470("Ends: " + label(next)));
        });
        widgets.add(endButton);
        row += ROW_SPACING;

        // Floored at 0.05: "0" stores 0.05 and "abc" stores 1.
        widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Speed", "2 = twice as fast",
                trim(current[0].speed()),
                value -> apply.accept(current[0].withSpeed(Math.max(0.05f, parseFloat(value, 1f))))));
        row += ROW_SPACING + SECTION_GAP;

        // Returns the row unchanged when no keyframe section is shown.
        row = buildSelectedKeyframeEditor(widgets, current, x, row, font, apply, applyStructural,
                timeline);
        row += SECTION_GAP;

        // Deliberate two-step delete: first click arms, second removes (shift skips the arming).
        boolean[] deleteArmed = {false};
        BbsButton deleteButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Delete animation"), () -> {});
        deleteButton.setOnPress(() -> {
            // Skips arming while shift is held. The armed flag lives only as long as this build,
            // so any rebuild disarms it.
            if (!class_437.method_25442() && !deleteArmed[0]) {
                deleteArmed[0] = true;
                deleteButton.method_25355(class_2561.method_43470("Click again to confirm"));
                return;
            }
            List<AnimationDefinition> list = new ArrayList<>(animations);
            // Removes by position, using the index this editor was built for.
            list.remove(index);
            onApply.accept(list);
            // Deselects so the editor is not rebuilt for an index that was just removed.
            onSelectAnimation.accept(-1);
        });
        widgets.add(deleteButton);
        row += ROW_SPACING;
        return row;
    }

    // -----------------------------------------------------------------
    // Capture — snapshot an element's live state into a keyframe.
    // -----------------------------------------------------------------

    /**
     * A keyframe snapshot of the element's current value for {@code channel} at
     * {@code tick}. Position uses the bounds' fractional offsets; rotation reads
     * the element's degrees; scale snapshots as identity.
     */
    public static Keyframe capture(AnimationChannel channel, GuiElement element, int tick) {
        // The switch covers every channel, so adding one must add a case here. One-dimensional
        // channels store 0 for y.
        return switch (channel) {
            case POSITION -> new Keyframe(tick,
                    element.bounds().offsetXFraction(),
                    element.bounds().offsetYFraction(),
                    Easing.LINEAR);
            case ROTATION -> new Keyframe(tick, element.rotation(), 0f, Easing.LINEAR);
            case SCALE -> new Keyframe(tick, 1f, 0f, Easing.LINEAR);
        };
    }

    /**
     * Fields for the keyframe (or multi-keyframe selection) selected in the
     * timeline, or nothing when none is selected. Editing a value replaces the
     * keyframe to keep ticks sorted; deleting rebuilds the panel.
     */
    private static int buildSelectedKeyframeEditor(List<class_339> widgets, AnimationDefinition[] current,
            int x, int startRow, class_327 font,
            Consumer<AnimationDefinition> apply, Consumer<AnimationDefinition> applyStructural,
            TimelineWidget timeline) {
        // Without a timeline no keyframe section is drawn and no gap is added.
        if (timeline == null) {
            return startRow;
        }
        // A multi-selection takes precedence over the single-keyframe fields below.
        if (timeline.selectionSize() > 1) {
            // A marquee selection covers several keys, possibly across channels.
            int row = startRow + SECTION_GAP;
            widgets.add(PanelLabel.heading(font, x, row, FIELD_WIDTH,
                    timeline.selectionSize() + " KEYFRAMES"));
            row += SECTION_LABEL_HEIGHT;
            widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Ease: cycle all"),
                    () -> applyStructural.accept(timeline.withSelectionChanged(keyframe ->
                            keyframe.withEasing(keyframe.easing().next())))));
            row += ROW_SPACING;
            widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Delete keyframes"),
                    () -> applyStructural.accept(timeline.withSelectionDeleted())));
            return row + ROW_SPACING + SECTION_GAP;
        }
        Optional<AnimationChannel> selectedChannel = timeline.selectedChannel();
        Optional<Keyframe> selectedKeyframe = timeline.selectedKeyframe();
        // Nothing is selected, so the section and its gap are omitted.
        if (selectedChannel.isEmpty() || selectedKeyframe.isEmpty()) {
            return startRow;
        }
        AnimationChannel channel = selectedChannel.get();
        Keyframe selected = selectedKeyframe.get();
        // Holds the key as last edited, so each field starts from the current keyframe.
        Keyframe[] key = {selected};
        int row = startRow + SECTION_GAP;

        widgets.add(PanelLabel.heading(font, x, row, FIELD_WIDTH, "KEYFRAME"));
        row += SECTION_LABEL_HEIGHT;

        // The keyframe lives in whatever channel's track it was selected in, so
        // its edits modify its original channel.
        Consumer<Keyframe> replace = updated -> {
            apply.accept(current[0].withTrack(
                    current[0].track(channel).withKeyframeRemoved(key[0].tick()).withKeyframe(updated)));
            key[0] = updated;
        };
        // The hint depends on the channel. Unparsable input keeps the key's current value instead
        // of a fixed default.
        widgets.add(ElementPropertyPanel.hintedField(font, x, row, channel.displayName()
                        + " key at " + formatTicks(selected.tick()),
                channel == AnimationChannel.POSITION ? "X offset (fraction of screen width)"
                        : channel == AnimationChannel.ROTATION ? "Degrees clockwise" : "1 = authored size",
                trim(selected.x()),
                value -> replace.accept(key[0].withValues(parseFloat(value, key[0].x()), key[0].y()))));
        row += ROW_SPACING;
        // Only two-dimensional channels get a second value field.
        if (channel.twoDimensional()) {
            widgets.add(ElementPropertyPanel.hintedField(font, x, row, "Y value", "Y offset (fraction of screen height)",
                    trim(selected.y()),
                    value -> replace.accept(key[0].withValues(key[0].x(), parseFloat(value, key[0].y())))));
            row += ROW_SPACING;
        }

        BbsButton easingButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
                class_2561.method_43470("Eases: " + selected.easing().displayName()), () -> {});
        easingButton.setOnPress(() -> {
            // Relabels in place, since an easing change keeps the layout.
            Easing next = key[0].easing().next();
            replace.accept(key[0].withEasing(next));
            easingButton.method_25355(class_2561.method_43470("Eases: " + next.displayName()));
        });
        widgets.add(easingButton);
        row += ROW_SPACING;

        widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Delete keyframe"),
                () -> applyStructural.accept(current[0].withTrack(
                        current[0].track(channel).withKeyframeRemoved(selected.tick())))));
        return row + ROW_SPACING + SECTION_GAP;
    }

    private static String formatTicks(int tick) {
        // 30 ticks at 20 per second gives "1.50s". The format uses the default locale, so the
        // decimal separator can be a comma.
        return String.format("%.2fs", tick / (float) TICKS_PER_SECOND);
    }

    // -----------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------

    private static Optional<GuiElement> findElement(GuiDefinition definition, String id) {
        // Null or blank ids match nothing. With duplicate ids, the first element wins.
        if (id == null || id.isBlank()) {
            return Optional.empty();
        }
        return definition.elements().stream().filter(element -> element.id().equals(id)).findFirst();
    }

    /** A readable summary of an animation's target element, for the bind button. */
    private static String describeTarget(GuiDefinition definition, String id) {
        // "Element" is dropped from the class name and the id shortened. A TextElement with id
        // "abcdef123" shows "Text abcdef".
        return findElement(definition, id)
                .map(element -> element.getClass().getSimpleName().replace("Element", "")
                        + " " + shortId(id))
                .orElse(id == null || id.isBlank() ? "(none - select + click)" : "(missing)");
    }

    /** A short prefix of an id, enough to tell elements apart without a UUID wall. */
    private static String shortId(String id) {
        // Ids of 6 characters or fewer are shown whole.
        return id.length() <= 6 ? id : id.substring(0, 6);
    }

    private static String nextName(List<AnimationDefinition> animations) {
        return "animation " + (animations.size() + 1);
    }

    private static String label(AnimationTrigger trigger) {
        return switch (trigger) {
            case ON_CLICK -> "on click";
            case AFTER_PREVIOUS -> "after previous";
            case INTERVAL -> "on a timer";
            case ON_VALUE -> "on a value";
        };
    }

    private static String label(AnimationEndType endType) {
        return switch (endType) {
            case ONCE -> "snap back";
            case LOOP -> "loop";
            case HOLD_LAST -> "hold last pose";
        };
    }

    private static String trim(float value) {
        // Whole values print without a decimal: 2.0 shows "2" and 2.5 shows "2.5". Whole values
        // beyond the int range saturate in the cast.
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static float parseFloat(String value, float fallback) {
        try {
            // Surrounding whitespace is tolerated. Any text Float.parseFloat rejects yields the
            // caller's fallback.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
