package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's cycle button: each press steps to the next value. */
public class CycleButton<T> extends AbstractWidget {
    private final Function<T, Component> stringifier;
    private final List<T> values;
    private final boolean displayOnlyValue;
    private final Component name;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> b) {
        super(x, y, width, height, name);
        this.stringifier = b.stringifier;
        this.values = b.values;
        this.displayOnlyValue = b.displayOnlyValue;
        this.name = name;
        this.value = b.initialValue;
        updateMessage();
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initialValue) {
        return new Builder<>(stringifier, initialValue);
    }

    public T getValue() {
        return value;
    }

    @Override
    public void onClick() {
        // Always steps forward and calls no value-change callback, unlike Minecraft, which steps
        // back while Shift is held and notifies its callback.
        value = values.get((values.indexOf(value) + 1) % values.size());
        updateMessage();
    }

    private void updateMessage() {
        String shown = stringifier.apply(value).getString();
        setMessage(Component.literal(displayOnlyValue ? shown : name.getString() + ": " + shown));
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initialValue;
        private List<T> values = List.of();
        private boolean displayOnlyValue;

        private Builder(Function<T, Component> stringifier, T initialValue) {
            this.stringifier = stringifier;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> displayOnlyValue() {
            this.displayOnlyValue = true;
            return this;
        }

        /**
         * Creating with no values is allowed here, unlike Minecraft, which throws.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component name) {
            return new CycleButton<>(x, y, width, height, name, this);
        }
    }
}
