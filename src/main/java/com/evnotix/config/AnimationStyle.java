package com.evnotix.config;

/**
 * Animation style with a display label; {@link #next()} cycles through the styles.
 */
public enum AnimationStyle {
    POP("Pop"),
    FADE("Fade"),
    SLIDE("Slide up"),
    PULSE("Pulse");

    private final String label;

    AnimationStyle(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Wraps from the last style to the first. The cycle follows declaration order.
     */
    public AnimationStyle next() {
        AnimationStyle[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }
}
