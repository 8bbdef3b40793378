/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.type.ConfirmationType), not the real one. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

public interface ConfirmationType extends DialogType {

    ActionButton yesButton();

    ActionButton noButton();
}
