package me.shedaniel.clothconfig2.gui;

import java.util.Map;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Cloth Config's screen: a tab button per category and a widget per entry of the open one.
 * Closing it saves: every entry's save consumer, then the saving runnable; then the parent screen returns.
 */
public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final Map<String, ConfigCategory> categories;
    private final Runnable savingRunnable;
    private String selected;

    public ClothConfigScreen(Screen parent, Component title, Map<String, ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
        this.selected = categories.keySet().iterator().next();
    }

    @Override
    protected void init() {
        clearWidgets();
        int x = 10;
        for (String name : categories.keySet()) {
            addRenderableWidget(Button.builder(Component.literal(name), b -> {
                selected = name;
                init();
            }).bounds(x, 20, 100, 20).build());
            x += 104;
        }
        int y = 50;
        for (AbstractConfigListEntry<?> entry : categories.get(selected).getEntries()) {
            AbstractWidget widget = entry.createWidget(font, 20, y, width - 40);
            if (widget != null) addRenderableWidget(widget);
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.literal("Save & Quit"), b -> onClose())
            .bounds(width / 2 - 75, height - 26, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractBackground(graphics, mouseX, mouseY, delta);
        graphics.text(font, title.getString(), (width - font.width(title.getString())) / 2, 6, 0xFFFFFFFF, true);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Here any close saves every entry, Escape included. Cloth Config instead asks before quitting
     * with unsaved changes and saves through its save button.
     */
    @Override
    public void onClose() {
        for (ConfigCategory category : categories.values()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) entry.save();
        }
        savingRunnable.run();
        minecraft.setScreen(parent);
    }
}
