/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.DialogBase), not the real one. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;

import java.util.List;

import net.kyori.adventure.text.Component;

import standin.dialog.DialogParts;

public interface DialogBase {

    static Builder builder(Component title) {
        return new DialogParts.BaseBuilder(title);
    }

    /**
     * Unlike Paper's DialogBase, this stub has no canCloseWithEscape() or pause() accessor.
     */
    Component title();

    List<DialogBody> body();

    List<DialogInput> inputs();

    interface Builder {

        Builder canCloseWithEscape(boolean canCloseWithEscape);

        Builder pause(boolean pause);

        Builder body(List<? extends DialogBody> body);

        Builder inputs(List<? extends DialogInput> inputs);

        DialogBase build();
    }
}
