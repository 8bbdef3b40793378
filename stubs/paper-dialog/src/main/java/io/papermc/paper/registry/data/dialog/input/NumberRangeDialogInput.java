/* Stand-in of Paper's dialog API (io.papermc.paper.registry.data.dialog.input.NumberRangeDialogInput), not the real one. */
package io.papermc.paper.registry.data.dialog.input;

import org.jetbrains.annotations.Nullable;

public interface NumberRangeDialogInput extends DialogInput {

    float start();

    float end();

    @Nullable Float initial();

    @Nullable Float step();

    /**
     * Paper's builder also offers labelFormat; this stub declares none.
     */
    interface Builder {

        Builder width(int width);

        Builder initial(@Nullable Float initial);

        Builder step(@Nullable Float step);

        NumberRangeDialogInput build();
    }
}
