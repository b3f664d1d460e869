package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.FieldBuilder;

/** Stand-in for Cloth Config's enum selector entry. */
public class EnumListEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> {
    public EnumListEntry(FieldBuilder<T, ?> spec) {
        super(spec);
    }
}
