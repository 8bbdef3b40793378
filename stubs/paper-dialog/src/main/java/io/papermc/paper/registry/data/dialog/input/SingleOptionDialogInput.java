/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput), not the real one. */
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.Nullable;

import standin.dialog.DialogParts;

public interface SingleOptionDialogInput extends DialogInput {

    List<OptionEntry> entries();

    interface Builder {

        Builder width(int width);

        SingleOptionDialogInput build();
    }

    interface OptionEntry {

        /**
         * display is dropped here; in Paper it is the option's shown text.
         */
        static OptionEntry create(String id, @Nullable Component display, boolean initial) {
            return new DialogParts.Option(id, initial);
        }

        String id();

        boolean initial();
    }
}
