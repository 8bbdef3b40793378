/* Stand-in of Paper's dialog API (io.papermc.paper.dialog.DialogResponseView), not the real one. */
package io.papermc.paper.dialog;

import org.jetbrains.annotations.Nullable;

public interface DialogResponseView {

    @Nullable String getText(String key);

    @Nullable Boolean getBoolean(String key);

    @Nullable Float getFloat(String key);
}
