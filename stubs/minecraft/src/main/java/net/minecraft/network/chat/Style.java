package net.minecraft.network.chat;

/** Stand-in for Minecraft's text style: only boldness, which changes the text's width. */
public final class Style {
    public static final Style EMPTY = new Style(false);

    private final boolean bold;

    private Style(boolean bold) {
        this.bold = bold;
    }

    public Style withBold(boolean value) {
        return new Style(value);
    }

    public boolean isBold() {
        return bold;
    }
}
