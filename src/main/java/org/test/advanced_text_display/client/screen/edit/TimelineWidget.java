package org.test.advanced_text_display.client.screen.edit;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.test.advanced_text_display.client.screen.BbsTheme;
import org.test.advanced_text_display.client.screen.PanelRenderer;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrack;
import org.test.advanced_text_display.data.animation.Keyframe;

/**
 * The timeline: a fixed-height panel with one row of keyframe diamonds
 * per {@link AnimationChannel}, a tick ruler, a draggable playhead, and
 * multi-selection (Ctrl-click to toggle) for keyframes. Selection
 * and the playhead live here; what a keyframe <em>is</em> lives in the
 * supplied {@link AnimationDefinition}.
 */
@Environment(EnvType.CLIENT)
public final class TimelineWidget extends class_339 {
    private static final int RULER_HEIGHT = 10;
    private static final int ROW_HEIGHT = 13;
    /** Total height: the ruler, one row per channel and one extra pixel. */
    public static final int HEIGHT = RULER_HEIGHT + AnimationChannel.values().length * ROW_HEIGHT + 1;
    private static final int LABEL_WIDTH = 58;

    private static final ColorRGBA BACKGROUND = new ColorRGBA(0x14, 0x14, 0x14, 0xEB);
    private static final ColorRGBA ROW_BACKGROUND = new ColorRGBA(0x26, 0x26, 0x26, 0xFF);
    private static final ColorRGBA ROW_ALT_BACKGROUND = new ColorRGBA(0x20, 0x20, 0x20, 0xFF);
    private static final ColorRGBA GRID_LINE = new ColorRGBA(0x46, 0x46, 0x46, 0xFF);
    private static final ColorRGBA PLAYHEAD = new ColorRGBA(0x5A, 0xDC, 0x78, 0xFF);
    private static final ColorRGBA KEYFRAME = new ColorRGBA(0xE6, 0xBE, 0x5A, 0xFF);
    private static final ColorRGBA KEYFRAME_SELECTED = new ColorRGBA(0xFF, 0xFF, 0xFF, 0xFF);

    /** Reference to one keyframe: its channel and current tick. */
    @Environment(EnvType.CLIENT)
    public record KeyRef(AnimationChannel channel, int tick) {}

    private final Supplier<AnimationDefinition> animation;
    private final Consumer<AnimationDefinition> onEdit;
    private final Runnable onSelectionChanged;
    private final Consumer<AnimationChannel> onKeyChannel;

    /**
     * In ticks. Every assignment here clamps at 0 or copies another widget's value, so the value
     * stays non-negative.
     */
    private int playheadTick;
    /**
     * Refs carry the keyframe's tick, so whenever keys move, their refs must be replaced with ones
     * at the new ticks.
     */
    private final Set<KeyRef> selection = new LinkedHashSet<>();

    /**
     * Each dragged ref maps to its tick at press time. The map is empty outside a keyframe drag.
     */
    private Map<KeyRef, Integer> dragStartTicks = Map.of();
    /** The animation as it was at press time; the dragged keys are read from it. */
    private AnimationDefinition dragStartAnimation;
    private int dragAnchorTick;
    private boolean draggingPlayhead;
    private boolean draggingKeyframe;

    public TimelineWidget(int x, int y, int width,
                          Supplier<AnimationDefinition> animation,
                          Consumer<AnimationDefinition> onEdit,
                          Runnable onSelectionChanged,
                          Consumer<AnimationChannel> onKeyChannel) {
        super(x, y, width, HEIGHT, class_2561.method_43470("Timeline"));
        this.animation = animation;
        this.onEdit = onEdit;
        this.onSelectionChanged = onSelectionChanged;
        this.onKeyChannel = onKeyChannel;
    }

    public int playheadTick() {
        return this.playheadTick;
    }

    /** The channel of the selected keyframe when exactly one is selected. */
    public Optional<AnimationChannel> selectedChannel() {
        // With exactly one element, iterator().next() is that element.
        return this.selection.size() == 1
                ? Optional.of(this.selection.iterator().next().channel())
                : Optional.empty();
    }

    /** The selected keyframe when exactly one is selected. */
    public Optional<Keyframe> selectedKeyframe() {
        if (this.selection.size() != 1) {
            return Optional.empty();
        }
        KeyRef only = this.selection.iterator().next();
        return this.animation.get().keyframeAt(only.channel(), only.tick());
    }

    /** Number of currently selected keyframes. */
    public int selectionSize() {
        return this.selection.size();
    }

    /**
     * Returns the animation with every selected keyframe passed through
     * {@code change} (which must keep each keyframe's tick, since selection
     * refs are matched by channel and tick).
     */
    public AnimationDefinition withSelectionChanged(UnaryOperator<Keyframe> change) {
        // Returns a new definition and does not call onEdit; the caller decides whether to commit
        // it. Refs whose keyframe is gone are skipped.
        AnimationDefinition updated = this.animation.get();
        for (KeyRef ref : this.selection) {
            Optional<Keyframe> existing = updated.keyframeAt(ref.channel(), ref.tick());
            if (existing.isPresent()) {
                updated = updated.withTrack(updated.track(ref.channel())
                        .withKeyframeRemoved(ref.tick())
                        .withKeyframe(change.apply(existing.get())));
            }
        }
        return updated;
    }

    /** Returns the animation with every selected keyframe removed. */
    public AnimationDefinition withSelectionDeleted() {
        AnimationDefinition updated = this.animation.get();
        for (KeyRef ref : this.selection) {
            updated = updated.withTrack(updated.track(ref.channel()).withKeyframeRemoved(ref.tick()));
        }
        return updated;
    }

    /**
     * Carries playhead and selection over from a rebuilt predecessor, dropping
     * selection refs whose keyframe no longer exists.
     */
    public void adoptStateFrom(TimelineWidget previous) {
        this.playheadTick = previous.playheadTick;
        this.selection.clear();
        this.selection.addAll(previous.selection);
        revalidateSelection();
    }

    /** Drops selected keyframes that no longer exist. */
    public void revalidateSelection() {
        AnimationDefinition current = this.animation.get();
        this.selection.removeIf(ref -> current.keyframeAt(ref.channel(), ref.tick()).isEmpty());
    }

    private int visibleTicks() {
        // At least 40 ticks are shown, otherwise the length plus 25% headroom. For example, length
        // 100 shows 125 ticks, and length 20 gives 25, which is raised to 40.
        return Math.max(40, Math.round(this.animation.get().lengthTicks() * 1.25F));
    }

    private int trackLeft() {
        return method_46426() + LABEL_WIDTH;
    }

    private int trackWidth() {
        // The minimum of 1 keeps xToTick and tickToX from dividing by zero when the widget is no
        // wider than the label column.
        return Math.max(1, method_25368() - LABEL_WIDTH);
    }

    private int tickToX(int tick) {
        // For example, tick 50 with 125 visible ticks and a 250 px track lands 100 px right of
        // trackLeft.
        return trackLeft() + Math.round((float) tick / visibleTicks() * trackWidth());
    }

    private int xToTick(double x) {
        float fraction = (float) (x - trackLeft()) / trackWidth();
        // Points left of the track clamp to tick 0. Points past the right end give ticks beyond
        // the visible range.
        return Math.max(0, Math.round(fraction * visibleTicks()));
    }

    private int rowTop(AnimationChannel channel) {
        return method_46427() + RULER_HEIGHT + channel.ordinal() * ROW_HEIGHT;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        PixelRect bounds = new PixelRect(method_46426(), method_46427(), method_25368(), method_25364());
        PanelRenderer.renderBackground(graphics, bounds, BACKGROUND);

        this.renderRuler(graphics, font);
        for (AnimationChannel channel : AnimationChannel.values()) {
            this.renderTrack(graphics, font, channel);
        }

        // Playhead line and tick label.
        int playheadX = tickToX(this.playheadTick);
        PanelRenderer.renderBackground(graphics,
                new PixelRect(playheadX, method_46427(), 1, method_25364()), PLAYHEAD);
        // This treats 20 ticks as one second, so tick 30 shows as "1.50s".
        String time = String.format("%.2fs", this.playheadTick / 20.0F);
        // The x position is clamped so the label never runs past the widget's right edge.
        graphics.method_25303(font, time,
                Math.min(playheadX + 2, method_46426() + method_25368() - font.method_1727(time) - 2),
                method_46427() + 2, PLAYHEAD.packedARGB());
    }

    private void renderRuler(class_332 graphics, class_327 font) {
        PanelRenderer.renderBackground(graphics,
                new PixelRect(method_46426(), method_46427(), method_25368(), RULER_HEIGHT), ROW_ALT_BACKGROUND);
        // A grid line is drawn every 20 ticks, one per second, including one at the last visible
        // tick when it is a multiple of 20.
        for (int tick = 0; tick <= visibleTicks(); tick += 20) {
            int x = tickToX(tick);
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(x, method_46427(), 1, method_25364()), GRID_LINE);
            graphics.method_25303(font, (tick / 20) + "s", x + 2, method_46427() + 2, BbsTheme.TEXT_MUTED);
        }
    }

    private static final int DIAMOND_RADIUS = 3;
    private static final int ADD_BUTTON_SIZE = 9;

    private void renderTrack(class_332 graphics, class_327 font, AnimationChannel channel) {
        int top = rowTop(channel);
        // ROW_HEIGHT - 1 leaves a one-pixel gap between rows where the panel background shows.
        PanelRenderer.renderBackground(graphics,
                new PixelRect(method_46426(), top, method_25368(), ROW_HEIGHT - 1),
                channel.ordinal() % 2 == 0 ? ROW_BACKGROUND : ROW_ALT_BACKGROUND);
        graphics.method_25303(font, channel.displayName(), method_46426() + 3, top + 3, BbsTheme.TEXT);

        // Add-keyframe button at the right edge of the label column.
        PixelRect add = addButtonRect(channel);
        PanelRenderer.renderBackground(graphics, add, ROW_ALT_BACKGROUND);
        PanelRenderer.renderBorder(graphics, add, GRID_LINE, false);
        graphics.method_25303(font, "+", add.left() + 3, add.top() + 1, KEYFRAME.packedARGB());

        AnimationTrack track = this.animation.get().track(channel);
        // With a row height of 13 this is top + 6.
        int centerY = top + (ROW_HEIGHT - 1) / 2;
        for (Keyframe keyframe : track.keyframes()) {
            boolean selected = this.selection.contains(new KeyRef(channel, keyframe.tick()));
            this.renderDiamond(graphics, tickToX(keyframe.tick()), centerY,
                    selected ? KEYFRAME_SELECTED : KEYFRAME);
        }
    }

    private PixelRect addButtonRect(AnimationChannel channel) {
        // The button's right edge sits 2 px inside the label column, at x + 47 to x + 56.
        return new PixelRect(method_46426() + LABEL_WIDTH - ADD_BUTTON_SIZE - 2,
                rowTop(channel) + 1, ADD_BUTTON_SIZE, ADD_BUTTON_SIZE);
    }

    private void renderDiamond(class_332 graphics, int centerX, int centerY, ColorRGBA color) {
        // With radius 3 the rows are 1, 3, 5, 7, 5, 3 and 1 pixels wide.
        for (int dy = -DIAMOND_RADIUS; dy <= DIAMOND_RADIUS; dy++) {
            int half = DIAMOND_RADIUS - Math.abs(dy);
            PanelRenderer.renderBackground(graphics,
                    new PixelRect(centerX - half, centerY + dy, half * 2 + 1, 1), color);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Returning false for other buttons or outside clicks lets other widgets receive the
        // event.
        if (!method_25405(mouseX, mouseY) || button != 0) {
            return false;
        }
        if (mouseY < method_46427() + RULER_HEIGHT) {
            this.draggingPlayhead = true;
            this.playheadTick = xToTick(mouseX);
            this.onSelectionChanged.run();
            return true;
        }
        for (AnimationChannel channel : AnimationChannel.values()) {
            int top = rowTop(channel);
            // The band includes the row's one-pixel gap, so clicks there still count for this row.
            if (mouseY < top || mouseY >= top + ROW_HEIGHT) {
                continue;
            }
            if (addButtonRect(channel).contains((int) mouseX, (int) mouseY)) {
                this.onKeyChannel.accept(channel);
                return true;
            }
            // The hit test is horizontal only, within DIAMOND_RADIUS + 1 = 4 px of the diamond
            // centre. The first key in track order wins.
            Optional<Keyframe> hit = this.animation.get().track(channel).keyframes().stream()
                    .filter(keyframe -> Math.abs(tickToX(keyframe.tick()) - mouseX) <= DIAMOND_RADIUS + 1)
                    .findFirst();
            if (hit.isPresent()) {
                KeyRef ref = new KeyRef(channel, hit.get().tick());
                // Ctrl toggles membership. A plain click on an already-selected key keeps the
                // whole group, so the group can be dragged together.
                if (class_437.method_25441()) {
                    if (!this.selection.add(ref)) {
                        this.selection.remove(ref);
                    }
                } else if (!this.selection.contains(ref)) {
                    this.selection.clear();
                    this.selection.add(ref);
                }
                // Drag anchor must move with the keyframe, otherwise the first
                // motion delta is the distance from the track start to the click.
                this.dragAnchorTick = ref.tick();
                this.dragStartTicks = new LinkedHashMap<>();
                this.dragStartAnimation = this.animation.get();
                for (KeyRef selected : this.selection) {
                    this.dragStartTicks.put(selected, selected.tick());
                }
                this.draggingKeyframe = true;
            } else {
                this.selection.clear();
                this.playheadTick = xToTick(mouseX);
                this.draggingPlayhead = true;
            }
            this.onSelectionChanged.run();
            return true;
        }
        // Clicks inside the widget but below every row are still consumed.
        return true;
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
        if (this.draggingPlayhead) {
            this.playheadTick = xToTick(mouseX);
            this.onSelectionChanged.run();
            return;
        }
        if (this.draggingKeyframe && !this.selection.isEmpty()) {
            // The anchor and the start ticks are both fixed at press time, so delta is the total
            // offset since the press rather than a per-event step. For example, pressing on tick
            // 10 and reaching tick 14 gives delta 4 for every selected key.
            int delta = xToTick(mouseX) - this.dragAnchorTick;
            // A drag that moves nothing must not touch the animation.
            Set<KeyRef> moved = new LinkedHashSet<>();
            AnimationDefinition updated = this.dragStartAnimation;
            for (var entry : this.dragStartTicks.entrySet()) {
                KeyRef ref = entry.getKey();
                // Clamping at 0 can give two keys of one channel the same target. The set then
                // holds that ref once.
                int target = Math.max(0, entry.getValue() + delta);
                moved.add(new KeyRef(ref.channel(), target));
            }
            // Equal sets mean the mouse has not crossed a tick boundary since the last edit, so
            // neither onEdit nor the selection callback fires.
            if (moved.equals(this.selection)) {
                return;
            }
            // Apply the whole group move atomically to the animation as it was when the drag began,
            // so a key passed over on the way comes back and only where the keys are dropped
            // counts; then adopt the new selection refs (old refs are invalidated by the move).
            for (KeyRef ref : this.dragStartTicks.keySet()) {
                // Every dragged key is removed at its start tick before any is re-added. Otherwise
                // a key moved onto a tick another dragged key still occupies would be deleted when
                // that key's removal runs.
                updated = updated.withTrack(updated.track(ref.channel()).withKeyframeRemoved(ref.tick()));
            }
            for (var entry : this.dragStartTicks.entrySet()) {
                KeyRef ref = entry.getKey();
                // The keyframe is read from the animation as it was when the drag began, since
                // updated has had these keys removed.
                Optional<Keyframe> original = this.dragStartAnimation.keyframeAt(ref.channel(), ref.tick());
                if (original.isPresent()) {
                    updated = updated.withTrack(updated.track(ref.channel())
                            .withKeyframe(original.get().withTick(Math.max(0, entry.getValue() + delta))));
                }
            }
            this.onEdit.accept(updated);
            this.selection.clear();
            this.selection.addAll(moved);
            // The playhead follows the key that was clicked.
            this.playheadTick = Math.max(0, this.dragAnchorTick + delta);
            this.onSelectionChanged.run();
        }
    }

    @Override
    public void method_25357(double mouseX, double mouseY) {
        this.draggingPlayhead = false;
        this.draggingKeyframe = false;
        // Clearing the map keeps start ticks from one drag out of the next.
        this.dragStartTicks = Map.of();
        // The screen rebuilds its panel now that the press or drag has ended.
        this.onSelectionChanged.run();
    }

    public boolean isDragging() {
        return this.draggingPlayhead || this.draggingKeyframe;
    }

    @Override
    protected void method_47399(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }
}
