/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.action.DialogAction), not the real one. */
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

import standin.dialog.DialogParts;

public interface DialogAction {

    /** An action that runs {@code callback} on the server when clicked, as often as {@code options} allow. */
    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogParts.CallbackAction(callback, options);
    }

    interface CustomClickAction extends DialogAction {
    }
}
