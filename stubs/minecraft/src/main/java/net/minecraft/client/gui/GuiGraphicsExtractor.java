package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Stand-in for Minecraft's GUI draw list: records each text and fill at its position after the pose, with scale and ARGB colour; a text of alpha 0 is skipped. */
public class GuiGraphicsExtractor {
    /** One recorded draw; a fill's text is empty, a text's x2/y2 equal x/y. */
    public record Drawn(String kind, String text, float x, float y, float x2, float y2, float scale, int color, boolean shadow) {
        @Override
        public String toString() {
            String where = kind.equals("fill")
                ? String.format(Locale.ROOT, "%.1f,%.1f to %.1f,%.1f", x, y, x2, y2)
                : String.format(Locale.ROOT, "\"%s\" at %.1f,%.1f", text, x, y);
            return String.format(Locale.ROOT, "%s %s scale %.2f color #%08X%s", kind, where, scale, color, shadow ? " shadow" : "");
        }
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Drawn> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        drawn.add(new Drawn("fill", "", a.x, a.y, b.x, b.y, pose.m00(), color, false));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", text, x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(text.getStyle().isBold() ? "bold text" : "text", text.getString(), x, y, color, shadow);
    }

    private void record(String kind, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return; // as in the game, a text with alpha 0 is not drawn
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, text, at.x, at.y, at.x, at.y, pose.m00(), color, shadow));
    }
}
