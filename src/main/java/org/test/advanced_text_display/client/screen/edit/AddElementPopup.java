package org.test.advanced_text_display.client.screen.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;

import org.test.advanced_text_display.client.screen.BbsButton;
import org.test.advanced_text_display.client.screen.BbsTheme;
import org.test.advanced_text_display.client.screen.EditTarget;
import org.test.advanced_text_display.data.AnchorPoint;
import org.test.advanced_text_display.data.RelativeRect;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;

/**
 * Popup listing the kinds of element that can be added. Each row creates a fresh element through its
 * factory and hands it to the caller.
 *
 * <p>Button, Textfield and Slider are offered only while editing {@code GUI}; {@link #isAllowedFor}
 * applies the same rule to an existing element.
 */
@Environment(EnvType.CLIENT)
public final class AddElementPopup {

    /**
     * A null requiredFor means the entry is offered for every edit target.
     */
    @Environment(EnvType.CLIENT)
    private record Entry(String label, EditTarget requiredFor, Supplier<GuiElement> factory) {}

    /**
     * List order is the row order in the popup. Each factory runs only when its row is clicked, so
     * every element gets a fresh random id.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry("Button",       EditTarget.GUI, () -> ButtonElement.blank(UUID.randomUUID().toString(), RelativeRect.defaultAt(AnchorPoint.CENTER))),
            new Entry("Text",         null,           () -> TextElement.blank(UUID.randomUUID().toString(), RelativeRect.defaultAt(AnchorPoint.CENTER))),
            new Entry("Sprite",       null,           () -> SpriteElement.blank(UUID.randomUUID().toString(), squareDefault(AnchorPoint.CENTER))),
            new Entry("Textfield",    EditTarget.GUI, () -> TextfieldElement.blank(UUID.randomUUID().toString(), RelativeRect.defaultAt(AnchorPoint.CENTER))),
            new Entry("Progress bar", null,           () -> ProgressBarElement.blank(UUID.randomUUID().toString(), RelativeRect.defaultAt(AnchorPoint.CENTER))),
            new Entry("Slider",       EditTarget.GUI, () -> SliderElement.blank(UUID.randomUUID().toString(), RelativeRect.defaultAt(AnchorPoint.CENTER))),
            new Entry("Model",        null,           () -> ModelElement.blank(UUID.randomUUID().toString(), squareDefault(AnchorPoint.CENTER)))
    );

    private static final int ROW_WIDTH  = 130;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP    = 3;

    private AddElementPopup() {}

    /** A default rect that is square on screen: width fixed, height derived from the screen aspect. */
    private static RelativeRect squareDefault(AnchorPoint anchor) {
        int guiWidth = class_310.method_1551().method_22683().method_4486();
        int guiHeight = class_310.method_1551().method_22683().method_4502();
        float w = 0.15f;
        // The numerator is a float, so this is float division. For example, guiWidth 480 and
        // guiHeight 270 give h = 0.15 * 480 / 270 ≈ 0.267.
        float h = w * guiWidth / guiHeight; // make the on-screen rect square
        return RelativeRect.defaultAt(anchor).withSize(w, h);
    }

    /** Widgets for the popup body, evenly spaced starting at ({@code x}, {@code y}). */
    public static List<class_339> buildWidgets(
            int x, int y, EditTarget editTarget, Consumer<GuiElement> onCreate) {
        List<Entry> available = availableEntries(editTarget);
        List<class_339> widgets = new ArrayList<>();
        int rowY = y;
        for (Entry entry : available) {
            // The factory is called inside the click handler, so repeated presses create separate
            // elements rather than one shared instance.
            widgets.add(new BbsButton(x, rowY, ROW_WIDTH, ROW_HEIGHT, class_2561.method_43470(entry.label()),
                    () -> onCreate.accept(entry.factory().get()))
                    .fill(BbsTheme.NEUTRAL));
            rowY += ROW_HEIGHT + ROW_GAP;
        }
        return widgets;
    }

    public static int heightFor(EditTarget editTarget) {
        int rows = availableEntries(editTarget).size();
        // This is n rows plus n - 1 gaps. GUI shows 7 rows, so 7 * 23 - 3 = 158. Other targets
        // show 4 rows, giving 89. Four entries have no requirement, so rows is never zero.
        return rows * (ROW_HEIGHT + ROW_GAP) - ROW_GAP;
    }

    private static List<Entry> availableEntries(EditTarget editTarget) {
        return ENTRIES.stream()
                .filter(e -> e.requiredFor() == null || e.requiredFor() == editTarget)
                .toList();
    }

    /** Returns whether {@code element} is allowed while editing {@code editTarget}. */
    public static boolean isAllowedFor(GuiElement element, EditTarget editTarget) {
        // Keep these cases in step with each entry's requiredFor in ENTRIES, or an element could
        // be addable but then judged not allowed.
        return switch (element) {
            case ButtonElement ignored -> editTarget == EditTarget.GUI;
            case TextfieldElement ignored -> editTarget == EditTarget.GUI;
            case TextElement ignored -> true;
            case SpriteElement ignored -> true;
            case ProgressBarElement ignored -> true;
            case SliderElement ignored -> editTarget == EditTarget.GUI;
            case ModelElement ignored -> true;
        };
    }
}
