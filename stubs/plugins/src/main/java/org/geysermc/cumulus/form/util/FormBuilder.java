// Stand-in of Cumulus' org.geysermc.cumulus.form.util.FormBuilder (not the real one).
package org.geysermc.cumulus.form.util;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.response.FormResponse;

public interface FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R extends FormResponse> {

    B title(String title);

    /** Called with the response when the player submits the form. */
    B validResultHandler(Consumer<R> resultHandler);

    F build();
}
