/*
 * Maps a handful of labelled ARGB background values to enum constants and back. fromArgb needs an
 * exact 32-bit match, so alpha counts too. It skips CUSTOM while matching and returns CUSTOM only
 * as the fallback when no preset matches.
 */
package com.evnotix.client;

/**
 * Built-in background colors (ARGB).
 */
public enum ArgbBackgroundPreset {
    CUSTOM("Custom (use picker below)", 0x00000000),
    SEMI_BLACK("Semi-black", 0x90080810),
    SEMI_RED("Semi-red", 0xA0100808),
    SEMI_DARK("Semi-dark", 0x80101018),
    DARK("Dark", 0xCC000000),
    DARKER("Darker", 0x88000000),
    GREY("Grey", 0x66333333),
    LIGHT("Light", 0x44000000);

    public final String label;
    public final int value;

    ArgbBackgroundPreset(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public static ArgbBackgroundPreset fromArgb(int argb) {
        for (ArgbBackgroundPreset p : values()) {
            if (p != CUSTOM && p.value == argb) return p;
        }
        return CUSTOM;
    }
}
