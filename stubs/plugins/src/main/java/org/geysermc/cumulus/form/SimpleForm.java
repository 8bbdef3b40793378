// Stand-in of Cumulus' org.geysermc.cumulus.form.SimpleForm (not the real one).
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.impl.simple.SimpleFormImpl;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.SimpleFormResponse;

/** A title, a text and a list of buttons. */
public interface SimpleForm extends Form {

    static Builder builder() {
        return new SimpleFormImpl.Builder();
    }

    interface Builder extends FormBuilder<Builder, SimpleForm, SimpleFormResponse> {

        Builder content(String content);

        Builder button(String text);
    }
}
