/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.ActionButton), not the real one. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.Nullable;

import standin.dialog.DialogParts;

public interface ActionButton {

    static Builder builder(Component label) {
        return new DialogParts.ButtonBuilder(label);
    }

    /**
     * Unlike Paper's ActionButton, this stub declares no tooltip() or width() accessor.
     */
    Component label();

    @Nullable DialogAction action();

    interface Builder {

        Builder tooltip(@Nullable Component tooltip);

        Builder width(int width);

        Builder action(@Nullable DialogAction action);

        ActionButton build();
    }
}
