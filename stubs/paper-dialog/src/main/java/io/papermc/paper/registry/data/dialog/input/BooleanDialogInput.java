/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.input.BooleanDialogInput), not the real one. */
package io.papermc.paper.registry.data.dialog.input;

public interface BooleanDialogInput extends DialogInput {

    boolean initial();

    interface Builder {

        Builder initial(boolean initial);

        Builder onTrue(String onTrue);

        Builder onFalse(String onFalse);

        BooleanDialogInput build();
    }
}
