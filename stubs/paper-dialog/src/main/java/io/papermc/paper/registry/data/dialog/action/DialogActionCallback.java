/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.action.DialogActionCallback), not the real one. */
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;

import net.kyori.adventure.audience.Audience;

@FunctionalInterface
public interface DialogActionCallback {

    void accept(DialogResponseView response, Audience audience);
}
