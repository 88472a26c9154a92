package org.test.advanced_text_display.client.screen.edit;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.test.advanced_text_display.data.element.GuiElement;

/**
 * Process-local element clipboard (copy/paste/duplicate) - a single static holding one or more copied elements, shared
 * across editor sessions for the lifetime of the game client.
 */
@Environment(EnvType.CLIENT)
public final class ElementClipboard {
    /**
     * This is never null and starts empty. Each copy replaces the contents and never appends.
     */
    private static List<GuiElement> copied = List.of();

    private ElementClipboard() {
    }

    /**
     * Replaces the clipboard contents with a single element.
     *
     * @param element the element to copy
     */
    public static void copy(final GuiElement element) {
        // List.of rejects a null element with a NullPointerException.
        copied = List.of(element);
    }

    /**
     * Replaces the clipboard contents with a group of elements.
     *
     * @param elements the elements to copy, in their current order
     */
    public static void copy(final List<GuiElement> elements) {
        // This takes a snapshot, so later edits to the caller's list do not reach the clipboard. A
        // null entry throws.
        copied = List.copyOf(elements);
    }

    /**
     * @return the first element currently on the clipboard, or empty if nothing has been copied
     */
    public static Optional<GuiElement> get() {
        return copied.isEmpty() ? Optional.empty() : Optional.of(copied.get(0));
    }

    /**
     * @return every element currently on the clipboard, in the order they were copied - empty if nothing has been copied
     */
    public static List<GuiElement> getAll() {
        // The list comes from List.of or List.copyOf, so it is unmodifiable and callers cannot
        // alter the clipboard through it.
        return copied;
    }
}
