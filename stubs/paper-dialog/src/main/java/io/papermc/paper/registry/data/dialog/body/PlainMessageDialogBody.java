/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody), not the real one. */
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public interface PlainMessageDialogBody extends DialogBody {

    Component contents();
}
