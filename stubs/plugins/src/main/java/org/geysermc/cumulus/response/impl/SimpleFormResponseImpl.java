// Stand-in of Cumulus' org.geysermc.cumulus.response.impl.SimpleFormResponseImpl (not the real one).
package org.geysermc.cumulus.response.impl;

import org.geysermc.cumulus.response.SimpleFormResponse;

public final class SimpleFormResponseImpl implements SimpleFormResponse {

    private final int clickedButtonId;

    public SimpleFormResponseImpl(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    /**
     * Cumulus also returns the clicked button itself; this stub keeps its index only.
     */
    @Override
    public int clickedButtonId() {
        return clickedButtonId;
    }
}
