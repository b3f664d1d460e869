package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's frame buffer: only its size, which a screenshot takes. */
public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
