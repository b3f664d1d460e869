/*
 * Draws a one-line "COMBO xN" badge at one of nine screen anchors, then applies the configured
 * scale, offset, colors and the caller's fade alpha. draw measures the padded text box, scales its
 * size to place it, and resolves the anchor from the settings string. It then folds the fade alpha
 * into the background and text colors and draws both under a pushed pose matrix. anchorX and
 * anchorY turn screen size and scaled box size into the top-left corner in screen pixels.
 */
package com.evnotix.client;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.EvnoTixSettings;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Draws the standalone PvP combo counter (active combo length only, not timer/best).
 */
public final class ComboHudRenderer {
    private ComboHudRenderer() {
    }

    public static void draw(GuiGraphicsExtractor g, Font font, int sw, int sh, int comboCount, float alpha,
            EvnoTixSettings cfg) {
        // The 0.01 floor makes masterAlpha at least round(2.55) = 3, so even a zero fade alpha
        // leaves a faint badge.
        float p = Math.max(0.01f, alpha);
        int count = Math.max(0, comboCount);
        String text = "COMBO x" + count;
        Component comp = Component.literal(text)
                .withStyle(cfg.pvpComboHudBold ? Style.EMPTY.withBold(true) : Style.EMPTY);

        int pad = 5;
        int tw = font.width(comp);
        int th = font.lineHeight;
        int innerW = tw + pad * 2;
        int innerH = th + pad * 2;
        float scale = cfg.pvpComboHudScale;
        // Scaled size is used only for anchoring; for example, text 40 wide plus padding gives
        // innerW 50, and scale 1.5 gives scaledW 75. Drawing still uses innerW, because the matrix
        // applies the scale.
        int scaledW = Math.max(1, Math.round(innerW * scale));
        int scaledH = Math.max(1, Math.round(innerH * scale));

        AnchorPosition anchor;
        try {
            // valueOf throws for a null or unknown name, and the catch turns that into TOP_LEFT.
            anchor = AnchorPosition.valueOf(cfg.pvpComboHudAnchor);
        } catch (Exception e) {
            anchor = AnchorPosition.TOP_LEFT;
        }

        int scaledX = anchorX(anchor, sw, scaledW);
        int scaledY = anchorY(anchor, sh, scaledH);
        int comboX = scaledX + cfg.pvpComboHudOffsetX;
        int comboY = scaledY + cfg.pvpComboHudOffsetY;

        int masterAlpha = Math.max(0, Math.min(255, Math.round(255f * p)));
        // Configured alpha of 0 counts as fully opaque; it is then scaled by the fade alpha.
        int bgBase = cfg.pvpComboHudBackgroundColorArgb;
        int bgA = bgBase >>> 24 & 0xFF;
        if (bgA == 0) bgA = 255;
        // The fade is multiplied into the configured alpha, and the RGB bits are kept. For
        // example, masterAlpha 128 with bgA 160 gives 128*160/255 = 80 as the final alpha.
        int bgArgb = ((masterAlpha * bgA / 255) << 24) | (bgBase & 0xFFFFFF);
        int textBase = cfg.pvpComboHudTextColorRgb;
        int textA = textBase >>> 24 & 0xFF;
        if (textA == 0) textA = 255;
        int textArgb = ((masterAlpha * textA / 255) << 24) | (textBase & 0xFFFFFF);

        var pose = g.pose();
        pose.pushMatrix();
        // Translating before scaling keeps the offset in screen pixels, while the fill and text
        // are laid out from 0 to innerW in scaled units.
        pose.translate(comboX, comboY);
        pose.scale(scale, scale);
        if (cfg.pvpComboHudShowBackground) {
            g.fill(0, 0, innerW, innerH, bgArgb);
        }
        g.text(font, comp, pad, pad, textArgb, cfg.pvpComboHudShadow);
        pose.popMatrix();
    }

    static int anchorX(AnchorPosition anchor, int sw, int scaledW) {
        return switch (anchor) {
            case TOP_LEFT, MID_LEFT, BOT_LEFT -> 8;
            case TOP_CENTER, MID_CENTER, BOT_CENTER -> (sw - scaledW) / 2;
            // Right anchors leave an 8-pixel margin; for example, sw 320 with scaledW 75 gives x =
            // 237.
            case TOP_RIGHT, MID_RIGHT, BOT_RIGHT -> sw - scaledW - 8;
        };
    }

    static int anchorY(AnchorPosition anchor, int sh, int scaledH) {
        return switch (anchor) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> 8;
            case MID_LEFT, MID_CENTER, MID_RIGHT -> (sh - scaledH) / 2;
            case BOT_LEFT, BOT_CENTER, BOT_RIGHT -> sh - scaledH - 8;
        };
    }
}
