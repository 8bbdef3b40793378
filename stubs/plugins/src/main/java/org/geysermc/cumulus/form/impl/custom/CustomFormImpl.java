// Stand-in of Cumulus' org.geysermc.cumulus.form.impl.custom.CustomFormImpl (not the real one).
package org.geysermc.cumulus.form.impl.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.impl.FormImpl;
import org.geysermc.cumulus.response.CustomFormResponse;

public final class CustomFormImpl extends FormImpl<CustomFormResponse> implements CustomForm {

    /** One component: kind is input, dropdown, toggle or slider; options only for a dropdown. */
    public record Element(String kind, String text, Object defaultValue, List<String> options, float min, float max, float step) {
    }

    private final List<Element> elements;

    public CustomFormImpl(String title, List<Element> elements, Consumer<CustomFormResponse> validHandler) {
        super(title, validHandler);
        this.elements = List.copyOf(elements);
    }

    public List<Element> elements() {
        return elements;
    }

    public static final class Builder extends FormImpl.Builder<CustomForm.Builder, CustomForm, CustomFormResponse>
            implements CustomForm.Builder {

        private final List<Element> elements = new ArrayList<>();

        @Override
        public CustomForm.Builder dropdown(String text, List<String> options, int defaultOption) {
            elements.add(new Element("dropdown", text, defaultOption, List.copyOf(options), 0, 0, 0));
            return this;
        }

        @Override
        public CustomForm.Builder input(String text, String placeholder, String defaultText) {
            // The placeholder argument is dropped in this stub, while Cumulus keeps it on the
            // input component.
            elements.add(new Element("input", text, defaultText, List.of(), 0, 0, 0));
            return this;
        }

        @Override
        public CustomForm.Builder slider(String text, float min, float max, float step, float defaultValue) {
            elements.add(new Element("slider", text, defaultValue, List.of(), min, max, step));
            return this;
        }

        @Override
        public CustomForm.Builder toggle(String text, boolean defaultValue) {
            elements.add(new Element("toggle", text, defaultValue, List.of(), 0, 0, 0));
            return this;
        }

        @Override
        public CustomForm build() {
            return new CustomFormImpl(title, elements, validHandler);
        }
    }
}
