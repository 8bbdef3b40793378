/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.type.DialogType), not the real one. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;

import java.util.List;

import standin.dialog.DialogParts;

public interface DialogType {

    static ConfirmationType confirmation(ActionButton yesButton, ActionButton noButton) {
        return new DialogParts.Confirmation(yesButton, noButton);
    }

    static MultiActionType.Builder multiAction(List<ActionButton> actions) {
        return new DialogParts.MultiActionBuilder(actions);
    }
}
