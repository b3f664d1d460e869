package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.ColorEntry;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;

import net.minecraft.network.chat.Component;

/** Stand-in for Cloth Config's entry builder: the kinds of entry the mod asks for. */
public class ConfigEntryBuilder {
    /**
     * A description here becomes a plain entry with no parser and no cycle, so it gets no widget
     * and its text is never shown. Cloth Config's text description draws its text in the list.
     */
    public FieldBuilder<Void, AbstractConfigListEntry<Void>> startTextDescription(Component text) {
        return new FieldBuilder<>(text, null, null, null, null, AbstractConfigListEntry::new);
    }

    public FieldBuilder<Boolean, AbstractConfigListEntry<Boolean>> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, value, List.of(false, true), null, v -> v ? "Yes" : "No", AbstractConfigListEntry::new);
    }

    public FieldBuilder<Integer, AbstractConfigListEntry<Integer>> startIntField(Component name, int value) {
        return field(name, value, Integer::valueOf);
    }

    public FieldBuilder<Float, AbstractConfigListEntry<Float>> startFloatField(Component name, float value) {
        return field(name, value, Float::valueOf);
    }

    public FieldBuilder<String, AbstractConfigListEntry<String>> startStrField(Component name, String value) {
        return field(name, value, s -> s);
    }

    public <T extends Enum<?>> FieldBuilder<T, EnumListEntry<T>> startEnumSelector(Component name, Class<T> type, T value) {
        return new FieldBuilder<>(name, value, List.of(type.getEnumConstants()), null, Enum::name, EnumListEntry::new);
    }

    /** A colour typed as #RRGGBB, or #AARRGGBB in alpha mode. */
    public FieldBuilder<Integer, ColorEntry> startColorField(Component name, int value) {
        FieldBuilder<Integer, ColorEntry> b = new FieldBuilder<>(name, value, null, null, null, ColorEntry::new);
        b.parser = s -> {
            String hex = s.trim().startsWith("#") ? s.trim().substring(1) : s.trim();
            if (hex.length() != (b.alphaMode ? 8 : 6)) throw new NumberFormatException(s);
            return (int) Long.parseLong(hex, 16);
        };
        b.printer = v -> b.alphaMode ? String.format("#%08X", v) : String.format("#%06X", v & 0xFFFFFF);
        return b;
    }

    private static <T> FieldBuilder<T, AbstractConfigListEntry<T>> field(Component name, T value, Function<String, T> parser) {
        return new FieldBuilder<>(name, value, null, s -> parser.apply(s.trim()), String::valueOf, AbstractConfigListEntry::new);
    }
}
