/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.body.DialogBody), not the real one. */
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import standin.dialog.DialogParts;

public interface DialogBody {

    static PlainMessageDialogBody plainMessage(Component contents, int width) {
        return new DialogParts.PlainMessage(contents);
    }
}
