// Stand-in of Cumulus' org.geysermc.cumulus.form.impl.FormImpl (not the real one): a built form
// keeps its valid result handler, which the stand-in Floodgate calls with the player's response.
package org.geysermc.cumulus.form.impl;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.FormResponse;

public abstract class FormImpl<R extends FormResponse> implements Form {

    private final String title;
    private final Consumer<R> validHandler;

    protected FormImpl(String title, Consumer<R> validHandler) {
        this.title = title;
        this.validHandler = validHandler;
    }

    @Override
    public String title() {
        return title;
    }

    public void callValidResultHandler(R response) {
        if (validHandler != null) validHandler.accept(response);
    }

    /**
     * Cumulus builders also take closed and invalid result handlers; this stub keeps only the
     * title and the valid result handler.
     */
    public abstract static class Builder<B extends FormBuilder<B, F, R>, F extends Form, R extends FormResponse>
            implements FormBuilder<B, F, R> {

        protected String title = "";
        protected Consumer<R> validHandler;

        @Override
        public B title(String title) {
            this.title = title;
            return self();
        }

        @Override
        public B validResultHandler(Consumer<R> resultHandler) {
            this.validHandler = resultHandler;
            return self();
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }
    }
}
