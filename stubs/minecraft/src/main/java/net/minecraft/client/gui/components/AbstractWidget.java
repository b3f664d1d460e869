package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget: bounds, visibility and label; a click stands in for the mouse press. */
public abstract class AbstractWidget {
    private int x;
    private int y;
    private final int width;
    private final int height;
    public boolean visible = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getHeight() { return height; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** A left click on the widget. */
    public abstract void onClick();

    /** The text the widget shows. */
    public String shownText() {
        return message.getString();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        graphics.text(font, shownText(), x + 4, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
