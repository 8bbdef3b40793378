// Stand-in of Cumulus' org.geysermc.cumulus.response.CustomFormResponse (not the real one).
package org.geysermc.cumulus.response;

/** The submitted values, by component index from 0. */
public interface CustomFormResponse extends FormResponse {

    int asDropdown(int index);

    String asInput(int index);

    float asSlider(int index);

    boolean asToggle(int index);
}
