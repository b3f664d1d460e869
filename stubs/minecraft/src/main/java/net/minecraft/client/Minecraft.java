package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the Minecraft client: the world, player, connection and screen the host sets up.
 * What the game shows or sends is printed through the host's printer.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public ClientPacketListener connection;
    public final Font font = new Font();
    private final Window window = new Window(1920, 1080, 3);
    private final Consumer<String> printer;

    public Minecraft(Consumer<String> printer) {
        this.printer = printer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return new RenderTarget(window.getWidth(), window.getHeight());
    }

    /** Runs a task on the client thread; the host has only that thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Opens a screen (null closes it; a dead player gets the death screen back). */
    public void setScreen(Screen next) {
        if (next == null && player != null && player.isDeadOrDying()) {
            next = new DeathScreen(Component.literal(""));
        }
        screen = next;
        print("[screen] " + (next == null ? "closed" : next.getClass().getSimpleName() + " \"" + next.getTitle().getString() + "\""));
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void print(String line) {
        printer.accept(line);
    }
}
