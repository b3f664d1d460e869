package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric's screen events: before-init for every screen, after-extract for one screen. */
public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = new Event<>();

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickProgress);
    }

    public static Event<AfterExtract> afterExtract(Screen screen) {
        return screen.afterExtractEvent();
    }

    private ScreenEvents() {
    }
}
