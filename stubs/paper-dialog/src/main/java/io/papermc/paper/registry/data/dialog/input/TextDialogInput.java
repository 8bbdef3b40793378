/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.input.TextDialogInput), not the real one. */
package io.papermc.paper.registry.data.dialog.input;

public interface TextDialogInput extends DialogInput {

    String initial();

    interface Builder {

        Builder width(int width);

        Builder initial(String initial);

        Builder maxLength(int maxLength);

        TextDialogInput build();
    }
}
