package com.evnotix.client;

import com.evnotix.config.EvnoTixSettings;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves template placeholders to their display-ready form.
 *
 * <p>Supported tokens:</p>
 * <ul>
 *   <li>{@code {player}} or {@code %player%} — victim name (only when the
 *       "use victim name" flag is on, otherwise removed)</li>
 *   <li>{@code {streak}} — given streak value (at least 1)</li>
 *   <li>{@code {kills}} — session-total kill count</li>
 *   <li>{@code {best}} — best streak</li>
 *   <li>{@code {creator}} — reserved (always replaced with nothing)</li>
 *   <li>{@code {time}} — current local-time HH:mm</li>
 * </ul>
 *
 * <p>If {@link EvnoTixSettings#uppercaseText} is on, the rendered
 * string is uppercased after substitution. The result is trimmed.</p>
 */
public final class MessageFormatter {
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

    private MessageFormatter() {
    }

    public static String format(String template, LivingEntity victim, EvnoTixSettings cfg, int streak) {
        if (template == null) return "";
        String out = template;
        // Removing the tokens can leave doubled inner spaces. trim only strips the ends.
        if (cfg.useVictimName && victim != null) {
            String name = victim.getName().getString();
            out = out.replace("{player}", name).replace("%player%", name);
        } else {
            out = out.replace("{player}", "").replace("%player%", "");
        }
        // A streak below 1, such as 0 when streaks are off, renders as 1.
        out = out.replace("{streak}", Integer.toString(Math.max(1, streak)));
        out = out.replace("{kills}", Integer.toString(KillStats.sessionKills()));
        out = out.replace("{best}", Integer.toString(KillStats.bestStreak()));
        out = out.replace("{creator}", "");
        // The clock is read on every call, so each message shows its own format time.
        out = out.replace("{time}", LocalTime.now().format(TIME_FMT));
        // Runs after substitution, so victim names are uppercased too. Uses the default locale.
        if (cfg.uppercaseText) out = out.toUpperCase();
        return out.trim();
    }
}
