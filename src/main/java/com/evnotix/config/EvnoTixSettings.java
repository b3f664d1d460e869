/*
 * Holds the user-tunable options for the kill and death overlays, streaks, automated chat, the PvP
 * HUD and sounds as public fields, with one shared instance reached through get(). load() reads
 * evnotix.json from the Fabric config directory with Gson, and writes a fresh defaults file when
 * none exists; save() writes the sanitized instance back. sanitized() repairs nulls, truncates
 * strings, clamps numbers, replaces unknown enum names and passes recentFeedMax to RecentKills.
 * defaults, copy, load, apply and applyPreset all pass their results through it, so the shared
 * instance stays inside those bounds unless a caller edits its fields directly.
 */
package com.evnotix.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evnotix.EvnoTixMod;
import com.evnotix.client.RecentKills;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class EvnoTixSettings {
	public static final int CONFIG_VERSION = 1;
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Built at class initialization through defaults(), so first touching this class already calls
	 * RecentKills.setMaxEntries.
	 */
	private static EvnoTixSettings INSTANCE = defaults();

	/**
	 * Stored in the JSON but not compared on load; sanitized() and save() overwrite it with
	 * CONFIG_VERSION.
	 */
	public int configVersion = CONFIG_VERSION;

	// Core
	public boolean enabled = true;
	public boolean onlyPlayerKills = true;
	public boolean hideInMenus = true;
	/**
	 * sanitized() clamps this to 100..3000 ms.
	 */
	public int killCooldownMs = 400;
	public String killMessage = "DOMINATED";
	public boolean useRandomKillMessages = false;
	/**
	 * Comma-separated list kept as one string; sanitized() truncates it to 256 characters, as it
	 * does the other random pools.
	 */
	public String randomKillMessages = "DOMINATED, OUTPLAYED, DELETED, CLIPPED";
	public String subtitleMessage = "";
	public boolean showSubtitle = false;
	public boolean useRandomSubtitleMessages = false;
	public String randomSubtitleMessages = "Too easy, Better luck next time, Sit down";
	public boolean useVictimName = true;
	public boolean uppercaseText = false;
	/**
	 * Converted to ticks at 20 per second by getDisplayTicks(); clamped to 0.5..15 seconds.
	 */
	public float displaySeconds = 3.0f;
	/**
	 * Clamped to at least 0.1 and at most displaySeconds, so a fade never outlasts the overlay it
	 * belongs to.
	 */
	public float fadeSeconds = 0.8f;

	// Visual
	public int textColorRgb = 0xFFAA00;
	public boolean colorCycleEnabled = false;
	public String colorCyclePalette = "FFAA00,FF5555,55FFFF,55FF55,FFFFFF,AA00FF";
	public int subtitleColorRgb = 0xFFCCCCCC;
	/**
	 * Kept as an AnchorPosition constant name; getAnchor() parses it and sanitized() swaps unknown
	 * names for MID_CENTER.
	 */
	public String anchor = AnchorPosition.MID_CENTER.name();
	public int offsetX = 0;
	public int offsetY = -40;
	public float textScale = 3.0f;
	public float minimumTextScale = 1.6f;
	public boolean autoScaleByMessageLength = true;
	public boolean boldText = true;
	public boolean textShadow = true;
	public boolean outlineText = false;

	/** Always forced off by sanitized(). */
	public boolean showBackground = false;
	public int backgroundColorRgb = 0x90080810;

	/**
	 * Tied to animationStyle: setAnimationStyle() sets this true only for POP, and sanitized()
	 * changes POP to FADE when this is false.
	 */
	public boolean popInAnimation = true;
	public String animationStyle = AnimationStyle.POP.name();
	public boolean rainbowText = false;
	/** Always forced off by sanitized(). */
	public boolean showAccentLine = false;
	public boolean glowText = false;

	// Streaks & First blood
	public boolean streakEnabled = true;
	public int streakTimeoutSeconds = 12;
	/**
	 * sanitized() replaces null entries with "STREAK" and cuts each to 48 characters; a null or
	 * empty array gets these five defaults back.
	 */
	public String[] streakMessages = {"DOUBLE KILL", "TRIPLE KILL", "QUAD KILL", "PENTA KILL", "LEGENDARY"};
	public int streakColorRgb = 0xFF5555;
	public boolean showStreakBadge = true;

	public boolean firstBloodEnabled = true;
	public String firstBloodMessage = "FIRST BLOOD";

	// Feed & chat
	public boolean showSessionCounter = false;
	public boolean showRecentKillsFeed = false;
	/**
	 * Clamped to 1..8 and pushed to RecentKills whenever the settings are sanitized, loaded or
	 * applied.
	 */
	public int recentFeedMax = 4;
	public boolean chatAnnouncement = false;

	// Death overlay
	public boolean deathOverlayEnabled = true;
	public String deathMessage = "YOU DIED";
	public String deathSubtitleMessage = "Reset. Refocus. Re-engage.";
	public boolean showDeathSubtitle = true;
	public int deathTextColorRgb = 0xFF5555;
	public boolean deathUseRandomMessages = true;
	public String deathRandomMessages = "YOU DIED, OUTPLAYED, TRY AGAIN";
	public boolean deathUseRandomSubtitles = false;
	public String deathRandomSubtitles = "Back to fight, Get revenge, Stay sharp";
	public float deathDisplaySeconds = 2.4f;
	public float deathFadeSeconds = 0.8f;
	public String deathAnchor = AnchorPosition.MID_CENTER.name();
	public int deathOffsetX = 0;
	public int deathOffsetY = -40;
	public float deathTextScale = 3.0f;
	public float deathMinimumTextScale = 1.6f;
	public boolean deathAutoScaleByMessageLength = true;
	public boolean deathSoundEnabled = true;
	/**
	 * A resource id; normalizeSoundEvent() adds the "minecraft:" namespace when the text has no
	 * colon.
	 */
	public String deathSoundEvent = "minecraft:entity.wither.hurt";

	public float deathSoundVolume = 0.9f;
	public float deathSoundPitch = 0.9f;
	public boolean deathResetStreak = true;
	public boolean deathChatAnnouncement = false;
	public boolean deathWatermarkEnabled = true;
	public int deathBackgroundColorRgb = 0xA0100808;
	public boolean deathUseRedTint = true;
	public boolean deathTriggerOnVoid = true;
	public boolean deathTriggerOnExplosion = true;

	// Automation
	public boolean killAutoChatEnabled = false;
	public String killAutoChatMessage = "gg";
	public boolean killAutoChatUseRandom = false;
	public String killAutoChatRandomPool = "gg, gf, nice";
	public int killAutoChatDelayMs = 0;
	public boolean deathAutoChatEnabled = false;
	public String deathAutoChatMessage = "gg";
	public boolean deathAutoChatUseRandom = false;
	public String deathAutoChatRandomPool = "gg, rip, unlucky";
	public int deathAutoChatDelayMs = 0;

	// Extra PvP quality features
	public boolean pvpShowEnemyCount = false;
	public int pvpEnemyRadius = 12;
	public boolean pvpDamageTakenFlashEnabled = false;
	public int pvpDamageFlashColorRgb = 0x66FF0000;
	public boolean pvpAutoScreenshotOnStreak = false;
	public int pvpAutoScreenshotStreakThreshold = 5;
	public boolean pvpComboCounterEnabled = true;
	public int pvpComboWindowMs = 3500;
	public int pvpComboHideDelayMs = 800;
	public boolean pvpComboCountPlayersOnly = true;

	// PvP HUD
	public boolean pvpComboHudEnabled = true;
	public String pvpComboHudAnchor = AnchorPosition.TOP_LEFT.name();
	public int pvpComboHudOffsetX = 0;
	public int pvpComboHudOffsetY = 0;
	public float pvpComboHudScale = 1.0f;
	public boolean pvpComboHudBold = true;
	public boolean pvpComboHudShadow = true;
	public boolean pvpComboHudShowBackground = true;
	public int pvpComboHudTextColorRgb = 0xFFFFFFFF;
	public int pvpComboHudBackgroundColorArgb = 0x90101018;
	public boolean pvpComboHudIgnoreMenus = false;

	// Sound
	public boolean soundEnabled = true;
	public String soundEvent = "minecraft:entity.experience_orb.pickup";
	public String streakSoundEvent = "minecraft:entity.player.levelup";
	public String firstBloodSoundEvent = "minecraft:ui.toast.challenge_complete";
	public String soundVariationEvents = "minecraft:entity.experience_orb.pickup,minecraft:entity.player.levelup,minecraft:ui.toast.challenge_complete";
	public boolean useSoundVariations = true;
	public float soundVolume = 0.85f;
	public float soundPitch = 1.15f;
	public boolean randomizePitch = true;
	public float pitchRandomRange = 0.16f;
	public int soundCooldownMs = 120;
	public boolean soundOnStreakOnly = false;

	/**
	 * Returns the live shared object, so field edits made through it take effect at once but reach
	 * the file only after save().
	 */
	public static EvnoTixSettings get() {
		return INSTANCE;
	}

	/**
	 * A missing file yields defaults that are written straight away; a file that fails to read or
	 * parse yields defaults too, but the file on disk is left as it was.
	 */
	public static void load() {
		Path configPath = configPath();
		if (!Files.exists(configPath)) {
			INSTANCE = defaults();
			save();
			return;
		}
		try (Reader reader = Files.newBufferedReader(configPath)) {
			EvnoTixSettings loaded = GSON.fromJson(reader, EvnoTixSettings.class);
			// Gson returns null for an empty file, which falls back to defaults.
			INSTANCE = loaded != null ? loaded.sanitized() : defaults();
		} catch (Exception e) {
			EvnoTixMod.LOGGER.warn("[EvnoTix] Could not load config: {}", e.getMessage());
			INSTANCE = defaults();
		}
		RecentKills.setMaxEntries(INSTANCE.recentFeedMax);
	}

	/**
	 * Stores a Gson copy rather than the caller's object, so later edits to from do not leak into
	 * the live settings.
	 */
	public static void apply(EvnoTixSettings from) {
		INSTANCE = from.copy();
		RecentKills.setMaxEntries(INSTANCE.recentFeedMax);
	}

	/**
	 * Only IOException is caught; the config directory is created first so the writer can open the
	 * file on a first run.
	 */
	public static void save() {
		try {
			Files.createDirectories(configPath().getParent());
			INSTANCE.configVersion = CONFIG_VERSION;
			try (Writer writer = Files.newBufferedWriter(configPath())) {
				// sanitized() works in place, so saving also normalizes the live instance, not
				// just the written JSON.
				GSON.toJson(INSTANCE.sanitized(), writer);
			}
		} catch (IOException e) {
			EvnoTixMod.LOGGER.error("[EvnoTix] Could not save config: {}", e.getMessage());
		}
	}

	public static EvnoTixSettings defaults() {
		return new EvnoTixSettings().sanitized();
	}

	/**
	 * A JSON round trip produces a separate object; the static INSTANCE and GSON are not
	 * serialized, only the instance fields.
	 */
	public EvnoTixSettings copy() {
		EvnoTixSettings c = GSON.fromJson(GSON.toJson(this), EvnoTixSettings.class);
		return c != null ? c.sanitized() : defaults();
	}

	/**
	 * Edits this object in place and returns it. Bounds that depend on other fields are set after
	 * those fields: displaySeconds before fadeSeconds, minimumTextScale before textScale.
	 */
	public EvnoTixSettings sanitized() {
		configVersion = CONFIG_VERSION;
		showBackground = false;
		showAccentLine = false;

		// A null string is replaced by its default before truncation, because the string clamp
		// cannot take null.
		killMessage = clamp(killMessage != null ? killMessage : "DOMINATED", 64);
		randomKillMessages = clamp(randomKillMessages != null ? randomKillMessages : "", 256);
		subtitleMessage = clamp(subtitleMessage != null ? subtitleMessage : "", 64);
		randomSubtitleMessages = clamp(randomSubtitleMessages != null ? randomSubtitleMessages : "", 256);
		firstBloodMessage = clamp(firstBloodMessage != null ? firstBloodMessage : "FIRST BLOOD", 48);
		deathMessage = clamp(deathMessage != null ? deathMessage : "YOU DIED", 64);
		deathSubtitleMessage = clamp(deathSubtitleMessage != null ? deathSubtitleMessage : "", 64);
		deathRandomMessages = clamp(deathRandomMessages != null ? deathRandomMessages : "", 256);
		deathRandomSubtitles = clamp(deathRandomSubtitles != null ? deathRandomSubtitles : "", 256);

		// Example: displaySeconds 20 becomes 15, then fadeSeconds 20 is capped to that 15;
		// fadeSeconds 0.05 rises to 0.1.
		displaySeconds = clamp(displaySeconds, 0.5f, 15.0f);
		fadeSeconds = clamp(fadeSeconds, 0.1f, displaySeconds);
		deathDisplaySeconds = clamp(deathDisplaySeconds, 0.5f, 15.0f);
		deathFadeSeconds = clamp(deathFadeSeconds, 0.1f, deathDisplaySeconds);

		minimumTextScale = clamp(minimumTextScale, 1.0f, 6.0f);
		// Example: textScale 1.2 with minimumTextScale 1.6 becomes 1.6; a minimum of 7 is first
		// lowered to 6.
		textScale = clamp(textScale, minimumTextScale, 6.0f);
		offsetX = clamp(offsetX, -500, 500);
		offsetY = clamp(offsetY, -500, 500);
		deathMinimumTextScale = clamp(deathMinimumTextScale, 1.0f, 6.0f);
		deathTextScale = clamp(deathTextScale, deathMinimumTextScale, 6.0f);
		deathOffsetX = clamp(deathOffsetX, -500, 500);
		deathOffsetY = clamp(deathOffsetY, -500, 500);
		killAutoChatMessage = clamp(killAutoChatMessage != null ? killAutoChatMessage : "gg", 128);
		killAutoChatRandomPool = clamp(killAutoChatRandomPool != null ? killAutoChatRandomPool : "", 512);
		killAutoChatDelayMs = clamp(killAutoChatDelayMs, 0, 10000);

		deathAutoChatMessage = clamp(deathAutoChatMessage != null ? deathAutoChatMessage : "gg", 128);
		deathAutoChatRandomPool = clamp(deathAutoChatRandomPool != null ? deathAutoChatRandomPool : "", 512);
		deathAutoChatDelayMs = clamp(deathAutoChatDelayMs, 0, 10000);

		streakTimeoutSeconds = clamp(streakTimeoutSeconds, 3, 60);
		killCooldownMs = clamp(killCooldownMs, 100, 3000);
		recentFeedMax = clamp(recentFeedMax, 1, 8);

		soundVolume = clamp(soundVolume, 0.0f, 1.0f);
		soundPitch = clamp(soundPitch, 0.5f, 2.0f);
		pitchRandomRange = clamp(pitchRandomRange, 0.0f, 0.6f);
		soundCooldownMs = clamp(soundCooldownMs, 0, 5000);
		deathSoundVolume = clamp(deathSoundVolume, 0.0f, 1.0f);
		deathSoundPitch = clamp(deathSoundPitch, 0.5f, 2.0f);
		pvpEnemyRadius = clamp(pvpEnemyRadius, 3, 48);
		pvpAutoScreenshotStreakThreshold = clamp(pvpAutoScreenshotStreakThreshold, 2, 25);
		pvpComboWindowMs = clamp(pvpComboWindowMs, 500, 10000);
		pvpComboHideDelayMs = clamp(pvpComboHideDelayMs, 0, 5000);
		pvpComboHudOffsetX = clamp(pvpComboHudOffsetX, -500, 500);
		pvpComboHudOffsetY = clamp(pvpComboHudOffsetY, -500, 500);
		pvpComboHudScale = clamp(pvpComboHudScale, 0.5f, 4.0f);

		// soundEvent is settled first so the streak and first-blood fallbacks below reuse its
		// normalized value.
		soundEvent = normalizeSoundEvent(clamp(soundEvent != null ? soundEvent : "minecraft:entity.experience_orb.pickup", 128));
		streakSoundEvent = normalizeSoundEvent(clamp(streakSoundEvent != null ? streakSoundEvent : soundEvent, 128));
		firstBloodSoundEvent = normalizeSoundEvent(clamp(firstBloodSoundEvent != null ? firstBloodSoundEvent : soundEvent, 128));
		deathSoundEvent = normalizeSoundEvent(clamp(deathSoundEvent != null ? deathSoundEvent : "minecraft:entity.wither.hurt", 128));
		soundVariationEvents = clamp(soundVariationEvents != null ? soundVariationEvents : "", 256);
		colorCyclePalette = clamp(colorCyclePalette != null ? colorCyclePalette : "", 256);

		// valueOf throws for unknown or null names, and both cases are caught here and reset to
		// MID_CENTER.
		try { AnchorPosition.valueOf(anchor); } catch (Exception ignored) { anchor = AnchorPosition.MID_CENTER.name(); }
		if (deathAnchor == null || deathAnchor.isBlank()) {
			deathAnchor = anchor;
		}
		// Falls back to anchor, which has already been validated above.
		try { AnchorPosition.valueOf(deathAnchor); } catch (Exception ignored) { deathAnchor = anchor; }
		if (pvpComboHudAnchor == null || pvpComboHudAnchor.isBlank()) {
			pvpComboHudAnchor = AnchorPosition.TOP_LEFT.name();
		}
		try { AnchorPosition.valueOf(pvpComboHudAnchor); } catch (Exception ignored) { pvpComboHudAnchor = AnchorPosition.TOP_LEFT.name(); }
		try { AnimationStyle.valueOf(animationStyle); } catch (Exception ignored) { animationStyle = AnimationStyle.POP.name(); }
		// Keeps the stored style consistent with the popInAnimation flag when the file has POP but
		// the flag is off.
		if (!popInAnimation && AnimationStyle.POP.name().equals(animationStyle)) {
			animationStyle = AnimationStyle.FADE.name();
		}

		if (streakMessages == null || streakMessages.length == 0) {
			// defaults() builds a new object whose array is non-empty, so this nested sanitize
			// does not recurse again.
			streakMessages = defaults().streakMessages;
		} else {
			for (int i = 0; i < streakMessages.length; i++) {
				streakMessages[i] = clamp(streakMessages[i] != null ? streakMessages[i] : "STREAK", 48);
			}
		}

		// Runs on every sanitize, which makes defaults(), copy() and save() update RecentKills as
		// well.
		RecentKills.setMaxEntries(recentFeedMax);
		return this;
	}

	/**
	 * Parses again with a fallback because the public field can be set to any text after
	 * sanitizing.
	 */
	public AnchorPosition getAnchor() {
		try {
			return AnchorPosition.valueOf(anchor);
		} catch (Exception e) {
			return AnchorPosition.MID_CENTER;
		}
	}

	/**
	 * position must be non-null; name() is called on it directly.
	 */
	public void setAnchor(AnchorPosition position) {
		anchor = position.name();
	}

	public AnchorPosition getDeathAnchor() {
		try {
			return AnchorPosition.valueOf(deathAnchor);
		} catch (Exception e) {
			return AnchorPosition.MID_CENTER;
		}
	}

	public AnimationStyle getAnimationStyle() {
		try {
			return AnimationStyle.valueOf(animationStyle);
		} catch (Exception e) {
			return AnimationStyle.POP;
		}
	}

	/**
	 * Also sets popInAnimation, so a later sanitize does not change the chosen style.
	 */
	public void setAnimationStyle(AnimationStyle style) {
		animationStyle = style.name();
		popInAnimation = style == AnimationStyle.POP;
	}

	/**
	 * Seconds times 20 ticks, rounded; 3.0 s gives 60 ticks, and the floor of 1 covers values set
	 * below the sanitized range.
	 */
	public int getDisplayTicks() {
		return Math.max(1, Math.round(displaySeconds * 20.0f));
	}

	/**
	 * Capped by the display length; with 3.0 s and 0.8 s this gives min(60, 16) = 16 ticks.
	 */
	public int getFadeTicks() {
		return Math.max(1, Math.min(getDisplayTicks(), Math.round(fadeSeconds * 20.0f)));
	}

	public int getDeathDisplayTicks() {
		return Math.max(1, Math.round(deathDisplaySeconds * 20.0f));
	}

	public int getDeathFadeTicks() {
		return Math.max(1, Math.min(getDeathDisplayTicks(), Math.round(deathFadeSeconds * 20.0f)));
	}

	/**
	 * Works on a copy of the current settings and changes only the fields the preset names;
	 * anything else the user set is kept. The name is trimmed and lower-cased, so " Ranked "
	 * selects ranked, and that normalized name is echoed in the result.
	 */
	public static String applyPreset(String presetNameRaw) {
		String preset = presetNameRaw == null ? "" : presetNameRaw.trim().toLowerCase();
		EvnoTixSettings s = get().copy();

		switch (preset) {
			case "ranked" -> {
				s.textScale = 3.4f;
				s.minimumTextScale = 1.8f;
				s.autoScaleByMessageLength = true;
				s.textColorRgb = 0xFF55AA;
				s.streakColorRgb = 0xFF2BD9;
				s.soundVariationEvents = "minecraft:entity.player.levelup,minecraft:ui.toast.challenge_complete";
				s.pvpComboCounterEnabled = true;
				s.showSessionCounter = true;
			}
			case "montage" -> {
				s.textScale = 3.8f;
				s.rainbowText = true;
				s.glowText = true;
				s.outlineText = true;
				s.colorCycleEnabled = true;
				s.useRandomKillMessages = true;
				s.randomKillMessages = "DOMINATED, ERASED, CLIPPED, OUTCLASS";
				s.useSoundVariations = true;
				s.soundCooldownMs = 40;
				s.pvpAutoScreenshotOnStreak = true;
				s.pvpAutoScreenshotStreakThreshold = 4;
			}
			case "streamer" -> {
				s.textScale = 3.2f;
				s.chatAnnouncement = false;
				s.showRecentKillsFeed = true;
				s.recentFeedMax = 6;
				s.deathOverlayEnabled = true;
				s.deathUseRandomMessages = true;
				s.soundVolume = 0.65f;
			}
			case "minimal" -> {
				s.textScale = 2.4f;
				s.glowText = false;
				s.outlineText = false;
				s.rainbowText = false;
				s.colorCycleEnabled = false;
				s.showRecentKillsFeed = false;
				s.showSessionCounter = false;
			}
			case "ultimate" -> {
				s.textScale = 4.1f;
				s.minimumTextScale = 2.0f;
				s.autoScaleByMessageLength = true;
				s.glowText = true;
				s.outlineText = true;
				s.showStreakBadge = true;
				s.showRecentKillsFeed = true;
				s.showSessionCounter = true;
				s.pvpComboCounterEnabled = true;
				s.deathOverlayEnabled = true;
				s.useSoundVariations = true;
				s.randomizePitch = true;
				s.colorCycleEnabled = true;
			}
			// An unknown name returns early, so the live settings and the file stay unchanged.
			default -> { return "Unknown preset. Use: ranked, montage, streamer, minimal, ultimate"; }
		}

		// Sanitizing clamps the preset values, for example recentFeedMax 6 stays within 1..8,
		// before apply() copies them and save() writes them.
		apply(s.sanitized());
		save();
		return "Preset applied: " + preset;
	}

	/**
	 * Resolved on each call from Fabric's config directory.
	 */
	private static Path configPath() {
		return FabricLoader.getInstance().getConfigDir().resolve("evnotix.json");
	}

	/**
	 * Expects a non-null value; callers replace null before calling. Example: a 70-character
	 * killMessage with limit 64 keeps its first 64 characters.
	 */
	private static String clamp(String value, int maxLen) {
		if (value.length() <= maxLen) return value;
		return value.substring(0, maxLen);
	}

	/**
	 * Example: soundVolume 1.3 with range 0..1 gives min(1, 1.3) = 1, then max(0, 1) = 1.
	 */
	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * A blank id becomes the experience-orb pickup sound; "entity.player.levelup" becomes
	 * "minecraft:entity.player.levelup", while any text containing a colon is kept as is.
	 */
	private static String normalizeSoundEvent(String value) {
		if (value == null || value.isBlank()) return "minecraft:entity.experience_orb.pickup";
		return value.contains(":") ? value : "minecraft:" + value;
	}
}
