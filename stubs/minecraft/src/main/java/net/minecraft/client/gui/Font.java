package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's font: 6 px a character (7 when bold), formatting codes take no room. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return width(text, false);
    }

    public int width(Component text) {
        return width(text.getString(), text.getStyle().isBold());
    }

    private static int width(String text, boolean bold) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§' && i + 1 < text.length()) {
                i++;
            } else {
                chars++;
            }
        }
        return chars * (bold ? 7 : 6);
    }
}
