// Stand-in of Floodgate's org.geysermc.floodgate.api.FloodgateApi (not the real one).
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.cumulus.form.Form;

public interface FloodgateApi {

    /** The running Floodgate's API, or null when Floodgate is absent. */
    static FloodgateApi getInstance() {
        return InstanceHolder.getApi();
    }

    /** Shows the form to that Bedrock player; false when the player is not one. */
    boolean sendForm(UUID uuid, Form form);

    boolean isFloodgatePlayer(UUID uuid);
}
