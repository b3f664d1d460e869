package net.minecraft.network.chat;

/** Stand-in for Minecraft's text component: a literal string with a style. */
public class Component {
    protected final String text;
    protected Style style = Style.EMPTY;

    protected Component(String text) {
        this.text = text == null ? "" : text;
    }

    public static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    public String getString() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return text;
    }
}
