/* Stand-in of Paper's dialog API (io.papermc.paper.dialog.Dialog), not the real one. */
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;

import java.util.function.Consumer;

import net.kyori.adventure.dialog.DialogLike;

import standin.dialog.DialogParts;

public interface Dialog extends DialogLike {

    /** Fills a fresh entry builder through {@code value} and makes the dialog from it. */
    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        DialogParts.EntryBuilder builder = new DialogParts.EntryBuilder();
        value.accept(() -> builder);
        return new DialogParts.DialogImpl(builder.base(), builder.type());
    }
}
