// Stand-in of Cumulus' org.geysermc.cumulus.response.impl.CustomFormResponseImpl (not the real one).
package org.geysermc.cumulus.response.impl;

import java.util.List;

import org.geysermc.cumulus.response.CustomFormResponse;

public final class CustomFormResponseImpl implements CustomFormResponse {

    // String for an input, Integer for a dropdown, Boolean for a toggle, Float for a slider.
    private final List<Object> values;

    public CustomFormResponseImpl(List<Object> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public int asDropdown(int index) {
        return value(index, Integer.class);
    }

    @Override
    public String asInput(int index) {
        return value(index, String.class);
    }

    @Override
    public float asSlider(int index) {
        return value(index, Float.class);
    }

    @Override
    public boolean asToggle(int index) {
        return value(index, Boolean.class);
    }

    private <T> T value(int index, Class<T> type) {
        if (index < 0 || index >= values.size()) throw new IllegalArgumentException("No component at index " + index);
        Object value = values.get(index);
        if (!type.isInstance(value)) throw new IllegalStateException("Component " + index + " is not a " + type.getSimpleName());
        return type.cast(value);
    }
}
