package org.test.advanced_text_display.client.screen.edit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_7529;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;
import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.client.screen.BbsButton;
import org.test.advanced_text_display.client.screen.BbsTheme;
import org.test.advanced_text_display.client.screen.ColorPickerOpener;
import org.test.advanced_text_display.client.screen.SpriteTextureCache;
import org.test.advanced_text_display.client.screen.layout.LayoutMath;
import org.test.advanced_text_display.client.screen.layout.PixelRect;
import org.test.advanced_text_display.data.ColorRGBA;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.FrameStep;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ModelDisplayMode;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ModelSource;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.ProgressDirection;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextAlign;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;
import org.test.advanced_text_display.data.element.TextfieldValueType;
import org.test.advanced_text_display.io.SpriteStorage;
import org.test.advanced_text_display.network.payload.UploadSpriteC2SPayload;

/**
 * Builds the property-editing widgets for the element currently selected on the
 * canvas in edit mode: the type-specific fields for each {@link GuiElement}
 * subtype, followed by the shared bounds/layer/rotation fields, the lock,
 * copy and cut buttons, and a delete-with-confirmation button.
 *
 * <p>Each type-specific builder places its widgets starting at a shared
 * {@code y} (the header row {@code y} plus {@link #HEADER_HEIGHT} and
 * {@link #HEADER_GAP}); the common fields are stacked below them through
 * {@link #bottomOf}. Every edit immediately builds an updated
 * {@link GuiElement} record (via the {@code with*} methods) and hands it to
 * {@code onApply} - there is no separate "Apply" button. Numeric/text field
 * changes apply as you type.
 */
@Environment(EnvType.CLIENT)
public final class ElementPropertyPanel
{
	public static final int FIELD_WIDTH = 160;
	public static final int HEADER_HEIGHT = 16;
	public static final int HEADER_GAP = 4;
	private static final int FIELD_HEIGHT = 16;
	/**
	 * ROW_SPACING is FIELD_HEIGHT plus 4, leaving a 4-pixel gap between stacked 16-pixel fields
	 * before describeFields adds labels.
	 */
	private static final int ROW_SPACING = 20;
	// Gap between a field's heading/description and the field itself (see describeFields).
	private static final int DESCRIPTION_GAP = 2;
	private static final int ROW_GAP = 4; // extra gap below a multi-line text area
	/**
	 * Text areas advance the row by 64 + ROW_GAP = 68 instead of one ROW_SPACING.
	 */
	private static final int TEXT_AREA_HEIGHT = 64;
	/**
	 * 2 * 1024 * 1024 is 2,097,152 bytes. A GIF of exactly that size passes, since the check is
	 * strictly greater-than.
	 */
	private static final int MAX_GIF_BYTES = 2 * 1024 * 1024; // 2 MB cap for GIFs; a plain PNG sheet has no such limit
	private static final int SWATCH_SIZE = 16; // size of the square colour-picker button

	private ElementPropertyPanel()
	{
	}

	/**
	 * @param closeButton pinned to the panel's top-right corner in the header
	 *   row - never part of {@code scrollableFields}.
	 * @param scrollableFields every widget below the header row, including the
	 *   per-element field stack, the location/z-index fields, their labels, and
	 *   the lock/copy/cut/delete buttons.
	 */
	@Environment(EnvType.CLIENT)
	public record PanelLayout(class_339 closeButton, List<class_339> scrollableFields, int contentHeight)
	{
	}

	/**
	 * @param onPickColor opens a colour picker for the element's colour fields.
	 */
	public static PanelLayout buildWidgets(GuiElement element, int x, int y, int screenWidth, int screenHeight, class_327 font, Consumer<GuiElement> onApply,
			Runnable onClose, Runnable onDelete, Consumer<GuiElement> onCopy, Consumer<AssetSlot> onChooseAsset, ColorPickerOpener onPickColor)
	{
		// Array holder so every widget callback can replace the edited record.
		GuiElement[] current = { element };
		// With the defaults contentTop is y + 20: a 16-pixel header row plus a 4-pixel gap.
		int contentTop = y + HEADER_HEIGHT + HEADER_GAP;

		// A pattern switch with no default must be exhaustive. Adding a new GuiElement subtype
		// stops this from compiling until it gets a builder here.
		List<class_339> widgets = switch (element)
		{
				case ButtonElement button -> buildForButton(button, x, contentTop, font, onApply, current, onPickColor);
				case TextElement text -> buildForText(text, x, contentTop, font, onApply, current, onPickColor);
				case SpriteElement sprite -> buildForSprite(sprite, x, contentTop, font, onApply, current, onChooseAsset, onPickColor);
				case TextfieldElement textfield -> buildForTextfield(textfield, x, contentTop, font, onApply, current, onPickColor);
				case ProgressBarElement bar -> buildForProgressBar(bar, x, contentTop, font, onApply, current, onChooseAsset, onPickColor);
				case SliderElement slider -> buildForSlider(slider, x, contentTop, font, onApply, current, onChooseAsset, onPickColor);
				case ModelElement model -> buildForModel(model, x, contentTop, font, onApply, current, onPickColor);
		};

		// Common fields are appended strictly after the type-specific ones,
		// measured from their real bottom rather than a hardcoded guess, so a
		// builder with more or fewer rows can never overlap them.
		int row = widgets.isEmpty() ? contentTop : bottomOf(widgets) + HEADER_GAP;
		addCommonFields(widgets, current, x, row, screenWidth, screenHeight, font, onApply);
		// Measured again because addCommonFields added a variable number of rows below the
		// type-specific ones.
		row = bottomOf(widgets) + HEADER_GAP;
		// The initial label reflects the locked state when the panel was built. The press handler
		// re-derives it from the toggled record.
		var lockButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(current[0].locked() ? "Locked (click to unlock)" : "Lock (disable moving)"),
				() -> {}).fill(BbsTheme.NEUTRAL);
		lockButton.setOnPress(() -> {
			current[0] = current[0].withLocked(!current[0].locked());
			onApply.accept(current[0]);
			lockButton.method_25355(class_2561.method_43470(current[0].locked() ? "Locked (click to unlock)" : "Lock (disable moving)"));
		});
		widgets.add(lockButton);

		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Copy"), () -> {
			onCopy.accept(current[0]);
			EditorToast.show("Copied");
		}).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Cut"), () -> {
			// The record goes to onCopy before onDelete runs, so the cut element is captured
			// exactly as it was removed.
			onCopy.accept(current[0]);
			EditorToast.show("Cut");
			onDelete.run();
		}).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;

		// Confirm-on-second-click: the first click arms (relabels the button)
		// instead of deleting; only a second click runs the real onDelete, so
		// an accidental single click can't delete anything.
		boolean[] deleteArmed = { false };
		var deleteButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Delete element"),
				() -> {}).fill(BbsTheme.DANGER);
		deleteButton.setOnPress(() -> {
			// Shift-click skips the confirmation and deletes immediately.
			if (class_437.method_25442() || deleteArmed[0])
			{
				onDelete.run();
			}
			else
			{
				// Nothing here ever clears the armed flag. After the first click, every later
				// click deletes; a rebuilt panel gets a fresh, disarmed flag.
				deleteArmed[0] = true;
				deleteButton.method_25355(class_2561.method_43470("Click again to confirm"));
			}
		});
		widgets.add(deleteButton);

		// Square close button in the header row's top-right corner, kept
		// outside the scrollable fields.
		class_339 closeButton = new BbsButton(x + FIELD_WIDTH - HEADER_HEIGHT, y, HEADER_HEIGHT, HEADER_HEIGHT,
				class_2561.method_43470("X"), onClose).noBackground();
		// Labels are inserted only after every field exists, so contentHeight below includes them.
		// The close button, at x + 144 with the default 160-wide column, is kept out of this pass.
		List<class_339> described = describeFields(widgets, font, x);
		// Measured from the scrollable fields only; the close button sits in
		// the header row above contentTop.
		int contentHeight = bottomOf(described) - contentTop;
		return new PanelLayout(closeButton, described, contentHeight);
	}

	static int bottomOf(List<class_339> widgets)
	{
		// Starting at 0 means an empty list yields 0 rather than a position; buildWidgets falls
		// back to contentTop in that case.
		int bottom = 0;
		for (class_339 widget : widgets)
		{
			bottom = Math.max(bottom, widget.method_46427() + widget.method_25364());
		}
		return bottom;
	}

	/**
	 * X/Y position fields (pixels from the screen's left/top edge),
	 * width/height fields (percentage of the screen), plus layer and rotation.
	 * Bounds are stored internally as fractions of the screen
	 * ({@link RelativeRect}) and converted to and from these units here.
	 */
	private static void addCommonFields(List<class_339> widgets, GuiElement[] current, int x, int startRow, int screenWidth, int screenHeight, class_327 font,
			Consumer<GuiElement> onApply)
	{
		int row = startRow;
		// resolved is computed once, only for the initial text. The callbacks re-read
		// current[0].bounds(), so an X or Y edit made after a size edit converts against the new
		// size.
		PixelRect resolved = LayoutMath.resolve(current[0].bounds(), screenWidth, screenHeight);

		widgets.add(hintedField(font, x, row, "X (pixels)", "Top-left corner, pixels from screen left",
				Integer.toString(resolved.left()), value -> parseInt(value).ifPresent(px -> {
					RelativeRect bounds = current[0].bounds();
					// The current bounds are passed to the conversion so it can account for the
					// rest of the rectangle. Only the horizontal offset changes; the vertical one
					// is kept as it was.
					current[0] = current[0].withBounds(bounds.withOffset(
							LayoutMath.offsetXFractionForLeft(px, bounds, screenWidth), bounds.offsetYFraction()));
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Y (pixels)", "Top-left corner, pixels from screen top",
				Integer.toString(resolved.top()), value -> parseInt(value).ifPresent(px -> {
					RelativeRect bounds = current[0].bounds();
					current[0] = current[0].withBounds(bounds.withOffset(
							bounds.offsetXFraction(), LayoutMath.offsetYFractionForTop(px, bounds, screenHeight)));
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;

		widgets.add(hintedField(font, x, row, "Width % of screen",
				"e.g. 25 = quarter of the screen wide", toPercentText(current[0].bounds().widthFraction()),
				value -> parsePercent(value).ifPresent(pct -> {
					RelativeRect bounds = current[0].bounds();
					current[0] = current[0].withBounds(bounds.withSize(pct, bounds.heightFraction()));
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Height % of screen",
				"e.g. 10 = a tenth of the screen tall", toPercentText(current[0].bounds().heightFraction()),
				value -> parsePercent(value).ifPresent(pct -> {
					RelativeRect bounds = current[0].bounds();
					current[0] = current[0].withBounds(bounds.withSize(bounds.widthFraction(), pct));
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;

		widgets.add(hintedField(font, x, row, "Layer (z-index)", "Higher draws on top of lower",
				Integer.toString(current[0].zIndex()), value -> {
					try
					{
						// Blank text and numbers outside the int range throw here and are ignored,
						// leaving the last valid layer in place.
						current[0] = current[0].withZIndex(Integer.parseInt(value.trim()));
						onApply.accept(current[0]);
					}
					catch (NumberFormatException ignored)
					{
						// Leave the field showing whatever was last typed rather
						// than resetting it the instant a keystroke isn't a number.
					}
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Rotation (degrees)",
				"Clockwise around the center; 0 = upright", Float.toString(current[0].rotation()),
				value -> {
					try
					{
						current[0] = current[0].withRotation(Float.parseFloat(value.trim()));
						onApply.accept(current[0]);
					}
					catch (NumberFormatException ignored)
					{
						// Same lenient behaviour as the layer field above.
					}
				}));
	}

	private static String toPercentText(float fraction)
	{
		// A fraction of 0.25 displays as "25.0"; the field works in percent while bounds hold
		// fractions.
		return String.format(Locale.ROOT, "%.1f", fraction * 100F);
	}

	private static Optional<Float> parsePercent(String value)
	{
		try
		{
			float percent = Float.parseFloat(value.trim().replace("%", ""));
			// Zero, negative and NaN values fail the check and are dropped. "25" and "25%" both
			// become 0.25.
			return percent > 0F ? Optional.of(percent / 100F) : Optional.empty();
		}
		catch (NumberFormatException ignored)
		{
			return Optional.empty();
		}
	}

	private static Optional<Integer> parseInt(String value)
	{
		try
		{
			// Blank or whitespace-only text throws and comes back empty, so clearing a field
			// leaves the stored value unchanged.
			return Optional.of(Integer.parseInt(value.trim()));
		}
		catch (NumberFormatException ignored)
		{
			return Optional.empty();
		}
	}

	private static Optional<Float> parseFloat(String value)
	{
		try
		{
			return Optional.of(Float.parseFloat(value.trim()));
		}
		catch (NumberFormatException ignored)
		{
			return Optional.empty();
		}
	}

	private static List<class_339> buildForButton(ButtonElement initial, int x, int y, class_327 font, Consumer<GuiElement> onApply,
			GuiElement[] current, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;
		widgets.add(hintedField(font, x, row, "Display name", "Plain text or raw JSON text (like /tellraw)", initial.displayName(),
				value -> {
					// Every callback casts current[0] back to the builder's subtype. The records
					// returned by the with* methods must therefore stay that subtype for the life
					// of the panel.
					current[0] = ((ButtonElement) current[0]).withDisplayName(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Command", "Runs elevated as you, e.g. give @s diamond 1", initial.boundCommand(),
				value -> {
					current[0] = ((ButtonElement) current[0]).withBoundCommand(value);
					onApply.accept(current[0]);
				}));

		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "URL (opens instead of command)", "https://... - leave blank to use Command",
				initial.url().orElse(""), value -> {
					// Blank maps to no URL; any other entry is stored trimmed.
					current[0] = ((ButtonElement) current[0]).withUrl(value.isBlank() ? Optional.empty() : Optional.of(value.trim()));
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		addMacroFields(widgets, font, x, row, initial.macroStorage(), initial.macroPath(),
				storage -> {
					current[0] = ((ButtonElement) current[0]).withMacroStorage(storage);
					onApply.accept(current[0]);
				},
				path -> {
					current[0] = ((ButtonElement) current[0]).withMacroPath(path);
					onApply.accept(current[0]);
				});
		// Two rows are needed because addMacroFields places its second field one ROW_SPACING below
		// the first.
		row += ROW_SPACING * 2;

		widgets.add(hintedField(font, x, row, "Text scale", "1.0 = normal size", Float.toString(initial.scale()), value -> {
			try
			{
				float scale = Float.parseFloat(value.trim());
				// A zero or negative scale is ignored and the previous scale kept.
				if (scale > 0F)
				{
					current[0] = ((ButtonElement) current[0]).withScale(scale);
					onApply.accept(current[0]);
				}
			}
			catch (NumberFormatException ignored)
			{
				// Leave the field showing whatever was last typed rather than
				// resetting it on every invalid keystroke.
			}
		}));
		row += ROW_SPACING;

		var textureButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(textureButtonLabel(initial.textureHash())),
				() -> {}).fill(BbsTheme.NEUTRAL);
		// Nothing changes if importTexture returns empty, for example when the dialog was
		// cancelled or the file failed to read.
		textureButton.setOnPress(() -> importTexture().ifPresent(hash -> {
			current[0] = ((ButtonElement) current[0]).withTextureHash(Optional.of(hash));
			onApply.accept(current[0]);
			textureButton.method_25355(class_2561.method_43470(textureButtonLabel(Optional.of(hash))));
		}));
		widgets.add(textureButton);
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear texture"), () -> {
			current[0] = ((ButtonElement) current[0]).withTextureHash(Optional.empty());
			onApply.accept(current[0]);
			textureButton.method_25355(class_2561.method_43470(textureButtonLabel(Optional.empty())));
		}).fill(BbsTheme.NEUTRAL));

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Tint (hex, blank=none)", initial.tintColor(), color -> {
			current[0] = ((ButtonElement) current[0]).withTintColor(color);
			onApply.accept(current[0]);
		}, onPickColor);

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((ButtonElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	private static List<class_339> buildForText(TextElement initial, int x, int y, class_327 font, Consumer<GuiElement> onApply,
			GuiElement[] current, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;

		var textArea = class_7529.method_71507()
				.method_71508(x)
				.method_71512(row)
				.method_71510(class_2561.method_43470("Plain text, or raw JSON with {\"storage\":...}"))
				.method_71509(font, FIELD_WIDTH, TEXT_AREA_HEIGHT, class_2561.method_43470("Text"));
		textArea.method_44400(initial.rawText());
		// Raised character limit so long raw JSON can be entered and edited in full.
		textArea.method_44402(32767);
		// Registered after the initial text is set, so loading the element's text doesn't
		// immediately re-apply it.
		textArea.method_44401(value -> {
			current[0] = ((TextElement) current[0]).withRawText(value);
			onApply.accept(current[0]);
		});
		widgets.add(textArea);

		// Step past the text area's full height rather than a single row.
		row += TEXT_AREA_HEIGHT + ROW_GAP;
		widgets.add(hintedField(font, x, row, "Command (blank = not clickable)", "Runs elevated as you when the text is clicked",
				initial.boundCommand(), value -> {
					current[0] = ((TextElement) current[0]).withBoundCommand(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		addMacroFields(widgets, font, x, row, initial.macroStorage(), initial.macroPath(),
				storage -> {
					current[0] = ((TextElement) current[0]).withMacroStorage(storage);
					onApply.accept(current[0]);
				},
				path -> {
					current[0] = ((TextElement) current[0]).withMacroPath(path);
					onApply.accept(current[0]);
				});
		row += ROW_SPACING * 2;

		widgets.add(hintedField(font, x, row, "Font scale", "1.0 = normal size", Float.toString(initial.fontScale()), value -> {
			try
			{
				float scale = Float.parseFloat(value.trim());
				if (scale > 0F)
				{
					current[0] = ((TextElement) current[0]).withFontScale(scale);
					onApply.accept(current[0]);
				}
			}
			catch (NumberFormatException ignored)
			{
				// leave the field showing whatever was last typed
			}
		}));
		row += ROW_SPACING;

		widgets.add(hintedField(font, x, row, "Wrap width (gui-units)", "0 = box width, -1 = never wrap",
				Integer.toString(initial.wrapWidth()), value -> {
					try
					{
						// Any integer is passed through; the hint's 0 and -1 meanings are not
						// checked here.
						current[0] = ((TextElement) current[0]).withWrapWidth(Integer.parseInt(value.trim()));
						onApply.accept(current[0]);
					}
					catch (NumberFormatException ignored)
					{
						// see above
					}
				}));
		row += ROW_SPACING;

		var alignButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Align: " + initial.align().name()),
				() -> {}).fill(BbsTheme.NEUTRAL);
		alignButton.setOnPress(() -> {
			TextAlign next = ((TextElement) current[0]).align().next();
			current[0] = ((TextElement) current[0]).withAlign(next);
			onApply.accept(current[0]);
			alignButton.method_25355(class_2561.method_43470("Align: " + next.name()));
		});
		widgets.add(alignButton);

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((TextElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	private static List<class_339> buildForSprite(SpriteElement initial, int x, int y, class_327 font, Consumer<GuiElement> onApply,
			GuiElement[] current, Consumer<AssetSlot> onChooseAsset, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;

		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Import new texture..."), () ->
						importAnimatedTexture().ifPresent(imported -> {
							// Hash, frame count and sequence are replaced together so they always
							// describe the same texture.
							current[0] = ((SpriteElement) current[0]).withTexture(
									Optional.of(imported.hash()), imported.frameCount(), imported.sequence());
							onApply.accept(current[0]);
						}))
				.fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		// Opens the asset picker for this sprite's slot.
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(spriteButtonLabel((SpriteElement) current[0])),
				() -> onChooseAsset.accept(AssetSlot.SPRITE)));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear asset"), () -> {
			// Clearing also resets the animation to a single frame with an empty sequence.
			current[0] = ((SpriteElement) current[0]).withTexture(Optional.empty(), 1, List.of());
			onApply.accept(current[0]);
		}).fill(BbsTheme.NEUTRAL));

		row += ROW_SPACING;
		widgets.add(class_4286.method_54787(class_2561.method_43470("Glint"), font)
				.method_54789(x, row)
				.method_54794(initial.glint())
				.method_54791((checkbox, value) -> {
					current[0] = ((SpriteElement) current[0]).withGlint(value);
					onApply.accept(current[0]);
				})
				.method_54788());

		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Item NBT (Minecraft item only)",
				"/give-style components, e.g. [custom_model_data=5]", initial.itemNbt().orElse(""), value -> {
					current[0] = ((SpriteElement) current[0]).withItemNbt(value.isBlank() ? Optional.empty() : Optional.of(value.trim()));
					onApply.accept(current[0]);
				}));

		row += ROW_SPACING;
		var tooltipArea = class_7529.method_71507()
				.method_71508(x)
				.method_71512(row)
				.method_71510(class_2561.method_43470("Hover text (blank = none). Plain text or raw JSON, one line each"))
				.method_71509(font, FIELD_WIDTH, TEXT_AREA_HEIGHT, class_2561.method_43470("Tooltip"));
		tooltipArea.method_44400(initial.tooltip().orElse(""));
		tooltipArea.method_44402(32767);
		tooltipArea.method_44401(value -> {
			current[0] = ((SpriteElement) current[0]).withTooltip(value.isBlank() ? Optional.empty() : Optional.of(value));
			onApply.accept(current[0]);
		});
		widgets.add(tooltipArea);

		// Step past the tooltip area's full height (same as buildForText).
		row += TEXT_AREA_HEIGHT + ROW_GAP;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((SpriteElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	// Field labels/hints are added by describeFields(), not drawn here.
	private static List<class_339> buildForProgressBar(ProgressBarElement initial, int x, int y, class_327 font,
			Consumer<GuiElement> onApply, GuiElement[] current, Consumer<AssetSlot> onChooseAsset, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;
		widgets.add(hintedField(font, x, row, "Value (number source)",
				"Raw JSON, e.g. {\"score\":{\"name\":\"@s\",\"objective\":\"hp\"}}", initial.valueText(), value -> {
					current[0] = ((ProgressBarElement) current[0]).withValueText(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		// As with the slider, min and max are applied separately with no ordering check.
		widgets.add(hintedField(font, x, row, "Min value", "Value shown as empty (0%)", Float.toString(initial.min()), value -> {
			try
			{
				current[0] = ((ProgressBarElement) current[0]).withMin(Float.parseFloat(value.trim()));
				onApply.accept(current[0]);
			}
			catch (NumberFormatException ignored)
			{
			}
		}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Max value", "Value shown as full (100%)", Float.toString(initial.max()), value -> {
			try
			{
				current[0] = ((ProgressBarElement) current[0]).withMax(Float.parseFloat(value.trim()));
				onApply.accept(current[0]);
			}
			catch (NumberFormatException ignored)
			{
			}
		}));
		row += ROW_SPACING;
		var directionButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Fills: " + initial.direction().name()),
				() -> {}).fill(BbsTheme.NEUTRAL);
		directionButton.setOnPress(() -> {
			ProgressDirection next = ((ProgressBarElement) current[0]).direction().next();
			current[0] = ((ProgressBarElement) current[0]).withDirection(next);
			onApply.accept(current[0]);
			directionButton.method_25355(class_2561.method_43470("Fills: " + next.name()));
		});
		widgets.add(directionButton);
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(progressSpriteLabel("Empty", ((ProgressBarElement) current[0]).emptySpriteHash())),
				() -> onChooseAsset.accept(AssetSlot.PROGRESS_EMPTY)).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear empty sprite"), () -> {
			current[0] = ((ProgressBarElement) current[0]).withEmptySpriteHash(Optional.empty());
			onApply.accept(current[0]);
		}).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(progressSpriteLabel("Fill", ((ProgressBarElement) current[0]).fillSpriteHash())),
				() -> onChooseAsset.accept(AssetSlot.PROGRESS_FILL)).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear fill sprite"), () -> {
			current[0] = ((ProgressBarElement) current[0]).withFillSpriteHash(Optional.empty());
			onApply.accept(current[0]);
		}).fill(BbsTheme.NEUTRAL));

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((ProgressBarElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	private static List<class_339> buildForModel(ModelElement initial, int x, int y, class_327 font,
			Consumer<GuiElement> onApply, GuiElement[] current, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;

		// Source kind first, then the id beneath it.
		var sourceButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43470("Shows: " + initial.source().displayName()), () -> {}).fill(BbsTheme.NEUTRAL);
		sourceButton.setOnPress(() -> {
			ModelSource next = ((ModelElement) current[0]).source().next();
			current[0] = ((ModelElement) current[0]).withSource(next);
			onApply.accept(current[0]);
			sourceButton.method_25355(class_2561.method_43470("Shows: " + next.displayName()));
		});
		widgets.add(sourceButton);

		row += ROW_SPACING;
		// The example in the hint comes from the source at build time; cycling the source
		// afterwards doesn't update it.
		widgets.add(hintedField(font, x, row, "Id", "e.g. " + initial.source().example(), initial.sourceId(), value -> {
			current[0] = ((ModelElement) current[0]).withSourceId(value.trim());
			onApply.accept(current[0]);
		}));

		row += ROW_SPACING;
		var modeButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43470("Mode: " + initial.displayMode().displayName()), () -> {}).fill(BbsTheme.NEUTRAL);
		modeButton.setOnPress(() -> {
			ModelDisplayMode next = ((ModelElement) current[0]).displayMode().next();
			current[0] = ((ModelElement) current[0]).withDisplayMode(next);
			onApply.accept(current[0]);
			modeButton.method_25355(class_2561.method_43470("Mode: " + next.displayName()));
		});
		widgets.add(modeButton);

		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Item components (optional)",
				"/give-style brackets, e.g. [custom_model_data=5]", initial.itemNbt().orElse(""), value -> {
					current[0] = ((ModelElement) current[0]).withItemNbt(value.isBlank() ? Optional.empty() : Optional.of(value.trim()));
					onApply.accept(current[0]);
				}));

		// One field per rotation axis, each adjusted separately.
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Pitch", "Tilts toward/away, degrees",
				Float.toString(initial.pitch()), value -> parseFloat(value).ifPresent(degrees -> {
					ModelElement model = (ModelElement) current[0];
					// Each axis field passes the other two axes from the current record, so
					// editing one axis leaves the others untouched.
					current[0] = model.withOrientation(degrees, model.yaw(), model.roll());
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Yaw", "Turns left/right, degrees",
				Float.toString(initial.yaw()), value -> parseFloat(value).ifPresent(degrees -> {
					ModelElement model = (ModelElement) current[0];
					current[0] = model.withOrientation(model.pitch(), degrees, model.roll());
					onApply.accept(current[0]);
				})));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Roll", "Tips sideways, degrees",
				Float.toString(initial.roll()), value -> parseFloat(value).ifPresent(degrees -> {
					ModelElement model = (ModelElement) current[0];
					current[0] = model.withOrientation(model.pitch(), model.yaw(), degrees);
					onApply.accept(current[0]);
				})));

		// Zoom: 1 = model fills its box; clamped to a small positive minimum.
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Zoom", "1 = fits the box; 2 = twice that",
				Float.toString(initial.zoom()), value -> parseFloat(value).ifPresent(zoom -> {
					// "0" and every negative entry are stored as 0.05.
					current[0] = ((ModelElement) current[0]).withZoom(Math.max(0.05F, zoom));
					onApply.accept(current[0]);
				})));

		row += ROW_SPACING;
		// The picker opens with the border colour current at click time, read from current[0]
		// rather than captured when the panel was built.
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Border color"), () ->
				onPickColor.open(((ModelElement) current[0]).borderColor(), picked -> {
					current[0] = ((ModelElement) current[0]).withBorderColor(picked);
					onApply.accept(current[0]);
				}))
				.fill(BbsTheme.NEUTRAL));
		return widgets;
	}

	private static List<class_339> buildForSlider(SliderElement initial, int x, int y, class_327 font,
			Consumer<GuiElement> onApply, GuiElement[] current, Consumer<AssetSlot> onChooseAsset, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;
		// Sections/min/max shape the value-to-handle-position mapping.
		widgets.add(hintedField(font, x, row, "Sections (stops)",
				"Discrete positions the handle snaps to (min 2)", Integer.toString(initial.sections()), value -> {
					try
					{
						// Any parsable integer is passed on; the hint's minimum of 2 is not
						// checked by this field.
						current[0] = ((SliderElement) current[0]).withSections(Integer.parseInt(value.trim()));
						onApply.accept(current[0]);
					}
					catch (NumberFormatException ignored)
					{
						// leave the field showing whatever was last typed
					}
				}));
		row += ROW_SPACING;
		// Min and max are stored independently; nothing here keeps min below max.
		widgets.add(hintedField(font, x, row, "Min value", "Value at the far-left stop", Float.toString(initial.min()), value -> {
			try
			{
				current[0] = ((SliderElement) current[0]).withMin(Float.parseFloat(value.trim()));
				onApply.accept(current[0]);
			}
			catch (NumberFormatException ignored)
			{
			}
		}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Max value", "Value at the far-right stop", Float.toString(initial.max()), value -> {
			try
			{
				current[0] = ((SliderElement) current[0]).withMax(Float.parseFloat(value.trim()));
				onApply.accept(current[0]);
			}
			catch (NumberFormatException ignored)
			{
			}
		}));

		row += ROW_SPACING;
		var typeButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43470("Store as: " + initial.valueType().name()), () -> {}).fill(BbsTheme.NEUTRAL);
		typeButton.setOnPress(() -> {
			TextfieldValueType next = ((SliderElement) current[0]).valueType().next();
			current[0] = ((SliderElement) current[0]).withValueType(next);
			onApply.accept(current[0]);
			typeButton.method_25355(class_2561.method_43470("Store as: " + next.name()));
		});
		widgets.add(typeButton);

		// Storage target for the value; a scoreboard objective below overrides it.
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Target storage (namespace:id)",
				"Storage the value writes to (used unless a scoreboard objective is set)",
				initial.targetStorage().toString(), value -> {
					class_2960 parsed = class_2960.method_12829(value);
					// Only a non-null parse result is applied, so a half-typed id keeps the last
					// valid storage.
					if (parsed != null)
					{
						current[0] = ((SliderElement) current[0]).withTargetStorage(parsed);
						onApply.accept(current[0]);
					}
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Target path (key)",
				"Top-level NBT key within that storage", initial.targetPath(), value -> {
					current[0] = ((SliderElement) current[0]).withTargetPath(value);
					onApply.accept(current[0]);
				}));

		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Scoreboard objective (blank=use storage)",
				"If set, writes the value as the player's score in this objective instead", initial.scoreboardObjective(), value -> {
					// Trimmed, so a whitespace-only entry is stored as an empty objective, which
					// the hint treats as "use storage".
					current[0] = ((SliderElement) current[0]).withScoreboardObjective(value.trim());
					onApply.accept(current[0]);
				}));

		// valueText is the source the current value is read back from.
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Show value (blank=start at min)",
				"Raw JSON read-back, e.g. {\"score\":{\"name\":\"@s\",\"objective\":\"vol\"}}", initial.valueText(), value -> {
					current[0] = ((SliderElement) current[0]).withValueText(value);
					onApply.accept(current[0]);
				}));

		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Command after change",
				"Runs elevated after the value saves, e.g. say set", initial.submitCommand(), value -> {
					current[0] = ((SliderElement) current[0]).withSubmitCommand(value);
					onApply.accept(current[0]);
				}));

		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43470(textureButtonLabel(((SliderElement) current[0]).textureHash())),
				() -> onChooseAsset.accept(AssetSlot.SLIDER)).fill(BbsTheme.NEUTRAL));
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear texture"), () -> {
			current[0] = ((SliderElement) current[0]).withTextureHash(Optional.empty());
			onApply.accept(current[0]);
		}).fill(BbsTheme.NEUTRAL));

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((SliderElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	private static String progressSpriteLabel(String which, Optional<String> hash)
	{
		return which + " sprite: " + (hash.isPresent() ? "chosen (click to change)" : "none (click to choose)");
	}

	private static String spriteButtonLabel(SpriteElement sprite)
	{
		// An item id takes precedence over a sprite hash. The frame count is shown only when it is
		// above one.
		if (sprite.minecraftItemId().isPresent())
		{
			return "Asset: " + sprite.minecraftItemId().get();
		}
		if (sprite.spriteHash().isEmpty())
		{
			return "Choose asset...";
		}
		// The hash must be at least 8 characters; a shorter one makes substring throw.
		String hashPreview = sprite.spriteHash().get().substring(0, 8);
		return sprite.frameCount() > 1 ? "Asset: " + hashPreview + "... (" + sprite.frameCount() + " frames)" : "Asset: " + hashPreview + "...";
	}

	private static List<class_339> buildForTextfield(TextfieldElement initial, int x, int y, class_327 font,
			Consumer<GuiElement> onApply, GuiElement[] current, ColorPickerOpener onPickColor)
	{
		List<class_339> widgets = new ArrayList<>();
		int row = y;
		widgets.add(hintedField(font, x, row, "Target storage (namespace:id)",
				"Where /data get storage would read it", initial.targetStorage().toString(), value -> {
					class_2960 parsed = class_2960.method_12829(value);
					if (parsed != null)
					{
						current[0] = ((TextfieldElement) current[0]).withTargetStorage(parsed);
						onApply.accept(current[0]);
					}
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Target path (key)",
				"Top-level NBT key within that storage", initial.targetPath(), value -> {
					current[0] = ((TextfieldElement) current[0]).withTargetPath(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Placeholder text",
				"Shown greyed-out when the field is empty", initial.placeholder(), value -> {
					current[0] = ((TextfieldElement) current[0]).withPlaceholder(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		var typeButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT,
				class_2561.method_43470("Type: " + initial.valueType().name()), () -> {}).fill(BbsTheme.NEUTRAL);
		typeButton.setOnPress(() -> {
			TextfieldValueType next = ((TextfieldElement) current[0]).valueType().next();
			current[0] = ((TextfieldElement) current[0]).withValueType(next);
			onApply.accept(current[0]);
			typeButton.method_25355(class_2561.method_43470("Type: " + next.name()));
		});
		widgets.add(typeButton);
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Submit button text", "Shown on the button next to the field",
				initial.submitLabel(), value -> {
					// A blank entry stores "OK" instead of an empty label, while the field itself
					// keeps showing blank.
					current[0] = ((TextfieldElement) current[0]).withSubmitLabel(value.isBlank() ? "OK" : value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		widgets.add(hintedField(font, x, row, "Command after submit",
				"Runs elevated after the value saves, e.g. say saved!", initial.submitCommand(), value -> {
					current[0] = ((TextfieldElement) current[0]).withSubmitCommand(value);
					onApply.accept(current[0]);
				}));
		row += ROW_SPACING;
		var textureButton = new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470(textureButtonLabel(initial.textureHash())),
				() -> {}).fill(BbsTheme.NEUTRAL);
		textureButton.setOnPress(() -> importTexture().ifPresent(hash -> {
			current[0] = ((TextfieldElement) current[0]).withTextureHash(Optional.of(hash));
			onApply.accept(current[0]);
			textureButton.method_25355(class_2561.method_43470(textureButtonLabel(Optional.of(hash))));
		}));
		widgets.add(textureButton);
		row += ROW_SPACING;
		widgets.add(new BbsButton(x, row, FIELD_WIDTH, FIELD_HEIGHT, class_2561.method_43470("Clear texture"), () -> {
			current[0] = ((TextfieldElement) current[0]).withTextureHash(Optional.empty());
			onApply.accept(current[0]);
			textureButton.method_25355(class_2561.method_43470(textureButtonLabel(Optional.empty())));
		}).fill(BbsTheme.NEUTRAL));

		row += ROW_SPACING;
		addColorField(widgets, font, x, row, "Border (hex, blank=none)", initial.borderColor(), color -> {
			current[0] = ((TextfieldElement) current[0]).withBorderColor(color);
			onApply.accept(current[0]);
		}, onPickColor);
		return widgets;
	}

	private static String textureButtonLabel(Optional<String> hash)
	{
		// Same 8-character minimum on the hash as spriteButtonLabel.
		return hash.map(h -> "Texture: " + h.substring(0, 8) + "... (click to change)").orElse("Import texture...");
	}

	private static Optional<String> importTexture()
	{
		String path;
		try (MemoryStack stack = MemoryStack.stackPush())
		{
			// Same stack-scoped filter setup as importAnimatedTexture, with a single PNG pattern.
			PointerBuffer filters = stack.mallocPointer(1);
			filters.put(stack.UTF8("*.png"));
			filters.flip();
			path = TinyFileDialogs.tinyfd_openFileDialog("Select a sprite image", "", filters, "PNG images", false);
		}
		// A null path means no file was chosen. Nothing is read, registered or sent.
		if (path == null)
		{
			return Optional.empty();
		}
		try
		{
			byte[] bytes = Files.readAllBytes(Path.of(path));
			class_1011.method_49277(bytes).close(); // sanity-check it's a readable PNG before registering/uploading
			// The hash is taken over the file's raw bytes, the same bytes that are registered and
			// uploaded.
			String hash = SpriteStorage.hashOf(bytes);
			// Register locally first so the canvas renders it immediately,
			// then upload the raw bytes to the server.
			SpriteTextureCache.register(hash, bytes);
			ClientPlayNetworking.send(new UploadSpriteC2SPayload(hash, bytes));
			return Optional.of(hash);
		}
		catch (IOException e)
		{
			Advanced_text_display.LOGGER.error("Failed to import sprite texture from {}", path, e);
			return Optional.empty();
		}
	}

	/** Result of {@link #importAnimatedTexture}: the uploaded texture's hash
	 *  plus its frame count and frame sequence (from a {@code .mcmeta} next to
	 *  a PNG, or decoded from a GIF). */
	@Environment(EnvType.CLIENT)
	private record ImportedSprite(String hash, int frameCount, List<FrameStep> sequence)
	{
	}

	/**
	 * Picker for both static and animated textures. A PNG uploads as-is and
	 * {@link AnimationMetadata} supplies its frame count/sequence (from a
	 * same-named {@code .mcmeta}, if any); a GIF is decoded client-side into a
	 * generated sheet instead (see {@link GifImporter}). GIFs larger than
	 * {@link #MAX_GIF_BYTES} are rejected.
	 */
	private static Optional<ImportedSprite> importAnimatedTexture()
	{
		String pathString;
		try (MemoryStack stack = MemoryStack.stackPush())
		{
			// The filter strings live on the MemoryStack and are released when this block ends,
			// after the blocking dialog has returned. flip sets the buffer's limit to the number
			// of patterns written.
			PointerBuffer filters = stack.mallocPointer(2);
			filters.put(stack.UTF8("*.png"));
			filters.put(stack.UTF8("*.gif"));
			filters.flip();
			pathString = TinyFileDialogs.tinyfd_openFileDialog(
					"Select a sprite sheet (.png, add a same-named .mcmeta to animate) or an animated .gif (max 2 MB)",
					"", filters, "PNG or GIF images", false);
		}
		if (pathString == null)
		{
			return Optional.empty();
		}
		Path path = Path.of(pathString);
		// The format is chosen by file extension only, lower-cased with Locale.ROOT so the test
		// doesn't depend on the user's locale.
		boolean isGif = path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".gif");
		try
		{
			// The size is checked before reading, so an oversized GIF is never loaded into memory.
			if (isGif && Files.size(path) > MAX_GIF_BYTES)
			{
				EditorToast.show("GIF is too large (max 2 MB)");
				return Optional.empty();
			}
			byte[] bytes = Files.readAllBytes(path);
			return isGif ? importGif(bytes) : importPng(path, bytes);
		}
		catch (IOException e)
		{
			Advanced_text_display.LOGGER.error("Failed to import sprite texture from {}", path, e);
			return Optional.empty();
		}
	}

	/**
	 * A decode failure throws out of here to importAnimatedTexture, which logs it and returns
	 * empty.
	 */
	private static Optional<ImportedSprite> importPng(Path path, byte[] bytes) throws IOException
	{
		int width;
		int height;
		// The image is decoded only to read its size for AnimationMetadata and is closed
		// immediately. The bytes hashed and uploaded are the original file, not a re-encoding.
		try (class_1011 image = class_1011.method_49277(bytes))
		{
			width = image.method_4307();
			height = image.method_4323();
		}
		String hash = SpriteStorage.hashOf(bytes);
		SpriteTextureCache.register(hash, bytes);
		ClientPlayNetworking.send(new UploadSpriteC2SPayload(hash, bytes));

		// Animation metadata is read only after the texture itself has been
		// registered and uploaded.
		AnimationMetadata.Parsed parsed = AnimationMetadata.parse(path, width, height);
		SpriteTextureCache.rememberFrames(hash, parsed.frameCount(), parsed.sequence());
		return Optional.of(new ImportedSprite(hash, parsed.frameCount(), parsed.sequence()));
	}

	private static Optional<ImportedSprite> importGif(byte[] gifBytes)
	{
		try
		{
			Optional<GifImporter.DecodedGif> decoded = GifImporter.decode(gifBytes);
			if (decoded.isEmpty())
			{
				EditorToast.show("Couldn't read that GIF (unsupported format or mismatched frame sizes)");
				return Optional.empty();
			}
			GifImporter.DecodedGif gif = decoded.get();
			// The hash covers the generated PNG sheet, not the GIF input, so the registered and
			// uploaded bytes match the hash.
			String hash = SpriteStorage.hashOf(gif.pngBytes());
			SpriteTextureCache.register(hash, gif.pngBytes());
			ClientPlayNetworking.send(new UploadSpriteC2SPayload(hash, gif.pngBytes()));
			// Frame data is remembered under the same hash the sheet was registered with.
			SpriteTextureCache.rememberFrames(hash, gif.frameCount(), gif.sequence());
			return Optional.of(new ImportedSprite(hash, gif.frameCount(), gif.sequence()));
		}
		catch (IOException e)
		{
			Advanced_text_display.LOGGER.error("Failed to decode GIF", e);
			EditorToast.show("Couldn't read that GIF");
			return Optional.empty();
		}
	}

	/**
	 * A text field whose label and short help line are stored for
	 * {@link #describeFields} to render above it, rather than left as a lone
	 * placeholder that vanishes once text is typed.
	 * @param label short title above the field
	 * @param hint one concise line under the label explaining what goes here
	 */
	static class_342 hintedField(class_327 font, int x, int y, String label, String hint, String initialValue,
			Consumer<String> onChange)
	{
		var field = new DescribedEditBox(font, x, y, FIELD_WIDTH, FIELD_HEIGHT, label, hint);
		field.method_1880(32767);
		field.method_1852(initialValue);
		// The hint also serves as the placeholder while the field is empty.
		field.method_47404(class_2561.method_43470(hint));
		// The listener is attached only after the initial text is filled in. Filling the field can
		// never call onChange with the value it already had.
		field.method_1863(onChange);
		return field;
	}

	/**
	 * Walks the widgets top to bottom and, for each labelled one (a
	 * {@link DescribedEditBox} or a multi-line text area), inserts a heading
	 * {@link PanelLabel} and, if it has a hint, a description label above it,
	 * shifting that widget and every widget below it down to make room.
	 * Unlabelled widgets are carried through, shifted by the space added above them.
	 *
	 * @return the labels plus the shifted widgets, in top-to-bottom order.
	 */
	static List<class_339> describeFields(List<class_339> widgets, class_327 font, int x)
	{
		List<class_339> inVisualOrder = new ArrayList<>(widgets);
		// List.sort is stable, so widgets built on the same row keep their insertion order, such
		// as a colour swatch and its hex box. Sorting a copy leaves the caller's list untouched.
		inVisualOrder.sort(Comparator.comparingInt(class_339::method_46427));
		List<class_339> described = new ArrayList<>(widgets.size());
		int shift = 0;
		for (class_339 widget : inVisualOrder)
		{
			// Each widget is first moved down by the space already inserted above it. Its heading
			// is then placed at this shifted position, not at the position it was built at.
			widget.method_46419(widget.method_46427() + shift);
			String label = widget instanceof DescribedEditBox field ? field.label()
					: widget instanceof class_7529 area ? area.method_25369().getString() : null;
			// A widget with no label text, such as a button or checkbox, gets no heading. It is
			// still moved down by the shift accumulated above it.
			if (label == null || label.isBlank())
			{
				described.add(widget);
				continue;
			}
			// Text areas always get an empty hint here, so they receive a heading but never a
			// description line.
			String hint = widget instanceof DescribedEditBox field ? field.hint() : "";
			PanelLabel heading = PanelLabel.heading(font, x, widget.method_46427(), FIELD_WIDTH, label);
			described.add(heading);
			int used = heading.method_25364();
			if (!hint.isBlank())
			{
				PanelLabel description = PanelLabel.description(font, x, widget.method_46427() + used, FIELD_WIDTH, hint);
				described.add(description);
				used += description.method_25364();
			}
			used += DESCRIPTION_GAP;
			// The labelled widget ends up below its own heading and description, so the labels
			// take the slot the widget was built at.
			widget.method_46419(widget.method_46427() + used);
			described.add(widget);
			// The running shift grows by each labelled widget's heading, its optional description
			// and the 2-pixel gap. If a heading is 10 high and a description 9, every later widget
			// moves down a further 21.
			shift += used;
		}
		return described;
	}

	/**
	 * Appends the two optional macro fields shared between the button and text
	 * element editors: a storage id and an optional sub-path to read macro args
	 * from. Each field reports its current text, with blank mapped to
	 * {@link Optional#empty}. The fields occupy two rows starting at {@code y}.
	 */
	private static void addMacroFields(List<class_339> widgets, class_327 font, int x, int y,
			Optional<String> initialStorage, Optional<String> initialPath,
			Consumer<Optional<String>> onStorage, Consumer<Optional<String>> onPath)
	{
		widgets.add(hintedField(font, x, y, "Macro storage (namespace:id)",
				"$(key) reads from this storage, like /function with storage", initialStorage.orElse(""),
				value -> onStorage.accept(value.isBlank() ? Optional.empty() : Optional.of(value.trim()))));
		// Callers must advance their row by two ROW_SPACINGs after this call.
		widgets.add(hintedField(font, x, y + ROW_SPACING, "Macro path (optional)",
				"Sub-path to the args compound, e.g. player.stats", initialPath.orElse(""),
				value -> onPath.accept(value.isBlank() ? Optional.empty() : Optional.of(value.trim()))));
	}

	/**
	 * A small square button that opens the colour picker, plus a hex
	 * {@link class_342} beside it filling the rest of the field width. A blank
	 * hex box clears the colour; an unparsable value is ignored.
	 */
	private static void addColorField(List<class_339> widgets, class_327 font, int x, int y,
			String label, Optional<ColorRGBA> initialValue, Consumer<Optional<ColorRGBA>> onChange,
			ColorPickerOpener onPickColor)
	{
		// With the defaults the hex box starts 18 pixels in and is 160 - 18 = 142 wide, ending at
		// the same right edge as the other fields. The label is its heading, so rows can be told apart.
		int hexX = x + SWATCH_SIZE + DESCRIPTION_GAP;
		var box = new DescribedEditBox(font, hexX, y, FIELD_WIDTH - (hexX - x), FIELD_HEIGHT, label, "");
		// Eight characters is the length of the placeholder example FFFFFFFF.
		box.method_1880(8);
		box.method_1852(initialValue.map(ColorRGBA::toHex).orElse(""));
		box.method_47404(class_2561.method_43470("e.g. FFFFFFFF"));
		// Attached after the initial hex is set, so building the row never calls onChange.
		box.method_1863(value -> {
			if (value.isBlank())
			{
				onChange.accept(Optional.empty());
			}
			else
			{
				ColorRGBA.parseHex(value).ifPresent(color -> onChange.accept(Optional.of(color)));
			}
		});
		widgets.add(box);
		// The swatch opens the picker with the colour the box holds now, and a picked colour is
		// written into the box, whose listener applies it. Added after the box, so describeFields
		// keeps it on the box's row below the heading.
		widgets.add(new BbsButton(x, y, SWATCH_SIZE, SWATCH_SIZE,
				class_2561.method_43470("\u2026"), () -> onPickColor.open(ColorRGBA.parseHex(box.method_1882()),
						color -> box.method_1852(color.map(ColorRGBA::toHex).orElse("")))
		));
	}
}
