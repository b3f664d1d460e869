package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's input constants (GLFW key codes). */
public final class InputConstants {
    public static final int KEY_K = 75;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {
    }
}
