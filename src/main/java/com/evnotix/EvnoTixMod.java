/*
 * Client entry point that turns kills, the local player's deaths and melee hits into feedback: a
 * timed text overlay, a combo HUD, sounds, local chat lines and a queue of outgoing chat messages.
 * triggerKillOverlay and triggerDeathOverlay pick a template, update the local streak and
 * KillStats, and write the shared static overlay fields through showOverlay. The end-of-tick
 * handler counts that overlay down, ticks KillDeathTracker, drains the auto-chat queue and expires
 * the combo. Two HUD elements and a per-screen hook draw from the same static state. Command
 * actions that change state are posted to the client thread through runOnClient.
 */
package com.evnotix;

import com.evnotix.client.ClothConfigCompat;
import com.evnotix.client.ComboHudRenderer;
import com.evnotix.client.EvnoTixSettingsScreen;
import com.evnotix.client.KillStats;
import com.evnotix.client.MessageFormatter;
import com.evnotix.client.OverlayRenderer;
import com.evnotix.client.RecentKills;
import com.evnotix.config.EvnoTixSettings;
import com.evnotix.debug.DebugLog;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kill Overlay – client mod entry point.
 * <p>
 * Shows a styled overlay (OverlayRenderer) on kills and on the local player's death.
 * Includes killstreaks, first blood, a PvP combo counter, session counter, sounds and
 * auto-chat. Open settings with the keybind or /evnotix.
 */
public class EvnoTixMod implements ClientModInitializer {

    public static final String MOD_ID = "evnotix";
    public static final String VERSION = "1.1.1";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Both HUD elements are attached before the vanilla chat layer, so chat is drawn over the
     * overlay and the combo counter.
     */
    private static final Identifier HUD_ELEMENT_ID = Identifier.fromNamespaceAndPath(MOD_ID, "kill_message");
    private static final Identifier COMBO_HUD_ELEMENT_ID = Identifier.fromNamespaceAndPath(MOD_ID, "combo_hud");
    private static KeyMapping openSettingsKey;

    /**
     * Countdown in client ticks; the overlay counts as active while it is above zero.
     * OverlayRenderer gets it together with the display and fade lengths, and works out the fade
     * from the three values.
     */
    private static int overlayTicksRemaining = 0;
    private static int overlayDisplayTicks;
    private static int overlayFadeTicks;
    private static String currentMessage = "DOMINATED";
    private static String currentSubtitle = "";
    private static int currentColorRGB = 0xFFAA00;
    /**
     * One-shot debug flags for the current overlay. The tick handler clears them once the
     * countdown reaches zero, so the next overlay logs again.
     */
    private static boolean debugOverlayLoggedThisActivation = false;
    private static boolean debugDeathTriggerLoggedThisActivation = false;
    private static boolean debugDeathSuppressedLoggedThisActivation = false;
    /** Set by the preview commands so the HUD overlay draws even when disabled. */
    private static boolean previewForceRender = false;

    private enum OverlayKind { KILL, DEATH }
    /**
     * Decides whether hideInMenus hides the overlay and whether the tick countdown may pause.
     * showOverlay sets it.
     */
    private static OverlayKind activeOverlayKind = OverlayKind.KILL;

    /**
     * Local streak counter, kept apart from KillStats. lastKillTime starts at 0, so the first kill
     * of a session is always past the streak timeout and starts the streak at 1.
     */
    private static int killStreak = 0;
    private static long lastKillTime = 0;

    /**
     * Limits auto-screenshots to one per combo chain. Combo resets, streak resets, the reset
     * commands and disconnect clear it.
     */
    private static boolean autoScreenshotTakenThisComboChain = false;

    /**
     * Timestamps in wall-clock milliseconds for the kill cooldown (killCooldownMs) and the fixed
     * 500 ms death cooldown.
     */
    private static long lastKillTriggerMs = 0L;
    private static long lastDeathTriggerMs = 0L;

    /**
     * Remembers the last victim, so the same entity reported again within one second is ignored
     * even when killCooldownMs is 0.
     */
    private static UUID lastVictimUuid = null;
    private static long lastVictimTriggerMs = 0L;

    /** Sound cooldown: time of last sound play. */
    private static long lastSoundPlayMs = 0L;

    /**
     * Combo state. lastComboHitMs opens the counting window, and comboVisibleUntilMs adds the hide
     * delay on top of it. Once that time has passed, the tick handler or renderComboHud calls
     * resetCombo.
     */
    private static int comboCount = 0;
    private static long lastComboHitMs = 0L;
    private static long comboVisibleUntilMs = 0L;

    /**
     * The local player's hurtTime as seen on the previous tick, used to spot a rising edge.
     * lastLocalDamageMs feeds wasRecentlyDamaged.
     */
    private static int lastLocalHurtTimeSeen = 0;
    private static long lastLocalDamageMs = 0L;

    /**
     * One queued outgoing chat message. sendAtMs is the earliest send time, nextAttemptAtMs moves
     * forward on retries, and expiresAtMs is a hard deadline. The logged* flags make each blocking
     * reason log only once per message.
     */
    private static final class PendingChat {
        final long createdAtMs;
        final long sendAtMs;
        final long expiresAtMs;
        long nextAttemptAtMs;
        int attempts;
        final String message;
        final boolean isKill;
        final boolean requireAlive;
        final int connectionIdentity; // captured connection object identity
        boolean loggedBlockedNoPlayer;
        boolean loggedBlockedNoConnection;
        boolean loggedBlockedDead;

        private PendingChat(long createdAtMs, long sendAtMs, long expiresAtMs, String message, boolean isKill, boolean requireAlive, int connectionIdentity) {
            this.createdAtMs = createdAtMs;
            this.sendAtMs = sendAtMs;
            this.expiresAtMs = expiresAtMs;
            this.nextAttemptAtMs = sendAtMs;
            this.attempts = 0;
            this.message = message;
            this.isKill = isKill;
            this.requireAlive = requireAlive;
            this.connectionIdentity = connectionIdentity;
        }
    }

    /**
     * Queue filled by scheduleAutoChat and drained by sendPendingChats. Disconnect, the reset
     * command and the autochat clear command also empty it. Entries are removed by index during
     * iteration.
     */
    private static final List<PendingChat> pendingChats = new ArrayList<>();

    /**
     * Fills the chat placeholders by plain string replacement. Example: template "gg {victim}
     * x{streak}", a victim named Foo and killStreak 0 give "gg Foo x1". Placeholders with no
     * source (a null victim or killer, no local player) become empty strings. A blank template
     * returns "" before any replacement.
     */
    private static String formatChatMessage(String template, LivingEntity victim, Entity killer, EvnoTixSettings cfg) {
        if (template == null || template.isBlank()) {
            return "";
        }

        String out = template;

        Minecraft mc = Minecraft.getInstance();
        String selfName = mc.player != null ? mc.player.getName().getString() : "";

        // Always provide {self}.
        out = out.replace("{self}", selfName);

        // {player} is an alias for {victim}.
        if (victim != null) {
            out = out
                .replace("{victim}", victim.getName().getString())
                .replace("{player}", victim.getName().getString());
        } else {
            out = out.replace("{victim}", "").replace("{player}", "");
        }
        if (killer != null) {
            out = out.replace("{killer}", killer.getName().getString());
        } else {
            out = out.replace("{killer}", "");
        }

        // Always provide streak/stats placeholders.
        out = out.replace("{streak}", Integer.toString(Math.max(1, killStreak)));
        out = out.replace("{kills}", Integer.toString(KillStats.sessionKills()));
        out = out.replace("{best}", Integer.toString(KillStats.bestStreak()));
        // Local 24-hour clock time, for example 9:05 pm becomes "21:05".
        out = out.replace("{time}", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));

        // Trimming means a template made only of placeholders that resolve empty comes back as "",
        // which scheduleAutoChat then drops.
        return out.trim();
    }

    /**
     * Last scheduled text and time for each kind, used only by the dedupe check in
     * scheduleAutoChat.
     */
    private static long lastKillAutoChatScheduledMs = 0L;
    private static String lastKillAutoChatScheduledMsg = "";
    private static long lastDeathAutoChatScheduledMs = 0L;
    private static String lastDeathAutoChatScheduledMsg = "";

    /**
     * Builds the kill or death auto-chat text, cleans it, dedupes it and appends a PendingChat.
     * Nothing is sent here: sendPendingChats does the sending on later ticks. For death chats the
     * victim is null and the killer comes from the last damage source, so {victim} and {player}
     * become empty.
     */
    private static void scheduleAutoChat(boolean isKill, LivingEntity victim, Entity killer) {
        EvnoTixSettings cfg = EvnoTixSettings.get();

        boolean enabled = isKill ? cfg.killAutoChatEnabled : cfg.deathAutoChatEnabled;
        if (!isKill) {
            DebugLog.log("EvnoTixMod.scheduleAutoChat", "death_auto_chat_check", Map.of("enabled", enabled, "deathAutoChatEnabled", cfg.deathAutoChatEnabled));
        }
        if (!enabled) return;

        String message;
        if (isKill) {
            String template = chooseTemplate(cfg.killAutoChatMessage, cfg.killAutoChatRandomPool, cfg.killAutoChatUseRandom);
            message = formatChatMessage(template, victim, killer, cfg);
        } else {
            String template = chooseTemplate(cfg.deathAutoChatMessage, cfg.deathAutoChatRandomPool, cfg.deathAutoChatUseRandom);
            message = formatChatMessage(template, victim, killer, cfg);
        }

        // The first blank check catches empty templates. The second, after newlines are replaced
        // and the text trimmed, catches text made only of line breaks.
        if (message.isBlank()) return;

        // Safety: single-line, conservative length for vanilla chat.
        message = message.replace('\n', ' ').replace('\r', ' ').trim();
        if (message.isBlank()) return;
        // Hard cap of 256 characters. A 300-character message keeps its first 256, then is trimmed
        // again, so it can end up shorter.
        if (message.length() > 256) {
            message = message.substring(0, 256).trim();
        }

        long now = System.currentTimeMillis();
        // Dedupe: skip the same message scheduled again within a short window
        final long DEDUPE_WINDOW_MS = 1200L;
        if (isKill) {
            // Dedupe applies to each kind separately and needs both the same text and less than
            // 1200 ms since the last one. Example: a kill chat "gg" queued at t=1000 makes another
            // "gg" at t=2000 return early, while one at t=2300 is queued. A rejected message does
            // not refresh the timestamp.
            if (now - lastKillAutoChatScheduledMs < DEDUPE_WINDOW_MS && message.equals(lastKillAutoChatScheduledMsg)) {
                return;
            }
            lastKillAutoChatScheduledMs = now;
            lastKillAutoChatScheduledMsg = message;
        } else {
            if (now - lastDeathAutoChatScheduledMs < DEDUPE_WINDOW_MS && message.equals(lastDeathAutoChatScheduledMsg)) {
                return;
            }
            lastDeathAutoChatScheduledMs = now;
            lastDeathAutoChatScheduledMsg = message;
        }
        // Example: a delay of 500 at now=10000 gives sendAt 10500 and expiry 25000, so retries
        // have 15 seconds in total.
        int delayMs = isKill ? cfg.killAutoChatDelayMs : cfg.deathAutoChatDelayMs;
        long sendAt = now + delayMs;
        final long TTL_MS = 15_000L;
        Minecraft mc = Minecraft.getInstance();
        // With no connection at scheduling time the identity is -1, which later exempts the
        // message from the connection-change check.
        int connIdentity = (mc != null && mc.getConnection() != null) ? System.identityHashCode(mc.getConnection()) : -1;
        boolean requireAlive = !isKill; // death chats wait until the player is alive again
        pendingChats.add(new PendingChat(now, sendAt, now + TTL_MS, message, isKill, requireAlive, connIdentity));
        if (!isKill) {
            DebugLog.log("EvnoTixMod.scheduleAutoChat", "death_auto_chat_queued", Map.of("message", message, "delayMs", delayMs, "connIdentity", connIdentity, "playerNull", Minecraft.getInstance().player == null));
        }
        LOGGER.debug("[EvnoTix] Auto-chat scheduled kind={} delayMs={} ttlMs={} queueSize={}", isKill ? "kill" : "death", delayMs, TTL_MS, pendingChats.size());
    }

    /**
     * Runs once per client tick. The order is: drop expired entries, return early while player or
     * connection is missing, then for each entry check connection identity, timing, the alive
     * requirement and finally send. A sent entry is removed, and a failed send is retried with
     * backoff.
     */
    private static void sendPendingChats() {
        if (pendingChats.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();

        // Drop expired (e.g., player never respawns or connection never becomes available)
        pendingChats.removeIf(pc -> {
            // Expiry is checked before any other gate, so a message stuck behind a missing player
            // or connection still leaves after its TTL.
            if (now > pc.expiresAtMs) {
                LOGGER.info("[EvnoTix] Auto-chat expired; dropping message='{}'", pc.message);
                return true;
            }
            return false;
        });

        if (pendingChats.isEmpty()) return;

        final int MAX_ATTEMPTS = 8;

        // While blocked, each message logs its reason once. A missing connection takes precedence
        // over a missing player.
        if (mc == null || mc.player == null || mc.getConnection() == null) {
            // Diagnose why we can't send yet, log once per message
            for (PendingChat pc : pendingChats) {
                if (mc == null || mc.getConnection() == null) {
                    if (!pc.loggedBlockedNoConnection) {
                        pc.loggedBlockedNoConnection = true;
                        LOGGER.debug("[EvnoTix] Auto-chat blocked (no connection yet) message='{}'", pc.message);
                        if (!pc.isKill) {
                            DebugLog.log("EvnoTixMod.sendPendingChats", "death_chat_blocked", Map.of("reason", "no_connection", "message", pc.message));
                        }
                    }
                } else {
                    if (!pc.loggedBlockedNoPlayer) {
                        pc.loggedBlockedNoPlayer = true;
                        LOGGER.debug("[EvnoTix] Auto-chat blocked (no player yet) message='{}'", pc.message);
                        if (!pc.isKill) {
                            DebugLog.log("EvnoTixMod.sendPendingChats", "death_chat_blocked", Map.of("reason", "no_player", "message", pc.message));
                        }
                    }
                }
            }

            return;
        }

        // If connection changed since scheduling (new world/server), drop stale messages.
        int currentConnIdentity = System.identityHashCode(mc.getConnection());
        LocalPlayer player = mc.player;

        // After remove(i--) the next pass reads the element that slid into the freed index, so no
        // entry is skipped.
        for (int i = 0; i < pendingChats.size(); i++) {
            PendingChat pc = pendingChats.get(i);

            // An entry captured with -1 (no connection when queued) survives any connection.
            // Otherwise a different connection object drops it.
            if (pc.connectionIdentity != -1 && pc.connectionIdentity != currentConnIdentity) {
                LOGGER.info("[EvnoTix] Auto-chat dropped due to connection change; message='{}'", pc.message);
                pendingChats.remove(i--);
                continue;
            }

            // nextAttemptAtMs starts equal to sendAtMs and only moves forward, so the second check
            // decides once retries have begun.
            if (now < pc.sendAtMs) continue;
            if (now < pc.nextAttemptAtMs) continue;

            // For death chats, wait until respawned/alive.
            if (pc.requireAlive && (player.isDeadOrDying() || player.getHealth() <= 0f)) {
                if (!pc.loggedBlockedDead) {
                    pc.loggedBlockedDead = true;
                    LOGGER.debug("[EvnoTix] Auto-chat blocked (waiting for respawn/alive) message='{}'", pc.message);
                }
                // Small retry delay while waiting for alive
                pc.nextAttemptAtMs = now + 250L;
                continue;
            }

            try {
                mc.getConnection().sendChat(pc.message);
                LOGGER.debug("[EvnoTix] Auto-chat sent message='{}'", pc.message);
                if (!pc.isKill) {
                    DebugLog.log("EvnoTixMod.sendPendingChats", "death_chat_sent", Map.of("message", pc.message, "spectator", mc.player.isSpectator()));
                }
                pendingChats.remove(i--);
            } catch (Exception e) {
                // Only a thrown exception from sendChat counts as an attempt. On the 8th failure
                // the message is dropped instead of rescheduled.
                pc.attempts++;
                if (pc.attempts >= MAX_ATTEMPTS) {
                    LOGGER.info("[EvnoTix] Auto-chat dropped after {} attempts; message='{}'", pc.attempts, pc.message);
                    pendingChats.remove(i--);
                    continue;
                }

                // Exponential backoff: 500ms, 1s, 1s, ...
                long backoffMs = Math.min(1000L, 250L * (1L << Math.min(3, pc.attempts)));
                pc.nextAttemptAtMs = now + backoffMs;
                LOGGER.debug("[EvnoTix] Auto-chat send failed (attempt {}), will retry in {}ms; message='{}'", pc.attempts, backoffMs, pc.message);
            }
        }
    }

    @Override
    public void onInitializeClient() {
        // Settings load first, because every callback below reads EvnoTixSettings.get().
        EvnoTixSettings.load();
        LOGGER.info("[EvnoTix] v{} loaded", VERSION);

        // Default key is K. The tick handler polls it through consumeClick.
        openSettingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.evnotix.settings",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            KeyMapping.Category.MISC
        ));

        // Clear queued chat and kill/death detection state on disconnect so nothing carries into a new world/session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Leaves comboCount alone but clears the screenshot flag, so a combo carried over can
            // screenshot once more.
            pendingChats.clear();
            autoScreenshotTakenThisComboChain = false;
            // Combo is not reset on disconnect.
            KillDeathTracker.resetState();
        });

        // Order in each tick: overlay countdown, detector tick, keybind, clearing of one-shot
        // flags, auto-chat queue, local-hurt check, combo expiry.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (overlayTicksRemaining > 0) {
                Minecraft mc = Minecraft.getInstance();
                EvnoTixSettings cfg = EvnoTixSettings.get();
                boolean canRender = canRenderNow(mc, cfg);
                // A death overlay freezes while it cannot render (for example no world or player),
                // so it is not used up unseen. If the mod is disabled and no preview is running,
                // it still counts down so it cannot stay stuck. Kill overlays count down in every
                // case.
                boolean shouldDecrement = activeOverlayKind != OverlayKind.DEATH || canRender || (!cfg.enabled && !previewForceRender);
                if (shouldDecrement) {
                    overlayTicksRemaining--;
                }
            }

            // Kill/death detection runs every tick.
            KillDeathTracker.tick(client);

            // Draining in a loop handles several presses queued in one tick. Each one opens the
            // settings screen with no parent.
            while (openSettingsKey.consumeClick()) {
                openSettingsScreen(null);
            }
            // When the countdown hits zero the preview force flag is cleared, so a preview shown
            // while disabled stops drawing afterwards.
            if (overlayTicksRemaining <= 0) {
                debugOverlayLoggedThisActivation = false;
                debugDeathTriggerLoggedThisActivation = false;
                debugDeathSuppressedLoggedThisActivation = false;
                previewForceRender = false;
            }

            // Send any pending auto-chat messages once player and connection are available.
            sendPendingChats();

            // Detect local player damage via hurtTime rising. The combo only resets
            // when the damage can be attributed to another player.
            var mc = Minecraft.getInstance();
            // hurtTime rises when the player is hit and falls tick by tick afterwards, so a value
            // higher than last tick's marks a new hit. Equal or lower values are ignored.
            if (mc != null && mc.player != null) {
                int ht = mc.player.hurtTime;
                // Rising edge indicates the local player took damage on this tick.
                if (ht > lastLocalHurtTimeSeen) {
                    lastLocalDamageMs = System.currentTimeMillis();
                    // IMPORTANT: Do not guess the cause here. Require (1) combo active and (2) attributed attacker.
                    maybeResetComboFromLocalHurt("LocalPlayer.hurtTime");
                }
                lastLocalHurtTimeSeen = ht;
            }

            long now = System.currentTimeMillis();
            // Same expiry test as in renderComboHud, so the combo also expires when the combo HUD
            // is not drawn.
            if (comboCount > 0 && now > comboVisibleUntilMs) {
                resetCombo();
            }
        });

        // Note the death screen as a death signal, and draw the death overlay on top of any screen.
        ScreenEvents.BEFORE_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Opening the death screen is passed to KillDeathTracker as a death signal. The draw
            // hook below is attached to every screen, not only the death screen.
            if (screen instanceof DeathScreen) {
                KillDeathTracker.noteStrongDeathSignal("death_screen_open");
            }
            // Draws only an active death overlay, after the screen has drawn itself, so it shows
            // over the death screen and menus. Unlike renderOverlay it has no preview bypass: it
            // needs enabled and deathOverlayEnabled.
            ScreenEvents.AfterExtract afterExtract = (s, graphics, mouseX, mouseY, tickProgress) -> {
                if (overlayTicksRemaining <= 0 || activeOverlayKind != OverlayKind.DEATH) return;
                EvnoTixSettings cfg = EvnoTixSettings.get();
                if (!cfg.enabled || !cfg.deathOverlayEnabled) return;
                Minecraft mc = Minecraft.getInstance();
                if (mc == null || mc.font == null) return;
                int screenW = mc.getWindow().getGuiScaledWidth();
                int screenH = mc.getWindow().getGuiScaledHeight();
                OverlayRenderer.draw(graphics, mc.font, screenW, screenH, currentMessage, currentSubtitle,
                    currentColorRGB, overlayTicksRemaining, overlayDisplayTicks, overlayFadeTicks, cfg, true);
            };
            ScreenEvents.afterExtract(screen).register(afterExtract);
        });

        // Record the local player's attacks for kill attribution and the combo counter.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only hits by the local player in the client world count. Living targets feed kill
            // attribution and the combo, and end crystal hits are recorded separately. Returning
            // PASS leaves the attack to proceed normally.
            if (world.isClientSide() && player == Minecraft.getInstance().player) {
                if (entity instanceof LivingEntity living) {
                    KillAttribution.recordDamage(living);
                    recordComboHit(living);
                } else if (entity instanceof EndCrystal) {
                    KillAttribution.recordCrystalAttack();
                }
            }
            return InteractionResult.PASS;
        });

        // /evnotix opens settings. Subcommands: preview [death], stop, toggle, stats, reset,
        // resetstreak, autochat status|clear, preset <name>. Each returns 1 as its success count.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                ClientCommands.literal("evnotix")
                    .executes(ctx -> {
                        runOnClient(() -> openSettingsScreen(null));
                        return 1;
                    })
                    .then(ClientCommands.literal("preview")
                        .executes(ctx -> {
                            runOnClient(EvnoTixMod::previewOverlay);
                            return 1;
                        })
                        .then(ClientCommands.literal("death")
                            .executes(ctx -> {
                                runOnClient(EvnoTixMod::previewDeathOverlay);
                                return 1;
                            })
                        )
                    )
                    .then(ClientCommands.literal("stop")
                        .executes(ctx -> {
                            runOnClient(() -> {
                                stopOverlay();
                                msg(ctx.getSource(), "Overlay cleared.");
                            });
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("toggle")
                        .executes(ctx -> {
                            runOnClient(() -> {
                                EvnoTixSettings s = EvnoTixSettings.get();
                                s.enabled = !s.enabled;
                                EvnoTixSettings.save();
                                msg(ctx.getSource(), s.enabled ? "enabled" : "disabled");
                            });
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("stats")
                        .executes(ctx -> {
                            // Only reads counters and replies, without going through runOnClient.
                            msg(ctx.getSource(), "Kills " + KillStats.sessionKills() + " | Streak " + KillStats.currentStreak() + " | Best " + KillStats.bestStreak());
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("reset")
                        .executes(ctx -> {
                            runOnClient(() -> {
                                // Full reset: local streak, KillStats, recent kills, chat queue,
                                // active overlay and all kill/death cooldown state. Combo state is
                                // left as it is.
                                killStreak = 0;
                                lastKillTime = 0;
                                autoScreenshotTakenThisComboChain = false;
                                KillStats.resetAll();
                                // Clear recent kills & pending chats so a reset forgets everything
                                RecentKills.clear();
                                pendingChats.clear();
                                stopOverlay();
                                lastKillTriggerMs = 0L;
                                lastDeathTriggerMs = 0L;
                                lastVictimUuid = null;
                                lastVictimTriggerMs = 0L;
                                msg(ctx.getSource(), "Session reset.");
                            });
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("resetstreak")
                        .executes(ctx -> {
                            runOnClient(() -> {
                                killStreak = 0;
                                lastKillTime = 0;
                                autoScreenshotTakenThisComboChain = false;
                                KillStats.resetStreak();
                                msg(ctx.getSource(), "Streak reset.");
                            });
                            return 1;
                        })
                    )
                    .then(ClientCommands.literal("autochat")
                        .then(ClientCommands.literal("status")
                            .executes(ctx -> {
                                runOnClient(() -> {
                                    long now = System.currentTimeMillis();
                                    msg(ctx.getSource(), "Pending auto-chats: " + pendingChats.size());
                                    // Show up to 5 entries
                                    int shown = 0;
                                    for (PendingChat pc : pendingChats) {
                                        // The post-increment lets exactly five entries through
                                        // before the break.
                                        if (shown++ >= 5) break;
                                        long ttlLeft = Math.max(0, pc.expiresAtMs - now);
                                        long sendIn = Math.max(0, pc.sendAtMs - now);
                                        long retryIn = Math.max(0, pc.nextAttemptAtMs - now);
                                        String kind = pc.isKill ? "kill" : "death";
                                        msg(ctx.getSource(), kind + " in " + sendIn + "ms (retry " + retryIn + "ms, ttl " + ttlLeft + "ms, attempts " + pc.attempts + "): " + pc.message);
                                    }
                                    if (pendingChats.size() > 5) {
                                        msg(ctx.getSource(), "(showing first 5 only)");
                                    }
                                });
                                return 1;
                            }))
                        .then(ClientCommands.literal("clear")
                            .executes(ctx -> {
                                runOnClient(() -> {
                                    pendingChats.clear();
                                    msg(ctx.getSource(), "Auto-chat queue cleared.");
                                });
                                return 1;
                            }))
                    )
                    .then(ClientCommands.literal("preset")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                            .executes(ctx -> {
                                runOnClient(() -> {
                                    String preset = StringArgumentType.getString(ctx, "name");
                                    // applyPreset returns the text shown to the user, for any
                                    // preset name.
                                    String result = EvnoTixSettings.applyPreset(preset);
                                    msg(ctx.getSource(), result);
                                });
                                return 1;
                            })
                        )
                    )
            );
        });

        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, HUD_ELEMENT_ID, EvnoTixMod::renderOverlay);
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, COMBO_HUD_ELEMENT_ID, EvnoTixMod::renderComboHud);
    }

    /**
     * Queues the action on the client's task executor, so command actions run on the client thread
     * rather than inside the dispatcher call.
     */
    private static void runOnClient(Runnable action) {
        Minecraft.getInstance().execute(action);
    }

    private static void msg(FabricClientCommandSource source, String text) {
        source.sendFeedback(Component.literal("§7[Kill Overlay] §f" + text));
    }

    /**
     * Gate for rendering: required world/player, enabled (or preview), and menu policy.
     * Death overlay is allowed over any screen even with hideInMenus.
     */
    private static boolean canRenderNow(Minecraft mc, EvnoTixSettings cfg) {
        // Used only by the tick countdown. renderOverlay repeats the same checks inline, so the
        // two need to be kept in step.
        if (mc == null || mc.level == null || mc.player == null) return false;
        if (!cfg.enabled && !previewForceRender) return false;
        if (cfg.hideInMenus && mc.screen != null) {
            if (activeOverlayKind != OverlayKind.DEATH) return false;
        }
        return true;
    }

    public static void openSettingsScreen(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        try {
            // Catches Throwable, so a class-loading error from a missing Cloth Config library also
            // falls back to the built-in screen.
            mc.setScreen(ClothConfigCompat.create(parent));
            DebugLog.log("EvnoTixMod.openSettingsScreen", "ui_opened", Map.of("ui", "cloth_config"));
        } catch (Throwable ignored) {
            // Cloth-config missing or broken; fall back.
            mc.setScreen(new EvnoTixSettingsScreen(parent));
            DebugLog.log("EvnoTixMod.openSettingsScreen", "ui_opened", Map.of("ui", "native_fallback"));
        }
    }

    /** Show overlay with current settings. Forces render (ignores enabled). */
    public static void previewOverlay() {
        EvnoTixSettings s = EvnoTixSettings.get();
        // Setting previewForceRender lets the overlay draw even with the mod disabled. The tick
        // handler clears it when the countdown ends.
        previewForceRender = true;
        // The kill preview uses the static message and color, without the random, streak or
        // color-cycle choices of a real kill, and plays the streak sound.
        showOverlay(OverlayKind.KILL,
            MessageFormatter.format(s.killMessage, null, s, KillStats.currentStreak()),
            s.textColorRgb,
            s.showSubtitle ? s.subtitleMessage : "",
            s.getDisplayTicks(),
            s.getFadeTicks());
        playKillSound(KillSoundType.STREAK);
    }

    public static void previewDeathOverlay() {
        EvnoTixSettings s = EvnoTixSettings.get();
        previewForceRender = true;
        // The death preview plays no sound. The streak passed in is at least 1.
        showOverlay(OverlayKind.DEATH,
            MessageFormatter.format(s.deathMessage, null, s, Math.max(1, KillStats.currentStreak())),
            s.deathTextColorRgb,
            s.showDeathSubtitle ? s.deathSubtitleMessage : "",
            s.getDeathDisplayTicks(),
            s.getDeathFadeTicks());
    }

    /**
     * Clears the preview flag as well, so a stopped preview cannot keep drawing.
     */
    private static void stopOverlay() {
        overlayTicksRemaining = 0;
        previewForceRender = false;
    }

    private enum KillSoundType {
        NORMAL,
        STREAK,
        FIRST_BLOOD
    }

    /**
     * Trigger a kill overlay for the given victim. Duplicate triggers are suppressed
     * by victim UUID and a time-based cooldown.
     */
    public static void triggerKillOverlay(LivingEntity victim) {
        // Order of gates: enabled and a victim, player-only filter, same-victim suppression,
        // cooldown. Only then are timestamps recorded. Exactly one of three paths then runs:
        // streak message, first blood, or normal message. Each shows the overlay, plays a sound
        // and calls finishKill.
        EvnoTixSettings cfg = EvnoTixSettings.get();
        DebugLog.log("EvnoTixMod.triggerKillOverlay", "entered", Map.of("enabled", cfg.enabled, "victimNull", victim == null, "victimType", victim != null ? victim.getClass().getSimpleName() : "null", "onlyPlayerKills", cfg.onlyPlayerKills));
        if (!cfg.enabled || victim == null) return;
        if (cfg.onlyPlayerKills && !(victim instanceof Player)) return;
        long nowMs = System.currentTimeMillis();
        // Suppress repeated triggers for the same victim within a second.
        UUID victimId = victim.getUUID();
        // A null UUID never matches, so it skips this check and relies on the cooldown.
        if (victimId != null && victimId.equals(lastVictimUuid) && (nowMs - lastVictimTriggerMs) < 1000L) {
            DebugLog.log("EvnoTixMod.triggerKillOverlay", "suppressed_duplicate_victim", Map.of("victimId", String.valueOf(victimId), "msSinceLast", nowMs - lastVictimTriggerMs));
            return;
        }
        // Example: killCooldownMs 300 and a kill 200 ms after the last accepted one means it is
        // ignored without updating any timestamp.
        boolean inCooldown = (nowMs - lastKillTriggerMs) < cfg.killCooldownMs;
        if (inCooldown) {
            DebugLog.log("EvnoTixMod.triggerKillOverlay", "suppressed_cooldown", Map.of("msSinceLast", nowMs - lastKillTriggerMs, "cooldownMs", cfg.killCooldownMs));
            return;
        }
        lastKillTriggerMs = nowMs;
        lastVictimUuid = victimId;
        lastVictimTriggerMs = nowMs;

        // Read before KillStats.onKill, so zero session kills means this is the first kill
        // counted.
        boolean firstBlood = cfg.firstBloodEnabled && KillStats.sessionKills() == 0;

        // Example: a timeout of 10 s gives 10000 ms. A kill 12 s after the previous one restarts
        // the streak at 1.
        long streakTimeoutMs = cfg.streakTimeoutSeconds * 1000L;

        if (cfg.streakEnabled) {
            if (nowMs - lastKillTime > streakTimeoutMs) {
                killStreak = 0;
                autoScreenshotTakenThisComboChain = false;
            }
            killStreak++;
            lastKillTime = nowMs;

            // Streaks of 2 or more replace first blood and the normal message, and pass true to
            // KillStats.onKill themselves. The other paths reach the shared onKill call below.
            if (killStreak >= 2 && cfg.streakMessages.length > 0) {
                KillStats.onKill(true, killStreak);
                // Streak 2 uses entry 0. Higher streaks stick at the last entry: with 3 messages,
                // streak 10 gives min(8, 2) = 2.
                int idx = Math.min(killStreak - 2, cfg.streakMessages.length - 1);
                String msg = MessageFormatter.format(cfg.streakMessages[idx], victim, cfg, killStreak);
                showOverlay(OverlayKind.KILL, msg, cfg.streakColorRgb, "", cfg.getDisplayTicks(), cfg.getFadeTicks());
                playKillSound(KillSoundType.STREAK);
                finishKill(victim, msg);
                return;
            }
        } else {
            killStreak = 0;
            autoScreenshotTakenThisComboChain = false;
        }

        KillStats.onKill(cfg.streakEnabled, killStreak);

        if (firstBlood) {
            String fb = MessageFormatter.format(cfg.firstBloodMessage, victim, cfg, 1);
            showOverlay(OverlayKind.KILL, fb, cfg.streakColorRgb, "", cfg.getDisplayTicks(), cfg.getFadeTicks());
            playKillSound(KillSoundType.FIRST_BLOOD);
            finishKill(victim, fb);
            return;
        }

        String msgTemplate = chooseTemplate(cfg.killMessage, cfg.randomKillMessages, cfg.useRandomKillMessages);
        String subtitleTemplate = chooseTemplate(cfg.subtitleMessage, cfg.randomSubtitleMessages, cfg.useRandomSubtitleMessages);
        // Color cycling picks a palette entry from the session kill count, read after
        // KillStats.onKill has run for this kill.
        int chosenColor = resolveOverlayColor(cfg);
        String msg = MessageFormatter.format(msgTemplate, victim, cfg, killStreak);
        // The combo suffix is only added on the normal path, for a combo above 1 whose last hit is
        // still inside the window.
        if (cfg.pvpComboCounterEnabled && comboCount > 1 && isComboActive(cfg, System.currentTimeMillis())) {
            msg = msg + "  [COMBO x" + comboCount + "]";
        }
        String subtitle = cfg.showSubtitle ? MessageFormatter.format(subtitleTemplate, victim, cfg, killStreak) : "";
        showOverlay(OverlayKind.KILL, msg, chosenColor, subtitle, cfg.getDisplayTicks(), cfg.getFadeTicks());
        playKillSound(KillSoundType.NORMAL);
        finishKill(victim, msg);
        DebugLog.log("EvnoTixMod.triggerKillOverlay", "shown", Map.of("msg", msg, "comboCount", comboCount, "killStreak", killStreak));
    }

    /**
     * Shared tail of every kill path: recent-kill list, optional local chat line, kill auto-chat
     * scheduling and a log line.
     */
    private static void finishKill(LivingEntity victim, String msg) {
        RecentKills.add(victim.getName().getString());
        announceChat(victim, msg);
        // Queue the kill auto-chat if enabled.
        scheduleAutoChat(true, victim, null);
        LOGGER.info("[EvnoTix] {}", msg);
    }

    private static void announceChat(LivingEntity victim, String msg) {
        EvnoTixSettings cfg = EvnoTixSettings.get();
        // The line goes only to the local player's chat through sendSystemMessage and is not sent
        // to the server.
        if (!cfg.chatAnnouncement) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        mc.player.sendSystemMessage(Component.literal("§7[Kill] §f" + msg + " §8(" + victim.getName().getString() + ")"));
    }

    /**
     * Draws the overlay while the countdown runs, using the same gates as canRenderNow. With
     * hideInMenus and an open screen only a death overlay is drawn here, and the screen hook draws
     * it as well.
     */
    private static void renderOverlay(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        if (overlayTicksRemaining <= 0) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        EvnoTixSettings cfg = EvnoTixSettings.get();
        if (!cfg.enabled && !previewForceRender) return;

        // Death overlay is allowed over any screen even when hideInMenus; kill/streak respect hideInMenus
        if (cfg.hideInMenus && mc.screen != null) {
            if (activeOverlayKind != OverlayKind.DEATH) {
                if (activeOverlayKind == OverlayKind.KILL) DebugLog.log("EvnoTixMod.renderOverlay", "render_blocked", Map.of("reason", "hideInMenus_non_death", "screen", mc.screen.getClass().getSimpleName()));
                return;
            }
        }

        if (!debugOverlayLoggedThisActivation) {
            debugOverlayLoggedThisActivation = true;
            if (activeOverlayKind == OverlayKind.DEATH) DebugLog.log("EvnoTixMod.renderOverlay", "death_overlay_rendering", Map.of("ticksRemaining", overlayTicksRemaining, "screen", mc.screen != null ? mc.screen.getClass().getSimpleName() : "none", "hideInMenus", cfg.hideInMenus));
        }

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        OverlayRenderer.draw(graphics, mc.font, screenW, screenH,
            currentMessage, currentSubtitle, currentColorRGB,
            overlayTicksRemaining, overlayDisplayTicks, overlayFadeTicks, cfg, activeOverlayKind == OverlayKind.DEATH);
        // The session counter is drawn only while an overlay is visible, at the top-right corner 8
        // px from the edges.
        if (cfg.showSessionCounter) {
            String stat = "Kills: " + KillStats.sessionKills();
            if (cfg.streakEnabled && KillStats.currentStreak() > 0) {
                stat += "  |  x" + KillStats.currentStreak();
            }
            graphics.text(mc.font, stat, screenW - mc.font.width(stat) - 8, 8, 0xAAFFFFFF, true);
        }
    }

    /**
     * Runs every frame. Leaving the world clears the combo count and visibility deadline.
     * pvpComboHudIgnoreMenus lets the counter show over screens even when hideInMenus is set.
     */
    private static void renderComboHud(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            comboCount = 0;
            comboVisibleUntilMs = 0L;
            return;
        }

        EvnoTixSettings cfg = EvnoTixSettings.get();
        if (!cfg.enabled) return;
        if (!cfg.pvpComboCounterEnabled || !cfg.pvpComboHudEnabled) return;
        if (cfg.hideInMenus && mc.screen != null && !cfg.pvpComboHudIgnoreMenus) return;

        long now = System.currentTimeMillis();
        if (comboCount > 0 && now > comboVisibleUntilMs) {
            resetCombo();
        }

        int shownCombo = Math.max(0, comboCount);
        // With no combo, alpha stays 1 and ComboHudRenderer is still called with 0. With a combo,
        // the alpha falls to 0 over the hide delay, and a value of 0 skips drawing.
        float alpha = shownCombo <= 0 ? 1.0F : comboHudAlpha(cfg, now);
        if (alpha <= 0.0F) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        ComboHudRenderer.draw(graphics, mc.font, screenW, screenH, shownCombo, alpha, cfg);
    }

    /**
     * Replaces any overlay already running and restarts the countdown. Display ticks are at least
     * 1 and the fade is clamped to 1..display. Example: display 60 and fade 100 give fade 60,
     * while display 0 gives display 1 and fade 1.
     */
    private static void showOverlay(OverlayKind kind, String message, int colorRGB, String subtitle, int displayTicks, int fadeTicks) {
        activeOverlayKind = kind;
        currentMessage = message;
        currentSubtitle = subtitle != null ? subtitle : "";
        currentColorRGB = colorRGB;
        overlayDisplayTicks = Math.max(1, displayTicks);
        overlayFadeTicks = Math.max(1, Math.min(overlayDisplayTicks, fadeTicks));
        overlayTicksRemaining = overlayDisplayTicks;
    }

    /**
     * Play the configured sound with pitch randomization.
     */
    private static void playKillSound(KillSoundType type) {
        // Gates: sound enabled, streak-only mode (first blood still plays), global cooldown, a
        // player present.
        EvnoTixSettings cfg = EvnoTixSettings.get();
        if (!cfg.soundEnabled) return;
        if (cfg.soundOnStreakOnly && type == KillSoundType.NORMAL) return;

        long now = System.currentTimeMillis();
        // The cooldown covers all kill sound types together. A cooldown of 0 or less turns it off.
        if (cfg.soundCooldownMs > 0 && (now - lastSoundPlayMs) < cfg.soundCooldownMs) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        try {
            Identifier loc = selectSoundId(cfg, type);
            SoundEvent se = SoundEvent.createVariableRangeEvent(loc);

            // Example: pitch 1.0 and range 0.3 give an offset in [-0.3, 0.3). The result is then
            // clamped to 0.5..2.0, so pitch 1.9 plus 0.2 plays at 2.0.
            float pitch = cfg.soundPitch;
            if (cfg.randomizePitch && cfg.pitchRandomRange > 0) {
                float offset = (ThreadLocalRandom.current().nextFloat() * 2f - 1f) * cfg.pitchRandomRange;
                pitch = pitch + offset;
            }
            pitch = Math.max(0.5f, Math.min(2.0f, pitch));

            mc.player.playSound(se, cfg.soundVolume, pitch);
            // The timestamp only moves when playSound returned without throwing, so a failed sound
            // does not start the cooldown.
            lastSoundPlayMs = now;
        } catch (Exception e) {
            LOGGER.warn("[EvnoTix] Sound failed: {}", cfg.soundEvent);
        }
    }

    /**
     * Trigger the death overlay, when it is enabled. Called when the local player dies.
     * Optionally announces in chat, plays a sound and schedules a death
     * auto-chat message (with delay) that is sent once the player is alive again.
     */
    public static void triggerDeathOverlay() {
        // Unlike kills, the cooldown, streak reset, chat line, sound and auto-chat all still run
        // when deathOverlayEnabled is off. Only showOverlay and its log line depend on it.
        EvnoTixSettings cfg = EvnoTixSettings.get();
        Minecraft mc = Minecraft.getInstance();
        DebugLog.log("EvnoTixMod.triggerDeathOverlay", "entered", Map.of("deathOverlayEnabled", cfg.deathOverlayEnabled, "enabled", cfg.enabled, "deathAutoChatEnabled", cfg.deathAutoChatEnabled, "spectator", mc != null && mc.player != null && mc.player.isSpectator(), "health", mc != null && mc.player != null ? mc.player.getHealth() : -1));
        if (!cfg.enabled) return;

        // Cooldown to prevent multi-signal duplication.
        long nowMs = System.currentTimeMillis();
        // Several death signals in one death arrive within 500 ms and collapse into a single
        // trigger.
        if (nowMs - lastDeathTriggerMs < 500L) {
            DebugLog.log("EvnoTixMod.triggerDeathOverlay", "suppressed_cooldown", Map.of("msSinceLast", nowMs - lastDeathTriggerMs));
            return;
        }
        lastDeathTriggerMs = nowMs;

        // Death messages can be static or random
        String msgTemplate = chooseTemplate(cfg.deathMessage, cfg.deathRandomMessages, cfg.deathUseRandomMessages);
        String subTemplate = chooseTemplate(cfg.deathSubtitleMessage, cfg.deathRandomSubtitles, cfg.deathUseRandomSubtitles);

        // The message gets the streak before the reset below, so {streak}-style placeholders show
        // the streak that was lost, at least 1.
        String msg = MessageFormatter.format(msgTemplate, null, cfg, Math.max(1, killStreak));
        String sub = cfg.showDeathSubtitle
            ? MessageFormatter.format(subTemplate, null, cfg, 1)
            : "";

        // Show death overlay (separate style from kill); with it off, the rest of the death still runs.
        if (cfg.deathOverlayEnabled) showOverlay(OverlayKind.DEATH, msg, cfg.deathTextColorRgb, sub, cfg.getDeathDisplayTicks(), cfg.getDeathFadeTicks());

        // The flag is cleared only when an overlay countdown ends, so with the overlay on this
        // logs once per death overlay.
        if (cfg.deathOverlayEnabled && !debugDeathTriggerLoggedThisActivation) {
            debugDeathTriggerLoggedThisActivation = true;
            String screenName = (mc != null && mc.screen != null) ? mc.screen.getClass().getName() : "none";
            LOGGER.info("[EvnoTix] Death overlay triggered (screen={}, hideInMenus={}, displayTicks={})", screenName, cfg.hideInMenus, cfg.getDeathDisplayTicks());
        }

        // Death resets the killstreak.
        if (cfg.deathResetStreak) {
            killStreak = 0;
            KillStats.resetStreak();
            autoScreenshotTakenThisComboChain = false;
        }

        if (cfg.deathChatAnnouncement) {
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal("§c" + msg));
            }
        }

        if (cfg.deathSoundEnabled) {
            playDirectSound(cfg.deathSoundEvent, cfg.deathSoundVolume, cfg.deathSoundPitch);
        }

        // Schedule a death chat message when enabled (respawn/connection gated in sendPendingChats).
        Entity killer = null;
        if (mc.player != null && mc.player.getLastDamageSource() != null) {
            killer = mc.player.getLastDamageSource().getEntity();
        }
        scheduleAutoChat(false, null, killer);
    }

    /**
     * Plays a given sound id directly, without the kill-sound cooldown. Volume is clamped to 0..1
     * and pitch to 0.5..2.0. Any failure is swallowed.
     */
    private static void playDirectSound(String soundEventId, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        try {
            Identifier loc = parseSoundId(soundEventId);
            SoundEvent se = SoundEvent.createVariableRangeEvent(loc);
            mc.player.playSound(se, Math.max(0f, Math.min(1f, volume)), Math.max(0.5f, Math.min(2.0f, pitch)));
        } catch (Exception ignored) {
            // Keep silent.
        }
    }

    /**
     * Called from the attack callback for living targets. It counts only while the mod and the
     * combo counter are enabled, and can be limited to player targets.
     */
    private static void recordComboHit(LivingEntity victim) {
        EvnoTixSettings cfg = EvnoTixSettings.get();
        if (!cfg.enabled) return;
        if (!cfg.pvpComboCounterEnabled) return;
        if (cfg.pvpComboCountPlayersOnly && !(victim instanceof Player)) return;

        long now = System.currentTimeMillis();
        // Example with a 2000 ms window: hits at 0, 1500 and 4000 ms give combo 1, 2, then 1 again
        // because the gap of 2500 is outside the window. lastComboHitMs of 0 after a reset puts
        // the first hit outside the window.
        if (now - lastComboHitMs <= cfg.pvpComboWindowMs) {
            comboCount = Math.max(1, comboCount + 1);
        } else {
            comboCount = 1;
        }
        lastComboHitMs = now;
        // The counter stays visible for the window plus the hide delay. Example: a hit at 5000
        // with window 2000 and delay 1000 expires after 8000.
        comboVisibleUntilMs = now + cfg.pvpComboWindowMs + cfg.pvpComboHideDelayMs;

        DebugLog.log("EvnoTixMod.recordComboHit", "combo_incremented", Map.of("comboCount", comboCount, "victimType", victim.getClass().getSimpleName()));

        // Each counted hit may take an automatic screenshot once the combo reaches the threshold.
        maybeAutoScreenshot(cfg);
    }

    /**
     * False until some damage has been recorded, because lastLocalDamageMs starts at 0. Example:
     * damage 300 ms ago with a 500 ms window returns true.
     */
    public static boolean wasRecentlyDamaged(long windowMs) {
        return lastLocalDamageMs > 0L && (System.currentTimeMillis() - lastLocalDamageMs) < windowMs;
    }

    /**
     * Public hook that takes a DamageSource. It returns before recording the damage time when no
     * combo is running, and resets the combo only when a player other than the local one is behind
     * the damage.
     */
    public static void maybeResetComboFromDamage(DamageSource source, String hookName) {
        if (comboCount <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        lastLocalDamageMs = System.currentTimeMillis();
        Player local = mc.player;
        Player attacker = resolveAttackingPlayer(local, source);

        DebugLog.log("EvnoTixMod.maybeResetComboFromDamage", attacker != null ? "reset" : "no_attacker", Map.of("hook", hookName, "comboCount", comboCount, "attacker", attacker != null ? attacker.getName().getString() : "null", "sourceNull", source == null));
        if (attacker == null) return;

        resetComboWithLog(hookName, attacker, source);
    }

    /**
     * Tick-driven counterpart: uses the player's last damage source, then falls back to the last
     * entity that hurt the player. Damage from mobs or the environment leaves the combo alone.
     */
    public static void maybeResetComboFromLocalHurt(String hookName) {
        if (comboCount <= 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        Player local = mc.player;
        DamageSource source = local.getLastDamageSource();
        Player attacker = resolveAttackingPlayer(local, source);
        if (attacker == null) {
            attacker = resolveAttackingPlayerFromHurtByMob(local);
        }
        DebugLog.log("EvnoTixMod.maybeResetComboFromLocalHurt", attacker != null ? "reset" : "no_attacker", Map.of("hook", hookName, "comboCount", comboCount, "attacker", attacker != null ? attacker.getName().getString() : "null"));
        if (attacker == null) return;

        resetComboWithLog(hookName, attacker, source);
    }

    /**
     * Reads the previous count before resetCombo clears it, so the log shows the combo that was
     * lost.
     */
    private static void resetComboWithLog(String hookName, Player attacker, DamageSource source) {
        int prevCombo = comboCount;
        resetCombo();
        DebugLog.log("EvnoTixMod.resetComboWithLog", "combo_reset", Map.of("hook", hookName, "prevCombo", prevCombo, "attacker", attacker.getName().getString()));

        LOGGER.debug("[EvnoTix] Combo reset by {} (attacker={}, source={}, direct={})",
            hookName,
            attacker.getName().getString(),
            source != null ? source.getEntity() : null,
            source != null ? source.getDirectEntity() : null);
    }

    /**
     * Looks in three places, in order: the source entity, the direct entity, and the owner of a
     * projectile. The local player is excluded each time, so self-inflicted damage such as one's
     * own arrow never counts.
     */
    private static Player resolveAttackingPlayer(Player local, DamageSource source) {
        if (local == null || source == null) return null;

        Entity src = source.getEntity();
        if (src instanceof Player srcPlayer && srcPlayer != local) return srcPlayer;

        Entity direct = source.getDirectEntity();
        if (direct instanceof Player directPlayer && directPlayer != local) return directPlayer;

        if (direct instanceof Projectile proj) {
            Entity owner = proj.getOwner();
            if (owner instanceof Player ownerPlayer && ownerPlayer != local) return ownerPlayer;
        }

        return null;
    }

    /**
     * Fallback for when the damage source names no player. It returns the last mob that hurt the
     * local player, but only if that is another player.
     */
    private static Player resolveAttackingPlayerFromHurtByMob(Player local) {
        if (local == null) return null;
        Entity hurtBy = local.getLastHurtByMob();
        if (hurtBy instanceof Player attacker && attacker != local) return attacker;
        return null;
    }

    /**
     * Clears the screenshot flag as well, so the next combo chain can screenshot again.
     */
    public static void resetCombo() {
        comboCount = 0;
        lastComboHitMs = 0L;
        comboVisibleUntilMs = 0L;
        autoScreenshotTakenThisComboChain = false;
        LOGGER.debug("[EvnoTix] Combo reset – screenshot flag cleared");
    }

    /**
     * Only the counting window is checked here, not the hide delay. A combo that is still visible
     * but past its window does not decorate kill messages.
     */
    private static boolean isComboActive(EvnoTixSettings cfg, long nowMs) {
        return comboCount > 0 && (nowMs - lastComboHitMs) <= cfg.pvpComboWindowMs;
    }

    /**
     * Full alpha inside the window, then a linear fade over the hide delay. Example: window 3000,
     * delay 1000, last hit at 0: at 2000 alpha is 1, at 3500 it is 0.5, after 4000 it is 0. With
     * no delay the alpha drops straight to 0.
     */
    private static float comboHudAlpha(EvnoTixSettings cfg, long nowMs) {
        if (comboCount <= 0) return 0f;

        long activeUntil = lastComboHitMs + cfg.pvpComboWindowMs;
        long visibleUntil = activeUntil + Math.max(0, cfg.pvpComboHideDelayMs);

        if (nowMs > visibleUntil) return 0f;
        if (nowMs <= activeUntil) return 1f;

        if (cfg.pvpComboHideDelayMs <= 0) return 0f;
        float t = (float) (nowMs - activeUntil) / cfg.pvpComboHideDelayMs;
        return Math.max(0f, 1f - Math.min(1f, t));
    }

    /**
     * Takes at most one screenshot per combo chain, once comboCount reaches the threshold.
     */
    private static void maybeAutoScreenshot(EvnoTixSettings cfg) {
        if (!cfg.pvpAutoScreenshotOnStreak) return;
        if (autoScreenshotTakenThisComboChain) return;
        if (comboCount < cfg.pvpAutoScreenshotStreakThreshold) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        // The flag is set before the grab, so a failed screenshot is not retried within the same
        // chain. A chat notice is posted instead.
        autoScreenshotTakenThisComboChain = true;

        try {
            File gameDir = FabricLoader.getInstance().getGameDir().toFile();
            RenderTarget framebuffer = mc.getMainRenderTarget();

            // Screenshot.grab writes under the game directory and reports its result message to
            // the local player's chat.
            Screenshot.grab(
                gameDir,
                framebuffer,
                mc.player::sendSystemMessage
            );
        } catch (Exception e) {
            mc.player.sendSystemMessage(
                Component.literal("§7[Kill Overlay] §fScreenshot moment! (Auto-screenshot failed)")
            );
        }
    }

    /**
     * A non-empty variation list overrides the type-specific sound, so streak and first-blood
     * sounds are only used when no variation parses.
     */
    private static Identifier selectSoundId(EvnoTixSettings cfg, KillSoundType type) {
        if (cfg.useSoundVariations) {
            List<Identifier> variants = parseSoundList(cfg.soundVariationEvents);
            if (!variants.isEmpty()) {
                return variants.get(ThreadLocalRandom.current().nextInt(variants.size()));
            }
        }
        return switch (type) {
            case STREAK -> parseSoundId(cfg.streakSoundEvent);
            case FIRST_BLOOD -> parseSoundId(cfg.firstBloodSoundEvent);
            case NORMAL -> parseSoundId(cfg.soundEvent);
        };
    }

    /**
     * Entries that fail to parse are skipped, so a list with only bad ids comes back empty.
     */
    private static List<Identifier> parseSoundList(String raw) {
        List<Identifier> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        String[] parts = raw.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            try { out.add(parseSoundId(trimmed)); } catch (Exception ignored) { }
        }
        return out;
    }

    /**
     * The pool is comma-separated, so a template that contains a comma cannot be put in the pool.
     * An empty or blank pool falls back to the primary template, and a null primary becomes "".
     */
    private static String chooseTemplate(String primary, String randomPoolRaw, boolean useRandom) {
        String fallback = primary == null ? "" : primary;
        if (!useRandom) return fallback;

        List<String> candidates = parseCsv(randomPoolRaw);
        if (candidates.isEmpty()) return fallback;
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    /**
     * Example: session kills 5 and a three-color palette give index 5 % 3 = 2. An empty or
     * unparseable palette gives the fixed text color.
     */
    private static int resolveOverlayColor(EvnoTixSettings cfg) {
        if (!cfg.colorCycleEnabled) return cfg.textColorRgb;

        List<Integer> colors = parseColorPalette(cfg.colorCyclePalette);
        if (colors.isEmpty()) return cfg.textColorRgb;

        int idx = Math.max(0, KillStats.sessionKills()) % colors.size();
        return colors.get(idx);
    }

    /**
     * Splits on commas, trims each piece and drops empty ones. For example "a, ,b," gives [a, b].
     */
    private static List<String> parseCsv(String raw) {
        List<String> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        String[] parts = raw.split(",");
        for (String part : parts) {
            String t = part.trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    /**
     * Accepts tokens with or without "#". Example: "#FF8800" gives 0xFF8800. A token too large for
     * an int, such as eight hex digits starting with F, throws in parseInt and is skipped. The
     * mask keeps only the low 24 bits.
     */
    private static List<Integer> parseColorPalette(String raw) {
        List<Integer> out = new ArrayList<>();
        for (String token : parseCsv(raw)) {
            try {
                String hex = token.startsWith("#") ? token.substring(1) : token;
                out.add(Integer.parseInt(hex, 16) & 0xFFFFFF);
            } catch (Exception ignored) { }
        }
        return out;
    }

    /**
     * A blank id falls back to the experience orb pickup sound. An id without a namespace gets
     * "minecraft", so "entity.player.levelup" becomes minecraft:entity.player.levelup. An invalid
     * id can throw, and every caller catches that.
     */
    private static Identifier parseSoundId(String raw) {
        if (raw == null || raw.isBlank()) {
            return Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup");
        }
        if (raw.contains(":")) {
            return Identifier.parse(raw);
        }
        return Identifier.fromNamespaceAndPath("minecraft", raw);
    }
}
