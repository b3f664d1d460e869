/*
 * Draws one overlay frame from tick counts. draw turns the ticks left into a fade alpha and, by
 * the animation style, a scale or offset. It fits the message scale to the screen width through
 * fitScale and places the message and subtitle block with ComboHudRenderer's anchor math. It then
 * hands each line to line, which centres it inside a pushed and popped pose matrix. Every colour
 * goes through argb, which puts that frame's alpha in the top byte. Death overlays stop after the
 * subtitle.
 */
package com.evnotix.client;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.AnimationStyle;
import com.evnotix.config.EvnoTixSettings;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Draws the kill and death overlays: the message and its subtitle at the anchor, in the shared text
 * style, animated from the start and faded out over the last fade ticks. The kill overlay also shows
 * the streak badge and the recent kills feed.
 */
public final class OverlayRenderer {
    private static final int MARGIN = 8;
    private static final int ANIM_TICKS = 6;

    private OverlayRenderer() {
    }

    public static void draw(GuiGraphicsExtractor g, Font font, int sw, int sh, String message, String subtitle,
            int colorRGB, int ticksRemaining, int displayTicks, int fadeTicks, EvnoTixSettings cfg, boolean isDeath) {
        // Ticks since the overlay began, clamped so that a ticksRemaining above displayTicks never
        // gives a negative count.
        int elapsed = Math.max(0, displayTicks - ticksRemaining);
        AnimationStyle anim = cfg.getAnimationStyle();
        // Opacity stays at 1 until the last fadeTicks ticks, then falls linearly: with fadeTicks
        // 10 and ticksRemaining 4, alpha is 0.4. The max(1, ...) keeps a fadeTicks of 0 from
        // dividing by zero.
        float alpha = ticksRemaining >= fadeTicks ? 1f : Math.max(0f, (float) ticksRemaining / Math.max(1, fadeTicks));
        // FADE also fades in: at elapsed 0 alpha is multiplied by 1/6, and it reaches full at
        // elapsed 5.
        if (anim == AnimationStyle.FADE) alpha *= Math.min(1f, (elapsed + 1) / (float) ANIM_TICKS);
        if (alpha <= 0f) return;

        Component msg = Component.literal(message).withStyle(Style.EMPTY.withBold(cfg.boldText));
        String sub = subtitle == null ? "" : subtitle;
        // fitScale gets the unscaled width. Kill and death overlays each read their own scale,
        // minimum and auto-scale settings.
        float scale = fitScale(font.width(msg), sw,
            isDeath ? cfg.deathTextScale : cfg.textScale,
            isDeath ? cfg.deathMinimumTextScale : cfg.minimumTextScale,
            isDeath ? cfg.deathAutoScaleByMessageLength : cfg.autoScaleByMessageLength);
        // The subtitle is half the message scale but never below 1: a scale of 3 gives 1.5, and a
        // scale of 1.5 gives 1.
        float subScale = Math.max(1f, scale / 2f);

        // Place the whole block (message, subtitle) as the combo HUD places its box, then offset it.
        int msgH = Math.round(font.lineHeight * scale);
        // The 4-pixel gap is counted only when there is a subtitle, so an empty one does not shift
        // the anchored block.
        int subH = sub.isEmpty() ? 0 : Math.round(font.lineHeight * subScale) + 4;
        // The block is as wide as its wider scaled line, so right or left anchoring keeps both
        // lines inside the screen.
        int blockW = Math.round(Math.max(font.width(msg) * scale, font.width(sub) * subScale));
        AnchorPosition anchor = isDeath ? cfg.getDeathAnchor() : cfg.getAnchor();
        // anchorX gives the block's left edge; adding half the width turns it into the centre that
        // line expects.
        float cx = ComboHudRenderer.anchorX(anchor, sw, blockW) + (isDeath ? cfg.deathOffsetX : cfg.offsetX) + blockW / 2f;
        float top = ComboHudRenderer.anchorY(anchor, sh, msgH + subH) + (isDeath ? cfg.deathOffsetY : cfg.offsetY);

        float animScale = 1f;
        // POP starts at 1.5x and shrinks by 0.5/6 a tick, so elapsed 3 gives 1.25. SLIDE starts 24
        // pixels low and rises 4 a tick. PULSE swings by about 6%. Only the message line takes
        // animScale, and layout keeps the unanimated heights.
        switch (anim) {
            case POP -> animScale = elapsed < ANIM_TICKS ? 1.5f - 0.5f * elapsed / ANIM_TICKS : 1f;
            case SLIDE -> top += Math.max(0, ANIM_TICKS - elapsed) * 4;
            case PULSE -> animScale = 1f + 0.06f * (float) Math.sin(elapsed * 0.5f);
            default -> { }
        }

        // Rainbow text cycles through the full hue range every 60 ticks.
        int rgb = cfg.rainbowText ? Color.HSBtoRGB((elapsed % 60) / 60f, 0.75f, 1f) : colorRGB;
        line(g, font, msg, cx, top, scale * animScale, rgb, alpha, cfg);
        float y = top + msgH + 4;
        if (!sub.isEmpty()) {
            line(g, font, Component.literal(sub), cx, y, subScale, cfg.subtitleColorRgb, alpha, cfg);
            y += subH;
        }
        if (isDeath) return;

        // The badge appears only from a streak of 2, placed under the subtitle (or the message)
        // and centred on the same cx.
        if (cfg.showStreakBadge && KillStats.currentStreak() >= 2) {
            String badge = "x" + KillStats.currentStreak() + " STREAK";
            int bx = Math.round(cx - font.width(badge) / 2f);
            int by = Math.round(y);
            // The backdrop pads the badge by 3 pixels on each side and is half as opaque as the
            // text.
            g.fill(bx - 3, by - 2, bx + font.width(badge) + 3, by + font.lineHeight + 1, argb(0x000000, alpha / 2f));
            g.text(font, badge, bx, by, argb(cfg.streakColorRgb, alpha), cfg.textShadow);
        }
        if (cfg.showRecentKillsFeed) {
            List<String> recent = RecentKills.snapshot();
            for (int i = 0; i < recent.size(); i++) {
                String entry = "» " + recent.get(i);
                // Feed rows are right-aligned MARGIN from the screen edge, start at y 20 and sit
                // lineHeight + 2 apart. They ignore the anchor and always have a shadow.
                g.text(font, entry, sw - font.width(entry) - MARGIN, 20 + i * (font.lineHeight + 2), argb(0xFFFFFF, alpha), true);
            }
        }
    }

    /** Shrinks a message that would not fit the screen's width, never below the minimum scale. */
    private static float fitScale(int textW, int sw, float scale, float minScale, boolean autoScale) {
        float room = sw - 2f * MARGIN;
        // For example, with sw 400 the room is 384, and a 200-wide text at scale 2 needs 400, so
        // the result is 384/200 = 1.92. A minimum scale above that still lets the text overflow.
        if (!autoScale || textW * scale <= room) return scale;
        return Math.max(minScale, room / textW);
    }

    /** One line centred on cx, with outline, glow and shadow as set. */
    private static void line(GuiGraphicsExtractor g, Font font, Component text, float cx, float top, float scale,
            int rgb, float alpha, EvnoTixSettings cfg) {
        // x is minus half the unscaled width. Because the pose translates to cx before scaling,
        // the line stays centred on cx at any scale.
        int x = -font.width(text) / 2;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, top);
        pose.scale(scale, scale);
        if (cfg.glowText) {
            int glow = argb(rgb, alpha * 0.3f);
            // d takes only -2 and 2: four copies shifted left, right, up and down at 30% alpha.
            // The outline below does the same at 1 pixel. The offsets are in unscaled units, so
            // they grow with the text.
            for (int d = -2; d <= 2; d += 4) {
                g.text(font, text, x + d, 0, glow, false);
                g.text(font, text, x, d, glow, false);
            }
        }
        if (cfg.outlineText) {
            int outline = argb(0x000000, alpha);
            for (int d = -1; d <= 1; d += 2) {
                g.text(font, text, x + d, 0, outline, false);
                g.text(font, text, x, d, outline, false);
            }
        }
        // The main text is drawn last so it sits over the glow and outline copies.
        g.text(font, text, x, 0, argb(rgb, alpha), cfg.textShadow);
        // Popping restores the matrix, so the badge and feed drawn afterwards in draw are
        // unscaled.
        pose.popMatrix();
    }

    private static int argb(int rgb, float alpha) {
        // Alpha is clamped to 0–255, and only the low 24 bits of rgb are kept, so any alpha
        // already in rgb is replaced.
        int a = Math.max(0, Math.min(255, Math.round(255f * alpha)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
