// Stand-in of Cumulus' org.geysermc.cumulus.response.SimpleFormResponse (not the real one).
package org.geysermc.cumulus.response;

public interface SimpleFormResponse extends FormResponse {

    /** The index of the clicked button, from 0. */
    int clickedButtonId();
}
