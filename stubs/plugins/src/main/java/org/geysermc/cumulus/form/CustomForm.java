// Stand-in of Cumulus' org.geysermc.cumulus.form.CustomForm (not the real one).
package org.geysermc.cumulus.form;

import java.util.List;

import org.geysermc.cumulus.form.impl.custom.CustomFormImpl;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

/** A title and a list of input components. */
public interface CustomForm extends Form {

    static Builder builder() {
        return new CustomFormImpl.Builder();
    }

    interface Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {

        Builder dropdown(String text, List<String> options, int defaultOption);

        Builder input(String text, String placeholder, String defaultText);

        Builder slider(String text, float min, float max, float step, float defaultValue);

        Builder toggle(String text, boolean defaultValue);
    }
}
