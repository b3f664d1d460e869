package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's entry: holds its value, changed through its widget; a typed value that
 * does not parse or falls outside the bounds is not taken. save() hands the value to the save consumer.
 */
public class AbstractConfigListEntry<T> {
    private final FieldBuilder<T, ?> spec;
    private T value;

    public AbstractConfigListEntry(FieldBuilder<T, ?> spec) {
        this.spec = spec;
        this.value = spec.value;
    }

    public T getValue() {
        return value;
    }

    public void save() {
        Consumer<T> consumer = spec.saveConsumer;
        if (consumer != null) consumer.accept(value);
    }

    /** The widget that shows and changes this entry; null for a description. */
    public AbstractWidget createWidget(Font font, int x, int y, int width) {
        String name = spec.fieldName.getString();
        if (spec.cycle != null) {
            return Button.builder(Component.literal(name + ": " + spec.printer.apply(value)), b -> {
                value = spec.cycle.get((spec.cycle.indexOf(value) + 1) % spec.cycle.size());
                b.setMessage(Component.literal(name + ": " + spec.printer.apply(value)));
            }).bounds(x, y, width, 20).build();
        }
        if (spec.parser == null) return null;
        EditBox box = new EditBox(font, x, y, width, 20, spec.fieldName);
        box.setMaxLength(512);
        box.setValue(spec.printer.apply(value));
        box.setResponder(text -> {
            try {
                T parsed = spec.parser.apply(text);
                if (inBounds(parsed)) value = parsed;
            } catch (RuntimeException ignored) {
                // Not a value of this entry: keep the last one.
            }
        });
        return box;
    }

    @SuppressWarnings("unchecked")
    private boolean inBounds(T v) {
        return (spec.min == null || ((Comparable<T>) v).compareTo(spec.min) >= 0)
            && (spec.max == null || ((Comparable<T>) v).compareTo(spec.max) <= 0);
    }
}
