package com.evnotix.config;

/**
 * Where an overlay or HUD sits on the screen, in the order of the settings screen's anchor grid.
 */
public enum AnchorPosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    MID_LEFT,
    MID_CENTER,
    MID_RIGHT,
    BOT_LEFT,
    BOT_CENTER,
    BOT_RIGHT
}
