package me.shedaniel.clothconfig2.gui.entries;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.FieldBuilder;

/** Stand-in for Cloth Config's colour entry. */
public class ColorEntry extends AbstractConfigListEntry<Integer> {
    public ColorEntry(FieldBuilder<Integer, ?> spec) {
        super(spec);
    }
}
