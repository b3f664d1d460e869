package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's entry builders: a value with its save consumer, either stepped through
 * a list of values by a click (toggles, enums) or typed as text (fields), within optional bounds.
 */
public class FieldBuilder<T, E extends AbstractConfigListEntry<T>> {
    final Component fieldName;
    final T value;
    final List<T> cycle;
    Function<String, T> parser;
    Function<T, String> printer;
    Consumer<T> saveConsumer;
    T min;
    T max;
    boolean alphaMode;
    private final Function<FieldBuilder<T, E>, E> factory;

    FieldBuilder(Component fieldName, T value, List<T> cycle, Function<String, T> parser, Function<T, String> printer,
            Function<FieldBuilder<T, E>, E> factory) {
        this.fieldName = fieldName;
        this.value = value;
        this.cycle = cycle;
        this.parser = parser;
        this.printer = printer;
        this.factory = factory;
    }

    public FieldBuilder<T, E> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * An out-of-range typed value is dropped silently by the entry in this stub, while Cloth
     * Config keeps the text, shows the field's error and blocks saving.
     */
    public FieldBuilder<T, E> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T, E> setMax(T max) {
        this.max = max;
        return this;
    }

    public FieldBuilder<T, E> setAlphaMode(boolean alphaMode) {
        this.alphaMode = alphaMode;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public FieldBuilder<T, E> setEnumNameProvider(Function<Enum, Component> provider) {
        this.printer = v -> provider.apply((Enum) v).getString();
        return this;
    }

    public E build() {
        return factory.apply(this);
    }
}
