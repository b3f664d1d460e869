/*
 * Draws a titled death screen, ignoring the cause the game shows.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's death screen (respawning is the host's respawn action). */
public class DeathScreen extends Screen {
    public DeathScreen(Component causeOfDeath) {
        super(Component.literal("You Died!"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0x60500000);
        graphics.text(font, title.getString(), (width - font.width(title.getString())) / 2, 60, 0xFFFFFFFF, true);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
}
