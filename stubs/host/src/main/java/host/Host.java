package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Stand-in host: does Fabric Loader's and the game's part for a client mod. It reads fabric.mod.json from
 * the classpath, starts the client entry point, joins a world on the stand-ins, then plays one action a
 * line from standard input (the README lists them) and prints what the mod does.
 */
public final class Host {
    /** Every line printed, in order. */
    public final List<String> out = new ArrayList<>();
    public final Minecraft mc;
    private CommandDispatcher<FabricClientCommandSource> dispatcher;

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            host.run(line);
        }
    }

    public Host() throws Exception {
        // What an earlier game in this JVM registered is gone, as in a new game.
        ClientTickEvents.END_CLIENT_TICK.handlers().clear();
        ClientPlayConnectionEvents.DISCONNECT.handlers().clear();
        ScreenEvents.BEFORE_INIT.handlers().clear();
        AttackEntityCallback.EVENT.handlers().clear();
        ClientCommandRegistrationCallback.EVENT.handlers().clear();
        HudElementRegistry.reset();
        KeyMapping.ALL.clear();
        mc = new Minecraft(this::print);

        InputStream meta = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json");
        if (meta == null) throw new IllegalStateException("no fabric.mod.json on the classpath");
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(meta, StandardCharsets.UTF_8)).getAsJsonObject();
        // Each client entry is read as a plain class name and built with its no-argument
        // constructor. Fabric Loader also accepts an object with an adapter and a value, which
        // getAsString rejects here, and it runs main entrypoints too.
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        print("[host] started " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        join();
    }

    /** Joins a new world: level, local player, connection, and the client commands registered for it. */
    public void join() {
        mc.level = new ClientLevel();
        mc.gameMode = new MultiPlayerGameMode();
        mc.connection = new ClientPacketListener(mc);
        mc.player = new LocalPlayer(mc, "Player");
        mc.level.addEntity(mc.player);
        dispatcher = new CommandDispatcher<>();
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.handlers()) {
            callback.register(dispatcher, new CommandBuildContext());
        }
        print("[host] joined a world as Player");
    }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** Plays one typed action. */
    public void run(String line) throws InterruptedException {
        String s = line.trim();
        if (s.isEmpty() || s.startsWith("#")) return;
        print("> " + s);
        String[] w = s.split("\\s+");
        String rest = s.substring(w[0].length()).trim();
        try {
            switch (w[0]) {
                case "spawn" -> spawn(w[1].equals("player"), w[2], w.length > 3 ? Float.parseFloat(w[3]) : 20f);
                case "attack" -> attack(find(w[1]), Float.parseFloat(w[2]));
                case "hurt" -> hurt(Float.parseFloat(w[1]), w.length > 2 ? find(w[2]) : null);
                case "respawn" -> mc.getConnection().handleRespawn(new ClientboundRespawnPacket());
                // The mode changes locally at once, whereas in the game the server sets it.
                case "gamemode" -> mc.gameMode.setLocalMode(GameType.valueOf(w[1].toUpperCase()));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "key" -> KeyMapping.click(Character.toUpperCase(w[1].charAt(0)));
                case "render" -> render().drawn.forEach(d -> print("  " + d));
                case "widgets" -> listWidgets();
                case "click" -> click(widget(rest));
                case "type" -> type(rest.substring(0, rest.indexOf('=')).trim(), rest.substring(rest.indexOf('=') + 1).trim());
                case "scroll" -> screen().mouseScrolled(0, 0, 0, Double.parseDouble(w[1]));
                case "save" -> screen().onClose();
                case "disconnect" -> disconnect();
                case "join" -> join();
                default -> {
                    if (!s.startsWith("/")) throw new IllegalArgumentException("unknown action " + w[0]);
                    command(s.substring(1));
                }
            }
        } catch (RuntimeException e) {
            print("[host] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    private void command(String command) {
        try {
            dispatcher.execute(command, message -> print("[feedback] " + message.getString()));
        } catch (CommandSyntaxException e) {
            print("[host] " + e.getMessage());
        }
    }

    private void spawn(boolean player, String name, float health) {
        LivingEntity entity = player ? new Player(name, health) : new LivingEntity(name, health);
        mc.level.addEntity(entity);
        print("[host] spawned " + (player ? "player " : "mob ") + name + " with " + health + " health");
    }

    /** The newest entity of that name. */
    public Entity find(String name) {
        Entity found = null;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e.getName().getString().equals(name)) found = e;
        }
        if (found == null) throw new IllegalArgumentException("no entity named " + name);
        return found;
    }

    /** The local player attacks: Fabric's callback first, as the game fires it, then the damage lands. */
    private void attack(Entity target, float damage) {
        for (AttackEntityCallback callback : AttackEntityCallback.EVENT.handlers()) {
            InteractionResult result = callback.interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
            if (result != InteractionResult.PASS) {
                print("[host] attack cancelled");
                return;
            }
        }
        // Damage is applied to the client's own copy of the entity at once. In the game, an attack
        // goes to the server, which decides the damage and reports deaths back.
        if (target instanceof LivingEntity living && living.hurt(new DamageSource(mc.player, mc.player), damage)) {
            print("[host] " + living.getName().getString() + " has " + living.getHealth() + " health" + (living.isDeadOrDying() ? " and dies" : ""));
        }
    }

    /** The local player takes damage; at 0 health the server's "you died" opens the death screen. */
    private void hurt(float damage, Entity attacker) {
        LocalPlayer player = mc.player;
        // The local player's damage and the death packet are likewise made here rather than by a
        // server. The cause text is built from the attacker's name, not from a death message the
        // server sends.
        if (!player.hurt(new DamageSource(attacker, attacker), damage)) return;
        print("[host] you have " + player.getHealth() + " health");
        if (player.isDeadOrDying()) {
            Component cause = Component.literal(attacker == null ? "Player died" : "Player was slain by " + attacker.getName().getString());
            mc.getConnection().handlePlayerCombatKill(new ClientboundPlayerCombatKillPacket(player.getId(), cause));
        }
    }

    /** Game ticks of 50 ms each: entities tick, then the client tick-end handlers run. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            if (mc.level != null) mc.level.entitiesForRendering().forEach(Entity::tick);
            for (ClientTickEvents.EndTick handler : ClientTickEvents.END_CLIENT_TICK.handlers()) handler.onEndTick(mc);
            Thread.sleep(50);
        }
    }

    /** One frame: the HUD elements in order, then the open screen and its after-extract handlers. */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Every frame passes DeltaTracker.ONE, and the screen below gets mouse 0,0 and a partial
        // tick of 1. The game passes real frame timing and the cursor position.
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, DeltaTracker.ONE);
        Screen screen = mc.screen;
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 1f);
            for (ScreenEvents.AfterExtract handler : ScreenEvents.afterExtract(screen).handlers()) {
                handler.afterExtract(screen, graphics, 0, 0, 1f);
            }
        }
        return graphics;
    }

    private Screen screen() {
        if (mc.screen == null) throw new IllegalStateException("no screen is open");
        return mc.screen;
    }

    private static String label(AbstractWidget widget) {
        return widget.getMessage().getString().replaceAll("§.", "");
    }

    private void listWidgets() {
        List<AbstractWidget> widgets = screen().children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            print("  #" + i + " " + w.getClass().getSimpleName() + " \"" + label(w) + "\""
                + (w instanceof EditBox box ? " = \"" + box.getValue() + "\"" : "") + (w.visible ? "" : " (off screen)"));
        }
    }

    /** A widget by its label (or "Label: value"), or by #index. */
    public AbstractWidget widget(String query) {
        List<AbstractWidget> widgets = screen().children();
        if (query.startsWith("#")) return widgets.get(Integer.parseInt(query.substring(1)));
        for (AbstractWidget w : widgets) {
            if (label(w).equals(query) || label(w).startsWith(query + ": ")) return w;
        }
        throw new IllegalArgumentException("no widget \"" + query + "\"");
    }

    private void click(AbstractWidget widget) {
        if (!widget.visible) throw new IllegalStateException("\"" + label(widget) + "\" is off screen: scroll to it");
        widget.onClick();
        print("[host] clicked \"" + label(widget) + "\"");
    }

    private void type(String query, String text) {
        if (!(widget(query) instanceof EditBox box)) throw new IllegalArgumentException("\"" + query + "\" is not a text field");
        if (!box.visible) throw new IllegalStateException("\"" + query + "\" is off screen: scroll to it");
        box.setValue(text);
        print("[host] " + query + " = \"" + box.getValue() + "\"");
    }

    private void disconnect() {
        for (ClientPlayConnectionEvents.Disconnect handler : ClientPlayConnectionEvents.DISCONNECT.handlers()) {
            handler.onPlayDisconnect(mc.getConnection(), mc);
        }
        mc.player = null;
        mc.level = null;
        mc.connection = null;
        mc.setScreen(null);
        print("[host] disconnected");
    }
}
