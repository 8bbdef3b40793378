// Stand-in of Cumulus' org.geysermc.cumulus.form.impl.simple.SimpleFormImpl (not the real one).
package org.geysermc.cumulus.form.impl.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.form.impl.FormImpl;
import org.geysermc.cumulus.response.SimpleFormResponse;

public final class SimpleFormImpl extends FormImpl<SimpleFormResponse> implements SimpleForm {

    private final String content;
    private final List<String> buttons;

    public SimpleFormImpl(String title, String content, List<String> buttons, Consumer<SimpleFormResponse> validHandler) {
        super(title, validHandler);
        this.content = content;
        this.buttons = List.copyOf(buttons);
    }

    public String content() {
        return content;
    }

    /** Button texts; the button id is the index. */
    public List<String> buttonTexts() {
        return buttons;
    }

    public static final class Builder extends FormImpl.Builder<SimpleForm.Builder, SimpleForm, SimpleFormResponse>
            implements SimpleForm.Builder {

        private String content = "";
        private final List<String> buttons = new ArrayList<>();

        @Override
        public SimpleForm.Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * Cumulus also offers buttons with an image; in this stub a button is its text only.
         */
        @Override
        public SimpleForm.Builder button(String text) {
            buttons.add(text);
            return this;
        }

        @Override
        public SimpleForm build() {
            return new SimpleFormImpl(title, content, buttons, validHandler);
        }
    }
}
