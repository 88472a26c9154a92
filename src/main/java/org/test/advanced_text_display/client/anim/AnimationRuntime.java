package org.test.advanced_text_display.client.anim;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.client.screen.RawTextParser;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.animation.AnimationChannel;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.element.GuiElement;

/**
 * Animation playback state that turns timeline keyframes into a posed element
 * each frame.
 *
 * <p>
 * Time is measured in <em>timeline ticks</em>. Each rendered frame
 * {@link #apply} layers the animations targeting an element over its base
 * definition, producing a posed {@link GuiElement}.
 *
 * <p>
 * Trigger bookkeeping for the {@code INTERVAL} and {@code ON_VALUE} triggers
 * lives here too. Animations without keyframes are ignored.
 */
@Environment(EnvType.CLIENT)
public final class AnimationRuntime {
	/** Length of a Minecraft tick in nanoseconds. */
	private static final long NANOS_PER_TICK = 50_000_000L;

	/** Start timestamp per animation index. */
	private final Map<Integer, Long> startedAtNanos = new HashMap<>();
	/** When an animation last finished, for the INTERVAL and AFTER_PREVIOUS triggers. */
	private final Map<Integer, Long> finishedAtNanos = new HashMap<>();
	/** Last observed value per index, for ON_VALUE rising-edge detection. */
	private final Map<Integer, Float> lastSeenValue = new HashMap<>();
	/** Anchor for INTERVAL animations that have never played yet. */
	private final long openedAtNanos = System.nanoTime();
	/** When set, playback is frozen at this tick. */
	private Integer scrubTick;

	/** Freezes playback at {@code tick}; {@code null} returns to live playback. */
	public void scrubTo(Integer tick) {
		this.scrubTick = tick;
	}

	public boolean isScrubbing() {
		return scrubTick != null;
	}

	/**
	 * Evaluates start conditions for every animation. {@code AFTER_PREVIOUS} chains
	 * on the prior animation completing (a looping predecessor never completes, so
	 * nothing after it ever starts); {@code INTERVAL} restarts once the configured
	 * gap has passed since it last finished; {@code ON_VALUE} fires on the rising
	 * crossing of its threshold. Call once per frame (the click trigger starts via
	 * {@link #onElementClicked(List, String)} instead); a no-op while scrubbing.
	 */
	public void update(List<AnimationDefinition> animations) {
		if (scrubTick != null) {
			return;
		}
		long now = System.nanoTime();
		for (int i = 0; i < animations.size(); i++) {
			AnimationDefinition animation = animations.get(i);
			if (!animation.hasKeyframes()) {
				continue;
			}
			switch (animation.trigger()) {
				case AFTER_PREVIOUS -> {
					// The chain follows list index, not target element. The predecessor must have
					// started and stopped. One without keyframes never does, so its follower never
					// starts. A finish recorded for i - 1 earlier in this same loop can start i in
					// the same frame.
					boolean previousDone = i == 0 || finishedAtNanos.containsKey(i - 1);
					if (previousDone && !startedAtNanos.containsKey(i)) {
						start(i, now);
					}
				}
				case INTERVAL -> {
					// An animation that has never finished measures from runtime creation, so even
					// its first play waits a full interval. For example, 2.5 seconds gives
					// 2_500_000_000 ns.
					long since = now - finishedAtNanos.getOrDefault(i, openedAtNanos);
					if (!isRunning(i, animation, now)
							&& since >= (long) (animation.intervalSeconds() * 1_000_000_000F)) {
						start(i, now);
					}
				}
				case ON_VALUE -> {
					Float value = parseValue(animation.valueText());
					if (value == null) {
						// This skips the finish bookkeeping below for this frame and leaves the
						// last seen value unchanged.
						continue;
					}
					// The value is recorded every frame, even while the animation runs. With
					// threshold 10, the sequence 8 then 12 starts it, but 12 then 15 does not.
					Float previous = lastSeenValue.put(i, value);
					boolean crossed = value >= animation.valueThreshold()
							&& (previous == null || previous < animation.valueThreshold());
					if (crossed && !isRunning(i, animation, now)) {
						start(i, now);
					}
				}
				default -> {
					// ON_CLICK starts via onElementClicked
				}
			}
			// Remember when an animation stops so INTERVAL can time its cooldown.
			if (startedAtNanos.containsKey(i) && !isRunning(i, animation, now)) {
				// putIfAbsent keeps the first frame the stop was seen, and start() clears it. A
				// LOOP never stops, so it never gets a finish time.
				finishedAtNanos.putIfAbsent(i, now);
			}
		}
	}

	/**
	 * Starts every animation triggered by clicks on element {@code elementId}
	 * ({@code ON_CLICK} trigger).
	 */
	public void onElementClicked(List<AnimationDefinition> animations, String elementId) {
		long now = System.nanoTime();
		for (int i = 0; i < animations.size(); i++) {
			AnimationDefinition animation = animations.get(i);
			if (animation.trigger() == AnimationTrigger.ON_CLICK
					&& animation.targetElementId().equals(elementId)
					&& animation.hasKeyframes()) {
				// This restarts from zero even if the animation is already playing.
				start(i, now);
			}
		}
	}

	/**
	 * Clears all playback state and restarts every {@code ON_CLICK} animation, so a
	 * preview replays from time zero.
	 */
	public void restartForPreview(List<AnimationDefinition> animations) {
		long now = System.nanoTime();
		startedAtNanos.clear();
		finishedAtNanos.clear();
		lastSeenValue.clear();
		for (int i = 0; i < animations.size(); i++) {
			AnimationDefinition animation = animations.get(i);
			if (animation.trigger() == AnimationTrigger.ON_CLICK && animation.hasKeyframes()) {
				start(i, now);
			}
		}
	}

	/** Starts every animation with the given name, ignoring case. */
	public boolean startByName(List<AnimationDefinition> animations, String name) {
		long now = System.nanoTime();
		boolean started = false;
		for (int i = 0; i < animations.size(); i++) {
			AnimationDefinition animation = animations.get(i);
			if (animation.name().equalsIgnoreCase(name) && animation.hasKeyframes()) {
				start(i, now);
				started = true;
			}
		}
		return started;
	}

	/**
	 * Returns {@code element} with every animation targeting it applied. After the
	 * end a one-shot no longer applies, a loop wraps back to the start and
	 * {@code HOLD_LAST} holds the last tick.
	 */
	public GuiElement apply(List<AnimationDefinition> animations, GuiElement element, int screenWidth,
			int screenHeight) {
		long now = System.nanoTime();
		GuiElement posed = element;
		for (int i = 0; i < animations.size(); i++) {
			AnimationDefinition animation = animations.get(i);
			if (!animation.targetElementId().equals(element.id()) || !animation.hasKeyframes()) {
				continue;
			}
			// Animations are layered in list order, each posing on top of the previous result.
			posed = posed(posed, animation, playheadFor(i, animation, now), screenWidth, screenHeight);
		}
		return posed;
	}

	private void start(int index, long now) {
		startedAtNanos.put(index, now);
		finishedAtNanos.remove(index);
	}

	/** Whether the animation is currently playing (loops always are). */
	private boolean isRunning(int index, AnimationDefinition animation, long now) {
		Long startedAt = startedAtNanos.get(index);
		if (startedAt == null) {
			return false;
		}
		return switch (animation.endType()) {
			case LOOP -> true;
			// Speed is floored at 0.05, so zero or negative speeds still advance. At 0.05, a
			// 20-tick animation runs 400 real ticks.
			case ONCE, HOLD_LAST -> ticksSince(startedAt, now) * Math.max(0.05F, animation.speed()) < animation
					.lengthTicks();
		};
	}

	/**
	 * The timeline tick to pose at, or {@code -1} when the element shows as if it
	 * were never animated (not started, or a one-shot already finished).
	 */
	private float playheadFor(int index, AnimationDefinition animation, long now) {
		if (scrubTick != null) {
			// Every animation poses at the scrub tick, started or not, and the tick is not wrapped
			// to the length.
			return scrubTick;
		}
		Long startedAt = startedAtNanos.get(index);
		if (startedAt == null) {
			return -1F;
		}
		float length = animation.lengthTicks();
		float elapsed = ticksSince(startedAt, now) * Math.max(0.05F, animation.speed());
		if (elapsed < length) {
			return elapsed;
		}
		return switch (animation.endType()) {
			// For example, an elapsed time of 25 with a length of 20 plays tick 5.
			case LOOP -> elapsed % length;
			case ONCE -> -1F;
			case HOLD_LAST -> length;
		};
	}

	private static float ticksSince(long startedAt, long now) {
		// For example, 75,000,000 ns is 1.5 ticks.
		return (now - startedAt) / (float) NANOS_PER_TICK;
	}

	/**
	 * Poses the element at {@code playhead}: every track contributes its sampled
	 * value (tracks without a sample leave the base value). Position offsets the
	 * rect; scale scales both fractions about the visual center, so a scaled
	 * element stays centered.
	 */
	private static GuiElement posed(GuiElement element, AnimationDefinition animation, float playhead, int screenWidth,
			int screenHeight) {
		if (playhead < 0F) {
			return element;
		}
		// A playhead of 3.25 samples tick 3 with fraction 0.25.
		int tick = (int) Math.floor(playhead);
		float t = playhead - tick;
		GuiElement posed = element;

		float[] rotation = animation.track(AnimationChannel.ROTATION).sample(tick, t);
		if (rotation != null) {
			posed = posed.withRotation(rotation[0]);
		}

		float[] position = animation.track(AnimationChannel.POSITION).sample(tick, t);
		float[] scale = animation.track(AnimationChannel.SCALE).sample(tick, t);
		if (position == null && scale == null) {
			return posed;
		}
		RelativeRect rect = posed.bounds();
		if (position != null) {
			rect = rect.withOffset(position[0], position[1]);
		}
		// scale[0] scales both axes. A scale of exactly 1 skips the pixel resolves.
		if (scale != null && scale[0] != 1F) {
			PixelRect base = LayoutMath.resolve(rect, screenWidth, screenHeight);
			// The center comes from the already offset rect using integer division. For example,
			// left 10 and width 31 give a center of 25.
			int centerX = base.left() + base.width() / 2;
			int centerY = base.top() + base.height() / 2;
			rect = rect.withSize(rect.widthFraction() * scale[0], rect.heightFraction() * scale[0]);
			PixelRect scaled = LayoutMath.resolve(rect, screenWidth, screenHeight);
			rect = rect.withOffset(
					LayoutMath.offsetXFractionForLeft(centerX - scaled.width() / 2, rect, screenWidth),
					LayoutMath.offsetYFractionForTop(centerY - scaled.height() / 2, rect, screenHeight));
		}
		return posed.withBounds(rect);
	}

	/** The numeric value of {@code valueText}, or {@code null} if it is not a number. */
	private static Float parseValue(String valueText) {
		if (valueText == null || valueText.isBlank()) {
			return null;
		}
		try {
			// The server resolves valueText to text-component JSON, so it is rendered to its
			// string first, as a progress bar's value is; plain "3.5" stays 3.5.
			return Float.parseFloat(RawTextParser.parse(valueText).getString().trim());
		} catch (NumberFormatException ignored) {
			return null;
		}
	}
}
