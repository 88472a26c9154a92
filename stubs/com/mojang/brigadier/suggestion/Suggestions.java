// Stand-in for Brigadier's Suggestions: the completions offered for one position of the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

/**
 * This stub holds texts only; Brigadier's Suggestions also records the StringRange being replaced,
 * and its entries carry ranges and tooltips.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several sets, without duplicate texts, sorted ignoring case. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        // The input argument is ignored here, while Brigadier uses it to widen each suggestion to
        // one common range before it removes duplicates.
        TreeMap<String, Suggestion> byText = new TreeMap<>(
                Comparator.comparing((String s) -> s.toLowerCase(Locale.ROOT)).thenComparing(s -> s));
        for (Suggestions suggestions : all) {
            for (Suggestion suggestion : suggestions.list) {
                byText.putIfAbsent(suggestion.getText(), suggestion);
            }
        }
        return byText.isEmpty() ? EMPTY : new Suggestions(new ArrayList<>(byText.values()));
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
