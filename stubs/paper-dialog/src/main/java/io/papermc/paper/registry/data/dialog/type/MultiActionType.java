/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.type.MultiActionType), not the real one. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface MultiActionType extends DialogType {

    List<ActionButton> actions();

    @Nullable ActionButton exitAction();

    interface Builder {

        Builder columns(int columns);

        Builder exitAction(@Nullable ActionButton exitAction);

        MultiActionType build();
    }
}
