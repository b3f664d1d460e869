/*
 * Maps labelled 24-bit colors to enum constants and back. fromRgb drops the alpha byte from both
 * its input and each preset before comparing. It skips CUSTOM and returns it when nothing matches.
 */
package com.evnotix.client;

public enum RgbPreset {
    CUSTOM("Custom (use picker below)", -1),
    RED("Red", 0xFF5555),
    ORANGE("Orange", 0xFFAA00),
    GOLD("Gold", 0xFFD700),
    YELLOW("Yellow", 0xFFFF55),
    GREEN("Green", 0x55FF55),
    CYAN("Cyan", 0x55FFFF),
    BLUE("Blue", 0x5555FF),
    PURPLE("Purple", 0xAA00FF),
    PINK("Pink", 0xFF69B4),
    WHITE("White", 0xFFFFFF);

    public final String label;
    public final int value;

    RgbPreset(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public static RgbPreset fromRgb(int rgb) {
        int v = rgb & 0xFFFFFF;
        for (RgbPreset p : values()) {
            if (p != CUSTOM && (p.value & 0xFFFFFF) == v) return p;
        }
        return CUSTOM;
    }
}
