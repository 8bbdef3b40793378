/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.input.DialogInput), not the real one. */
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;

import net.kyori.adventure.text.Component;

import standin.dialog.DialogParts;

/**
 * Every factory drops its label here; Paper shows that label with the input.
 */
public interface DialogInput {

    static TextDialogInput.Builder text(String key, Component label) {
        return new DialogParts.TextBuilder(key);
    }

    static BooleanDialogInput.Builder bool(String key, Component label) {
        return new DialogParts.BoolBuilder(key);
    }

    static SingleOptionDialogInput.Builder singleOption(String key, Component label, List<SingleOptionDialogInput.OptionEntry> entries) {
        return new DialogParts.OptionBuilder(key, entries);
    }

    static NumberRangeDialogInput.Builder numberRange(String key, Component label, float start, float end) {
        return new DialogParts.RangeBuilder(key, start, end);
    }

    String key();
}
