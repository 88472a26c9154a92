/*
 * Produces copies of GUI and UI definitions whose display strings have been resolved on the server
 * against one command source. Each public resolveFor picks a source and an optional entity, then
 * rebuilds the element list and the animation list with them. A type switch picks the field to
 * resolve for each element, and text and button strings first pass through MacroResolver.expand.
 * Each chosen string is split into units by RawText, each unit is resolved by
 * class_2564.method_10881, and the results are joined with newlines and serialized back to JSON.
 */
package org.test.advanced_text_display.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.test.advanced_text_display.Advanced_text_display;
import org.test.advanced_text_display.data.GuiDefinition;
import org.test.advanced_text_display.data.RawText;
import org.test.advanced_text_display.data.UiDefinition;
import org.test.advanced_text_display.data.animation.AnimationDefinition;
import org.test.advanced_text_display.data.animation.AnimationTrigger;
import org.test.advanced_text_display.data.element.ButtonElement;
import org.test.advanced_text_display.data.element.GuiElement;
import org.test.advanced_text_display.data.element.ModelElement;
import org.test.advanced_text_display.data.element.ProgressBarElement;
import org.test.advanced_text_display.data.element.SliderElement;
import org.test.advanced_text_display.data.element.SpriteElement;
import org.test.advanced_text_display.data.element.TextElement;
import org.test.advanced_text_display.data.element.TextfieldElement;

/**
 * Resolves the displayed text fields of GUI and UI definitions server-side:
 * {@link MacroResolver} expands macros, then each raw JSON text unit is resolved
 * against a command source and an optional viewing entity.
 */
public final class TextResolver {
    /**
     * Holds only static methods, so no instances are made.
     */
    private TextResolver() {
    }

    public static GuiDefinition resolveFor(GuiDefinition definition, class_3222 player) {
        // The player's source is taken at level 4 via method_9206, and the player is also passed
        // down as the entity for every unit.
        class_2168 source = player.method_64396().method_9206(4);
        return definition
                .withElements(resolveElements(definition.elements(), source, player))
                .withAnimations(resolveAnimations(definition.animations(), source, player));
    }

    public static UiDefinition resolveFor(UiDefinition definition, MinecraftServer server) {
        // Uses the server's own command source and passes a null entity down to every unit.
        class_2168 source = server.method_3739();
        return definition
                .withElements(resolveElements(definition.elements(), source, null))
                .withAnimations(resolveAnimations(definition.animations(), source, null));
    }

    public static UiDefinition resolveFor(UiDefinition definition, class_3222 player) {
        // Same source and entity setup as the GUI overload above.
        class_2168 source = player.method_64396().method_9206(4);
        return definition
                .withElements(resolveElements(definition.elements(), source, player))
                .withAnimations(resolveAnimations(definition.animations(), source, player));
    }

    /** Only non-blank {@code valueText} of {@code ON_VALUE} animations is resolved; other animations pass through. */
    private static List<AnimationDefinition> resolveAnimations(List<AnimationDefinition> animations,
            class_2168 source, class_1297 entity) {
        List<AnimationDefinition> resolved = new ArrayList<>(animations.size());
        for (AnimationDefinition animation : animations) {
            // Example: an ON_VALUE animation whose valueText is "  " is kept as is, while one with
            // non-blank valueText is replaced by a copy holding the resolved JSON.
            resolved.add(animation.trigger() == AnimationTrigger.ON_VALUE && !animation.valueText().isBlank()
                    ? animation.withValueText(resolveRawText(animation.valueText(), source, entity))
                    : animation);
        }
        return resolved;
    }

    /**
     * Keeps order and count: element i of the result is the resolved form of element i of the
     * input.
     */
    private static List<GuiElement> resolveElements(List<GuiElement> elements, class_2168 source, class_1297 entity) {
        List<GuiElement> resolved = new ArrayList<>(elements.size());
        for (GuiElement element : elements) {
            resolved.add(resolveElement(element, source, entity));
        }
        return resolved;
    }

    private static GuiElement resolveElement(GuiElement element, class_2168 source, class_1297 entity) {
        // The switch has no default branch, so it compiles only while these cases cover every
        // permitted GuiElement subtype; a new subtype needs a case here.
        return switch (element) {
            // Model elements, like text fields below, have no text resolved here and pass through
            // unchanged.
            case ModelElement model -> model;
            case TextElement text -> {
                // Macros are expanded first, so whatever they insert is itself parsed and resolved
                // as raw text in the next step.
                String macroExpanded = MacroResolver.expand(text.rawText(), text.macroStorage(), text.macroPath(), source.method_9211());
                yield text.withRawText(resolveRawText(macroExpanded, source, entity));
            }
            case ButtonElement button -> {
                String macroExpanded = MacroResolver.expand(button.displayName(), button.macroStorage(), button.macroPath(), source.method_9211());
                yield button.withDisplayName(resolveRawText(macroExpanded, source, entity));
            }
            case TextfieldElement textfield -> textfield;
            // The tooltip is resolved only when present and non-blank: an empty Optional gives
            // orElse(true) and a blank string maps to true, and both keep the sprite.
            case SpriteElement sprite -> sprite.tooltip().map(String::isBlank).orElse(true)
                    ? sprite
                    : sprite.withTooltip(Optional.of(resolveRawText(sprite.tooltip().get(), source, entity)));

            // Blank value text, here and for sliders below, leaves the element unchanged.
            case ProgressBarElement progressBar -> progressBar.valueText().isBlank()
                    ? progressBar
                    : progressBar.withValueText(resolveRawText(progressBar.valueText(), source, entity));

            case SliderElement slider -> slider.valueText().isBlank()
                    ? slider
                    : slider.withValueText(resolveRawText(slider.valueText(), source, entity));
        };
    }

    /** Resolves each text unit separately and joins the results with newlines. */
    private static String resolveRawText(String rawJsonText, class_2168 source, class_1297 entity) {
        List<String> units = RawText.splitIntoUnits(rawJsonText);
        class_5250 combined = class_2561.method_43473();
        // Example: units [A, B, C] give A, newline, B, newline, C, and a single unit adds no
        // newline.
        for (int i = 0; i < units.size(); i++) {
            if (i > 0) {
                combined.method_27693("\n");
            }
            combined.method_10852(resolveUnit(units.get(i), source, entity));
        }
        // The joined component is turned back into a JSON string, the form the element fields
        // hold.
        return RawText.toJson(combined);
    }

    /** Unparseable text is shown literally; if resolution fails, the parsed but unresolved text is used. */
    private static class_2561 resolveUnit(String rawJsonText, class_2168 source, class_1297 entity) {
        Optional<class_2561> maybeUnit = RawText.parse(rawJsonText);
        if (maybeUnit.isEmpty()) {
            return class_2561.method_43470(rawJsonText);
        }
        try {
            return class_2564.method_10881(source, maybeUnit.get(), entity, 0);
        } catch (CommandSyntaxException e) {
            // A failure is logged with its raw unit and does not stop the other units from
            // resolving.
            Advanced_text_display.LOGGER.warn("Failed to resolve text '{}': {}", rawJsonText, e.getMessage());
            return maybeUnit.get();
        }
    }
}
