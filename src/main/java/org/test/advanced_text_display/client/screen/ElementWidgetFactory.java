package org.test.advanced_text_display.client.screen;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2290;
import net.minecraft.class_2291;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_9334;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.FrameStep;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ModelDisplayMode;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.ProgressDirection;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;

/**
 * Renders one {@link GuiElement} at its layout rect: buttons, text, sprites (textures or real items), textfield
 * shells, progress bars, sliders and entity models. Pure stateless painter.
 */
@Environment(EnvType.CLIENT)
public final class ElementWidgetFactory {

    /** Horizontal padding (GUI px) between a logical text line and the box edge on LEFT/RIGHT alignment. */
    private static final int TEXT_PADDING = 4;
    /** Channel offset (per ARGB channel) added to a hovered button's background for feedback. */
    private static final int BUTTON_HOVER_BRIGHTEN = 20;
    /** White-text brightness offset used to signal hover. */
    private static final int TEXT_HOVER_BRIGHTEN = 40;
    /** Placeholder colour for a sprite or model that cannot be resolved. */
    private static final ColorRGBA SPRITE_PLACEHOLDER_COLOR = new ColorRGBA(80, 80, 80, 200);
    /** Background of an unfilled progress bar and the fill colour used when no custom sprite is set. */
    private static final ColorRGBA PROGRESS_EMPTY_COLOR = new ColorRGBA(35, 35, 40, 220);
    private static final ColorRGBA PROGRESS_FILL_COLOR  = new ColorRGBA(80, 200, 90, 255);
    /** Slider track / handle fallbacks when no sprite textures are set. */
    private static final ColorRGBA SLIDER_TRACK_COLOR = new ColorRGBA(30, 30, 35, 220);
    private static final ColorRGBA SLIDER_HANDLE_COLOR = new ColorRGBA(170, 170, 180, 255);
    private static final ColorRGBA SLIDER_HANDLE_BORDER = new ColorRGBA(20, 20, 20, 255);
    /** Fraction of the shorter, unzoomed rect side a {@code modelEntity} element fits its entity into. */
    private static final float MODEL_FIT_FRACTION = 0.4F;

    /**
     * A static-only utility; the private constructor keeps it from being instantiated.
     */
    private ElementWidgetFactory() {
    }

    /**
     * Draws {@code element} occupying {@code rect}. {@code hovered} brightens a button's background and forces
     * hover feedback for elements that carry a border. {@code guiBackgroundTint} is the GUI's configured button
     * background colour, used as the fill for any button that doesn't override it.
     */
    public static void render(class_332 graphics, GuiElement element, PixelRect rect, boolean hovered, ColorRGBA guiBackgroundTint) {
        // This is the PLAY-mode overload, so text goes through RawTextParser#parse.
        render(graphics, element, rect, hovered, guiBackgroundTint, false);
    }

    /**
     * @param editMode when {@code true} (the edit-mode canvas) text is rendered via
     *                 {@link RawTextParser#parseForEdit}; when {@code false} (PLAY mode) via
     *                 {@link RawTextParser#parse}.
     */
    public static void render(class_332 graphics, GuiElement element, PixelRect rect, boolean hovered, ColorRGBA guiBackgroundTint, boolean editMode) {

        // An element with a non-zero `rotation` is drawn with a rotated matrix about its rect centre, leaving its
        // layout rect untouched.
        final boolean rotated = element.rotation() != 0.0F;

        // An exactly-zero rotation skips the push entirely, so the pop below must test the same
        // condition or the matrix stack goes out of balance.
        if (rotated) {

            // Rotate the matrix about the rect centre for this element only.
            graphics.method_51448().pushMatrix();
            // The pivot uses float halves, so an odd-sized rect turns about its true centre.
            // Example: width 7 at left 10 pivots at x 13.5.
            graphics.method_51448().rotateAbout((float) Math.toRadians(element.rotation()),
                    rect.left() + rect.width() / 2.0F, rect.top() + rect.height() / 2.0F);
        }

        // A pattern switch with no default must be exhaustive, so a new GuiElement subtype will
        // not compile until it gets a case here. A null element throws before anything is drawn.
        switch (element) {
            case ButtonElement         button      -> renderButton(graphics, button, rect, hovered, guiBackgroundTint, editMode);
            case TextElement           text        -> renderText(graphics, text, rect, hovered, editMode);
            case SpriteElement         sprite      -> renderSprite(graphics, sprite, rect, hovered);
            case TextfieldElement      textfield   -> renderTextfield(graphics, textfield, rect, hovered, editMode);
            case ProgressBarElement    progressBar -> renderProgressBar(graphics, progressBar, rect, hovered);
            case SliderElement         slider      -> renderSlider(graphics, slider, rect, hovered);
            case ModelElement          model       -> renderModel(graphics, model, rect, hovered);
        }

        // Mirrors the push above and restores the matrix for the next element.
        if (rotated) {

            graphics.method_51448().popMatrix();
        }
    }

    /**
     * Draws a {@code modelEntity} element — a 3D render of the element's entity inside its rect.
     * <p>
     * The model is posed with the GUI-model base rotation (Z 180°), then the element's pitch, yaw (plus any spin)
     * and roll; {@code zoom} scales the fitted size. An entity that cannot be resolved renders as a plain
     * placeholder box with the border.
     */
    private static void renderModel(class_332 graphics, ModelElement model, PixelRect rect, boolean hovered) {

        final Optional<class_1297> prototype = ModelRenderCache.entityFor(model);

        if (prototype.isEmpty()) {

            // No entity — a plain placeholder keeps the box visible and editable.
            PanelRenderer.renderBackground(graphics, rect, SPRITE_PLACEHOLDER_COLOR);
            model.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));
            return;
        }

        // The user-edited pitch / yaw / roll (degrees -> radians), layered on the base pose:
        // orientation = baseZ180 * pitch(X) * yaw(Y) * roll(Z). The ROTATING display mode adds a time-based yaw spin.
        final float pitch = (float) Math.toRadians(model.pitch());
        // Quaternion rotate calls post-multiply, so the order written here is the composition
        // order. Swapping pitch and yaw changes the pose for any non-zero pitch.
        final Quaternionf orientation = new Quaternionf()
                .rotateZ((float) Math.PI)
                .rotateX(pitch)
                .rotateY((float) Math.toRadians(model.yaw() + spinDegrees(model)))
                .rotateZ((float) Math.toRadians(model.roll()));

        // The camera angle follows the pitch alone.
        final Quaternionf cameraAngle = new Quaternionf().rotateX(pitch);

        // Fit the zoom-1 model to a fraction of the shorter rect side, then scale by zoom.
        final float baseScale = Math.max(1, Math.min(rect.width(), rect.height())) * MODEL_FIT_FRACTION;
        // Zoom is floored at 0.05, so a zero or negative zoom still draws a small, unflipped
        // model: 24 × 0.05 = 1.2. Zoom 2 gives 48.
        final float scale = baseScale * Math.max(0.05F, model.zoom());

        final Vector3f translation = new Vector3f(0.0F, prototype.get().method_17682() / 2.0F, 0.0F);

        final class_10017 state = renderStateFor(prototype.get(), model.displayMode());
        graphics.method_70856(state, scale, translation, orientation, cameraAngle,
                rect.left(), rect.top(), rect.right(), rect.bottom());

        // Drawn after the model so the border sits on top of it.
        model.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));
    }

    /**
     * The spin applied under {@link ModelDisplayMode#ROTATING}: 30° per second of wall-clock time, wrapped to
     * {@code [0, 360)}. Other modes contribute no extra yaw.
     */
    private static float spinDegrees(ModelElement model) {

        if (model.displayMode() != ModelDisplayMode.ROTATING) {

            return 0.0F;
        }

        // Wrapping the milliseconds at 360 000 keeps the float small enough to hold sub-second
        // precision. 360 s at 30°/s is exactly 30 full turns, so the wrap causes no jump in angle.
        final float seconds = (System.currentTimeMillis() % 360_000L) / 1000.0F;

        // Example: 12.5 s gives 375°, which wraps to 15°.
        return (seconds * 30.0F) % 360.0F;
    }

    /**
     * Builds the render state to draw {@code entity} with via its entity renderer. A frozen {@code mode} zeroes
     * the animation value and, for living entities, the pose values after building it for a neutral pose.
     */
    private static class_10017 renderStateFor(class_1297 entity, ModelDisplayMode mode) {

        // The renderer lookup is generic over entity and state types. The unchecked cast lets the
        // prototype be passed in and a class_10017 come back.
        @SuppressWarnings("unchecked")
        final class_897<class_1297, class_10017> renderer = (class_897<class_1297, class_10017>) class_310.method_1551().method_1561().method_3953(entity);
        final class_10017 state = renderer.method_62425(entity, class_310.method_1551().method_61966().method_60637(false));

        // Zeroing happens after the state is built, so it overrides whatever values the entity
        // itself produced.
        if (mode.frozen()) {

            // Freeze a neutral pose: no movement animation and no head turn.
            state.field_53328 = 0.0F;

            if (state instanceof class_10042 living) {

                living.field_53450 = 0.0F;
                living.field_53451 = 0.0F;
                living.field_53446 = 0.0F;
                living.field_53447 = 0.0F;
                living.field_53448 = 0.0F;
                living.field_53449 = 0.0F;
            }
        }

        return state;
    }

    /**
     * Restricts subsequent GUI draws to {@code rect}. For an unrotated element it is a plain scissor over the
     * rect. For a rotated element it is a scissor over the rotated content's bounding box, centred on the rect.
     * Pair with {@code method_44380()} after the content is drawn.
     */
    private static void enableElementScissor(class_332 graphics, PixelRect rect, float rotation) {

        // This is an exact comparison: any non-zero angle, however small, takes the bounding-box
        // path.
        if (rotation == 0.0F) {

            graphics.method_44379(rect.left(), rect.top(), rect.right(), rect.bottom());
            return;
        }

        final double theta = Math.toRadians(rotation);
        // Absolute values keep the bounding-box formula valid in every quadrant, including
        // negative angles.
        final double cos   = Math.abs(Math.cos(theta));
        final double sin   = Math.abs(Math.sin(theta));
        final double halfW = rect.width()  / 2.0;
        final double halfH = rect.height() / 2.0;
        // Rounded up so the box never cuts the rotated corners by a fractional pixel. Example:
        // 100×20 at 45° gives ceil(60 × 0.7071) = 43 for both half-sizes, an 86×86 box.
        final int boundHalfW = (int) Math.ceil(halfW * cos + halfH * sin);
        final int boundHalfH = (int) Math.ceil(halfW * sin + halfH * cos);
        // For odd sizes the integer centre rounds down by half a pixel.
        final int cx = rect.left() + rect.width()  / 2;
        final int cy = rect.top()  + rect.height() / 2;

        graphics.method_44379(cx - boundHalfW, cy - boundHalfH, cx + boundHalfW, cy + boundHalfH);
    }

    /**
     * Draws a {@code progressBar}. The empty part fills the whole rect ({@code emptySpriteHash}, else a dark
     * block); the fill — sized by {@link #fillFraction} and clipped to the filled part via
     * {@link #enableElementScissor} — grows along {@link ProgressDirection} on top ({@code fillSpriteHash} tiled,
     * else a green block). The border wraps the whole rect.
     */
    private static void renderProgressBar(class_332 graphics, ProgressBarElement progressBar, PixelRect rect, boolean hovered) {

        // Empty portion — the full rect.
        final Optional<class_2960> emptySprite = progressBar.emptySpriteHash().flatMap(SpriteTextureCache::textureFor);
        if (emptySprite.isPresent()) {

            // The empty sprite is stretched over the whole rect, not tiled.
            graphics.method_70845(emptySprite.get(), rect.left(), rect.top(), rect.right(), rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);

        } else {

            PanelRenderer.renderBackground(graphics, rect, PROGRESS_EMPTY_COLOR);
        }

        // Filled portion, clipped to the filled rect.
        final float fill = fillFraction(progressBar);
        // A zero fill draws nothing and skips the scissor pair, so enable and disable stay
        // matched.
        if (fill > 0.0F) {

            final PixelRect filledRect = filledRect(rect, fill, progressBar.direction());
            // The scissor is set to the filled part, so the tiled sprite, drawn over the full
            // rect, shows only up to the fill edge. It must be released by method_44380 below.
            enableElementScissor(graphics, filledRect, progressBar.rotation());

            final Optional<class_2960> fillSprite = progressBar.fillSpriteHash().flatMap(SpriteTextureCache::textureFor);
            if (fillSprite.isPresent()) {

                // Tiles are laid over the full rect from the growth edge rather than over
                // filledRect. They stay in place as the fill changes; only the clip moves.
                tileFill(graphics, fillSprite.get(), rect, progressBar.direction());

            } else {

                PanelRenderer.renderBackground(graphics, filledRect, PROGRESS_FILL_COLOR);
            }

            graphics.method_44380();
        }

        progressBar.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));
    }

    /** The filled fraction in {@code [0,1]} — {@code (value - min) / (max - min)}, clamped, from the live value. */
    private static float fillFraction(ProgressBarElement progressBar) {

        final float range = progressBar.max() - progressBar.min();

        // Equal min and max would divide by zero, so the bar shows empty instead.
        if (range == 0.0F) {

            return 0.0F;
        }

        // Example: min 0, max 200, value 50 gives 0.25. With max below min the range is negative,
        // and the bar fills more as the value drops. A value of "NaN" yields NaN, which fails the
        // fill > 0 test, so no fill is drawn.
        return Math.max(0.0F, Math.min(1.0F, (parseNumber(progressBar.valueText()) - progressBar.min()) / range));
    }

    /**
     * Parses a resolved text binding as a number (rendering its markup to plain text first), falling back to
     * {@code 0} when the value isn't numeric.
     */
    private static float parseNumber(String valueText) {

        String text;
        try {

            // Rendering markup to plain text first lets a styled value still read as a number.
            text = RawTextParser.parse(valueText).getString().trim();

        } catch (RuntimeException ignored) {

            // Markup that fails to parse falls back to the raw string.
            text = valueText.trim();
        }

        // Markup that renders to nothing falls back to the raw string.
        if (text.isBlank()) {

            text = valueText.trim();
        }

        try {

            // The input is already trimmed. parseFloat also accepts forms such as "1e3", "NaN" and
            // "Infinity".
            return Float.parseFloat(text);

        } catch (NumberFormatException ignored) {

            return 0.0F;
        }
    }

    /** The sub-rect of {@code rect} filled for {@code fraction}, growing from the growth-direction edge. */
    private static PixelRect filledRect(PixelRect rect, float fraction, ProgressDirection direction) {

        if (direction.horizontal()) {

            // Rounded to the nearest pixel: width 10 at 0.25 gives 3.
            final int filledWidth = Math.round(rect.width() * fraction);

            // Only RIGHT grows from the left edge; any other horizontal direction grows from the
            // right edge.
            return direction == ProgressDirection.RIGHT
                    ? new PixelRect(rect.left(), rect.top(), filledWidth, rect.height())
                    : new PixelRect(rect.right() - filledWidth, rect.top(), filledWidth, rect.height());
        }

        final int filledHeight = Math.round(rect.height() * fraction);

        // Likewise, only DOWN grows from the top; other vertical directions grow from the bottom.
        return direction == ProgressDirection.DOWN
                ? new PixelRect(rect.left(), rect.top(), rect.width(), filledHeight)
                : new PixelRect(rect.left(), rect.bottom() - filledHeight, rect.width(), filledHeight);
    }

    /**
     * Draws the fill sprite tiled 1:1 along the growth axis so it looks identical at any fill level. A horizontal
     * bar tiles square columns of side = the bar height across the full rect width; vertical tiles square rows.
     * The caller's scissor crops it to the filled part.
     */
    private static void tileFill(class_332 graphics, class_2960 texture, PixelRect rect, ProgressDirection direction) {

        if (direction.horizontal()) {

            // The tile side equals the bar height, giving square tiles. The floor of 1 keeps a
            // zero-height bar from looping forever.
            final int step = Math.max(1, rect.height());

            if (direction == ProgressDirection.RIGHT) {

                // The last tile may run past the right edge; the scissor crops it.
                for (int x = rect.left(); x < rect.right(); x += step) {

                    graphics.method_70845(texture, x, rect.top(), x + step, rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);
                }

            } else {

                // Steps leftward from the right edge so whole tiles start at the growth edge, and
                // any partial tile lands at the left end. Example: width 50, height 20 draws at
                // right−20, right−40 and right−60.
                for (int x = rect.right() - step; x + step > rect.left(); x -= step) {

                    graphics.method_70845(texture, x, rect.top(), x + step, rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);
                }
            }

        } else {

            // Same as the horizontal case, with the width as the tile side.
            final int step = Math.max(1, rect.width());

            if (direction == ProgressDirection.DOWN) {

                for (int y = rect.top(); y < rect.bottom(); y += step) {

                    graphics.method_70845(texture, rect.left(), y, rect.right(), y + step, 0.0F, 1.0F, 0.0F, 1.0F);
                }

            } else {

                for (int y = rect.bottom() - step; y + step > rect.top(); y -= step) {

                    graphics.method_70845(texture, rect.left(), y, rect.right(), y + step, 0.0F, 1.0F, 0.0F, 1.0F);
                }
            }
        }
    }

    /** Draws a {@code slider}: a track across the rect and a handle at the live value's position. */
    private static void renderSlider(class_332 graphics, SliderElement slider, PixelRect rect, boolean hovered) {

        final Optional<class_2960> trackSprite = slider.textureHash().flatMap(SpriteTextureCache::textureFor);
        if (trackSprite.isPresent()) {

            graphics.method_70845(trackSprite.get(), rect.left(), rect.top(), rect.right(), rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);

        } else {

            PanelRenderer.renderBackground(graphics, rect, SLIDER_TRACK_COLOR);
        }

        // The handle position snaps to the slider's step.
        final float fraction = slider.snapFraction(slider.fractionOf(parseNumber(slider.valueText())));

        // The handle is height/2 wide (at least 4) and spans the full height; its left edge travels over the rect
        // width minus the handle width, so it stays fully inside the rect at both ends.
        final int handleSize = Math.max(4, rect.height() / 2);
        // A rect narrower than the handle gives zero travel: the handle stays at the left edge and
        // overhangs to the right.
        final int travel = Math.max(0, rect.width() - handleSize);
        // Example: a 100×20 rect gives a 10-wide handle and 90 px of travel. At fraction 0.5 its
        // left edge sits 45 px in.
        final int handleLeft = rect.left() + Math.round(fraction * travel);
        final PixelRect handle = new PixelRect(handleLeft, rect.top(), handleSize, rect.height());

        PanelRenderer.renderBackground(graphics, handle, hovered ? SLIDER_HANDLE_COLOR.brightened(BUTTON_HOVER_BRIGHTEN) : SLIDER_HANDLE_COLOR);
        // The handle's own border never takes hover feedback; only the outer border does.
        PanelRenderer.renderBorder(graphics, handle, SLIDER_HANDLE_BORDER, false);
        slider.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));
    }

    /**
     * Draws the resolved {@link ButtonElement}: the background (a cached texture, else a flat block brightened on
     * hover), its optional border, and the button's name centred as text, with {@code scale} as a
     * {@link GuiScaleCompensation#compensate compensated} matrix scale.
     */
    private static void renderButton(class_332 graphics, ButtonElement button, PixelRect rect, boolean hovered, ColorRGBA guiBackgroundTint, final boolean editMode) {

        // A cached texture for the button's hash draws as a sprite; otherwise a flat colour.
        final Optional<class_2960> buttonTexture = button.textureHash().flatMap(SpriteTextureCache::textureFor);
        if (buttonTexture.isPresent()) {

            graphics.method_70845(buttonTexture.get(), rect.left(), rect.top(), rect.right(), rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);

        } else {

            // Fall back to the GUI-wide background colour when this button has no own tint, then brighten it on
            // hover for feedback.
            final ColorRGBA backgroundColor = button.tintColor().orElse(guiBackgroundTint);
            // Only the flat fill brightens on hover. A textured button shows hover only through
            // its border.
            PanelRenderer.renderBackground(graphics, rect, hovered ? backgroundColor.brightened(BUTTON_HOVER_BRIGHTEN) : backgroundColor);
        }

        button.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));

        final class_327 font = class_310.method_1551().field_1772;

        // Parse the button name so authored colours / styles / markup render; the label is only centred, never
        // wrapped.
        final class_2561 label = editMode ? RawTextParser.parseForEdit(button.displayName()) : RawTextParser.parse(button.displayName());
        final ColorRGBA textColor = hovered ? ColorRGBA.WHITE.brightened(TEXT_HOVER_BRIGHTEN) : ColorRGBA.WHITE;

        final float effectiveScale = GuiScaleCompensation.compensate(button.scale());
        final int textWidth = font.method_27525(label);
        // Centres are divided by the scale because the draw happens after the matrix scale. At
        // scale 2, a screen centre of 100 becomes 50 in scaled space.
        final int centreCol = Math.round((rect.left() + rect.width() / 2.0F) / effectiveScale);
        final int centreRow = Math.round((rect.top() + rect.height() / 2.0F) / effectiveScale);

        // Clip the label to the (rotated) rect and draw it centred in the scaled space.
        enableElementScissor(graphics, rect, button.rotation());
        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(effectiveScale, effectiveScale);

        // Half widths and heights use integer division, so centring can sit up to a pixel off.
        graphics.method_27535(font, label, centreCol - textWidth / 2, centreRow - font.field_2000 / 2, textColor.packedARGB());

        graphics.method_51448().popMatrix();
        graphics.method_44380();
    }

    /**
     * Draws the resolved {@link TextElement}: its optional border and the logical lines, each wrapped
     * independently at {@code wrapWidth} and laid out contiguously, alignment applied per line and
     * {@code fontScale} as a compensated matrix scale.
     */
    private static void renderText(class_332 graphics, TextElement text, PixelRect rect, boolean hovered, final boolean editMode) {

        final class_327 font = class_310.method_1551().field_1772;

        // Parse the text into logical lines so authored colours / styles / markup render.
        final List<class_2561> logicalLines = RawTextParser.parseLines(text.rawText(), editMode);

        final float effectiveScale = GuiScaleCompensation.compensate(text.fontScale());
        // Brightened white on hover when it carries a border to light up, else white.
        final ColorRGBA textColor = hovered && text.borderColor().isPresent() ? ColorRGBA.WHITE.brightened(TEXT_HOVER_BRIGHTEN) : ColorRGBA.WHITE;

        text.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));

        // A negative wrap width disables wrapping; a positive one is used as given; zero fits the box minus padding.
        final boolean noWrap = text.wrapWidth() < 0;
        // Example: a 120-wide rect with wrapWidth 0 wraps at 112 GUI px. At effective scale 2 that
        // is 56 scaled units.
        final int wrapWidthGuiUnits = text.wrapWidth() > 0 ? text.wrapWidth() : Math.max(1, rect.width() - 2 * TEXT_PADDING);
        // The floor of 1 keeps a tiny rect or a large scale from producing a zero wrap width.
        final int wrapLimitScaled = Math.max(1, Math.round(wrapWidthGuiUnits / effectiveScale));

        // Wrap each logical line into display rows.
        final List<class_5481> displayLines = new ArrayList<>();

        for (final class_2561 logicalLine : logicalLines) {

            // Integer.MAX_VALUE as the width means wrapping never triggers.
            final int wrapWidth = noWrap ? Integer.MAX_VALUE : wrapLimitScaled;

            final List<class_5481> wrapped = font.method_1728(logicalLine, wrapWidth);

            displayLines.addAll(wrapped);
        }

        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(effectiveScale, effectiveScale);

        // Layout happens in the scaled space; convert the element rect to that space.
        final int boxLeftScaled = Math.round(rect.left() / effectiveScale);
        final int boxWidthScaled = Math.round(rect.width() / effectiveScale);
        final int paddingScaled = Math.round(TEXT_PADDING / effectiveScale);
        // The top padding matches the side padding. No scissor is set here, so rows past the rect
        // bottom still draw.
        int y = Math.round((rect.top() + TEXT_PADDING) / effectiveScale);

        for (final class_5481 displayLine : displayLines) {

            final int lineWidth = font.method_30880(displayLine);

            final int x = switch (text.align()) {
                case LEFT -> boxLeftScaled + paddingScaled;
                // An odd leftover width places the line half a pixel left. A line wider than the
                // box starts left of it.
                case CENTER -> boxLeftScaled + (boxWidthScaled - lineWidth) / 2;
                // Puts the line's right end one padding in from the box's right edge.
                case RIGHT -> boxLeftScaled + boxWidthScaled - lineWidth - paddingScaled;
            };

            graphics.method_35720(font, displayLine, x, y, textColor.packedARGB());
            // Rows advance by the font line height in scaled space, so line spacing scales with
            // fontScale.
            y += font.field_2000;
        }

        graphics.method_51448().popMatrix();
    }

    /**
     * Draws the resolved {@link SpriteElement}: a {@code minecraftItemId} renders the real item centred in the
     * rect; otherwise the {@code spriteHash} texture (else a placeholder block), and an optional border on top.
     */
    private static void renderSprite(class_332 graphics, SpriteElement sprite, PixelRect rect, boolean hovered) {

        // An item id takes precedence over spriteHash even when the id does not resolve; that case
        // draws the placeholder.
        if (sprite.minecraftItemId().isPresent()) {

            renderMinecraftItemSprite(graphics, sprite, rect);

        } else {

            final Optional<class_2960> texture = sprite.spriteHash().flatMap(SpriteTextureCache::textureFor);
            if (texture.isPresent()) {

                float v0 = 0.0F;
                float v1 = 1.0F;

                // A spritesheet with a sequence crops to the current frame's vertical slice of the V range
                // (1/frameCount each). Without a sequence, or with a single frame, show the whole image.
                if (sprite.frameCount() > 1 && !sprite.sequence().isEmpty()) {

                    final float frameHeight = 1.0F / sprite.frameCount();
                    final int frameIndex = currentFrameIndex(sprite);

                    // Frames are stacked top to bottom in the sheet. Example: frameCount 4, frame
                    // 2 gives V 0.5 to 0.75.
                    v0 = frameIndex * frameHeight;
                    v1 = v0 + frameHeight;
                }

                graphics.method_70845(texture.get(), rect.left(), rect.top(), rect.right(), rect.bottom(), 0.0F, 1.0F, v0, v1);

            } else {

                PanelRenderer.renderBackground(graphics, rect, SPRITE_PLACEHOLDER_COLOR);
            }
        }

        sprite.borderColor().ifPresent(border -> PanelRenderer.renderBorder(graphics, rect, border, hovered));
    }

    /**
     * Renders a {@code minecraftItemId} sprite as the real item, centred in {@code rect} and scaled to fill it
     * (the item draw is a fixed 16×16). The item carries the {@code itemNbt} components when they parse and the
     * enchantment glint when {@code glint} is set. An unknown id falls back to the flat placeholder.
     */
    private static void renderMinecraftItemSprite(class_332 graphics, SpriteElement sprite, PixelRect rect) {

        final Optional<class_1792> item = sprite.minecraftItemId().flatMap(id -> {
            final class_2960 location = class_2960.method_12829(id);
            // An id that does not form a valid location gives null here and ends up as the
            // placeholder.
            return location == null ? Optional.empty() : class_7923.field_41178.method_17966(location);
        });

        if (item.isEmpty()) {

            PanelRenderer.renderBackground(graphics, rect, SPRITE_PLACEHOLDER_COLOR);
            return;
        }

        // Without usable NBT the plain item is drawn.
        final class_1799 stack = itemStackWithNbt(sprite).orElseGet(() -> new class_1799(item.get()));

        if (sprite.glint()) {

            // Set after the stack is built, so glint applies whether or not the NBT set it.
            stack.method_57379(class_9334.field_49641, true);
        }

        // Scales the fixed 16×16 item to the shorter side: a 48×32 rect gives scale 2.
        final float scale = Math.max(1, Math.min(rect.width(), rect.height())) / 16.0F;
        final int centreCol = Math.round((rect.left() + rect.width() / 2.0F) / scale);
        final int centreRow = Math.round((rect.top() + rect.height() / 2.0F) / scale);

        enableElementScissor(graphics, rect, sprite.rotation());
        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(scale, scale);
        // Subtracting 8 scaled px, half the item size, centres the item.
        graphics.method_51427(stack, centreCol - 8, centreRow - 8);
        graphics.method_51448().popMatrix();
        graphics.method_44380();
    }

    /**
     * The item stack parsed from {@code minecraftItemId + itemNbt}; empty when there is no NBT, no connection,
     * or the string fails to parse.
     */
    private static Optional<class_1799> itemStackWithNbt(SpriteElement sprite) {

        // A missing or blank NBT string takes the plain item path.
        if (sprite.minecraftItemId().isEmpty() || sprite.itemNbt().map(String::isBlank).orElse(true)) {

            return Optional.empty();
        }

        final class_634 networkHandler = class_310.method_1551().method_1562();
        // The item parser is built from the connection's method_29091() value, so with no
        // connection there is no NBT item.
        if (networkHandler == null) {

            return Optional.empty();
        }

        try {

            // itemNbt is appended with no separator, so it must hold exactly the text that follows
            // the id.
            final String itemString = sprite.minecraftItemId().get() + sprite.itemNbt().get();
            final class_2291.class_7215 parsed = new class_2291(networkHandler.method_29091()).method_9789(new StringReader(itemString));

            // Always a stack of one item.
            return Optional.of(new class_2290(parsed.comp_628(), parsed.comp_2439()).method_9781(1, false));

        } catch (final CommandSyntaxException ignored) {

            return Optional.empty();
        }
    }

    /**
     * The frame index to show now: the sequence is walked in wall-clock time (50 ms per tick), so each step holds
     * for its duration (at least one tick) and the sequence repeats.
     */
    private static int currentFrameIndex(SpriteElement sprite) {

        final List<FrameStep> sequence = sprite.sequence();

        int totalTicks = 0;

        for (final FrameStep step : sequence) {

            // Durations below 1 count as one tick, so every step shows and a non-empty sequence
            // always has a positive total.
            totalTicks += Math.max(1, step.durationTicks());
        }

        // Only an empty sequence reaches here.
        if (totalTicks <= 0) {

            return 0;
        }

        // Uses wall-clock time, so sprites sharing a sequence stay in step and animate
        // independently of game ticks. Example: steps (frame 0, 2 ticks) and (frame 3, 1 tick)
        // total 3. Cursors 0 and 1 show frame 0; cursor 2 shows frame 3.
        final long elapsedTicks = System.currentTimeMillis() / 50L;
        final int cursor = (int) (elapsedTicks % totalTicks);

        int ticksThusFar = 0;

        for (final FrameStep step : sequence) {

            ticksThusFar += Math.max(1, step.durationTicks());

            if (cursor < ticksThusFar) {

                return step.frameIndex();
            }
        }

        // The loop returns for every cursor below totalTicks; this line only satisfies the
        // compiler.
        return sequence.get(sequence.size() - 1).frameIndex();
    }

    /**
     * Draws the resolved {@link TextfieldElement} shell: a {@linkplain SpriteTextureCache cached} texture
     * background (else a translucent block) and its {@code borderColor} (else white). EDIT mode labels the shell
     * with the target path.
     */
    private static void renderTextfield(class_332 graphics, TextfieldElement textfield, PixelRect rect, boolean hovered, boolean editMode) {

        final Optional<class_2960> texture = textfield.textureHash().flatMap(SpriteTextureCache::textureFor);
        if (texture.isPresent()) {

            graphics.method_70845(texture.get(), rect.left(), rect.top(), rect.right(), rect.bottom(), 0.0F, 1.0F, 0.0F, 1.0F);

        } else {

            // Translucent black.
            PanelRenderer.renderBackground(graphics, rect, new ColorRGBA(0, 0, 0, 200));
        }

        // The border is always drawn, white when none is set.
        PanelRenderer.renderBorder(graphics, rect, textfield.borderColor().orElse(ColorRGBA.WHITE), hovered);

        if (editMode) {

            final class_327 font = class_310.method_1551().field_1772;
            final class_2561 label = class_2561.method_43470("[Textfield] -> " + textfield.targetPath());
            // Vertically centred: the label starts (height − line height) / 2 below the top.
            graphics.method_27535(font, label, rect.left() + TEXT_PADDING, rect.top() + (rect.height() - font.field_2000) / 2, ColorRGBA.WHITE.packedARGB());
        }
    }
}
