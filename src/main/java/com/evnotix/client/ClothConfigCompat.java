/*
 * Builds the Cloth Config settings screen for the overlay mod and returns it ready to open over a
 * parent screen. create() makes one working EvnoTixSettings object from copy(), then adds entries
 * in five categories (General, Kill Overlay, Death Overlay, Auto Chat, PvP Assist), each
 * pre-filled from that object and given a save consumer that writes its field back. Six colors get
 * a preset selector plus a color picker. On save the saving runnable resolves those pairs through
 * applyRgb or applyArgb, calls sanitized() on the working object, then hands it to
 * EvnoTixSettings.apply and EvnoTixSettings.save.
 */
package com.evnotix.client;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.EvnoTixSettings;

import java.util.Arrays;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.ColorEntry;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Cloth Config GUI. */
public final class ClothConfigCompat {
    /**
     * Only the static members are used, so the private constructor stops instances being made.
     */
    private ClothConfigCompat() {}

    /**
     * Creates a new screen on each call, with its own working object, so entries edited on one
     * opened screen never reach another. The returned screen goes back to parent when closed.
     * Nothing reaches the live settings until the user saves.
     */
    public static Screen create(Screen parent) {
        // Every save consumer below writes into this object, the one copy() returned. The live
        // settings change only when the saving runnable passes it to EvnoTixSettings.apply.
        EvnoTixSettings working = EvnoTixSettings.get().copy();
        // The title and category names are literal components, not translation keys, so they show
        // the same text in any game language.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Kill Overlay Settings"));
        builder.setDoesConfirmSave(false);
        // One entry builder serves all categories. Each entry is built from working's value at the
        // moment the screen is made, and later changes to working are not shown.
        ConfigEntryBuilder eb = builder.entryBuilder();

        // ===================== General =====================
        ConfigCategory general = builder.getOrCreateCategory(Component.literal("General"));
        // A text description is a label with no value and no save consumer. It only points the
        // user to the preset command and stores nothing.
        general.addEntry(eb.startTextDescription(Component.literal(
                "Presets: /evnotix preset ranked|montage|streamer|minimal|ultimate")).build());
        general.addEntry(eb.startBooleanToggle(Component.literal("Enable mod"), working.enabled)
                .setSaveConsumer(v -> working.enabled = v).build());
        general.addEntry(eb.startBooleanToggle(Component.literal("Player kills only"), working.onlyPlayerKills)
                .setSaveConsumer(v -> working.onlyPlayerKills = v).build());
        general.addEntry(eb.startBooleanToggle(Component.literal("Hide in menus"), working.hideInMenus)
                .setSaveConsumer(v -> working.hideInMenus = v).build());
        // The field keeps the cooldown between 100 and 3000 ms. A value outside that range is
        // marked as an error in the field instead of being saved.
        general.addEntry(eb.startIntField(Component.literal("Kill cooldown (ms)"), working.killCooldownMs)
                .setMin(100).setMax(3000).setSaveConsumer(v -> working.killCooldownMs = v).build());

        // ===================== Kill Overlay =====================
        ConfigCategory kill = builder.getOrCreateCategory(Component.literal("Kill Overlay"));
        // Labels like this one split the long Kill Overlay category into sub-sections. The order
        // of addEntry calls is the order the entries show on screen.
        kill.addEntry(eb.startTextDescription(Component.literal("Messages")).build());
        kill.addEntry(eb.startTextDescription(Component.literal("Auto-chat settings are in Auto Chat → On Kill")).build());
        kill.addEntry(eb.startStrField(Component.literal("Kill message"), working.killMessage)
                .setSaveConsumer(v -> working.killMessage = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Use random kill messages"), working.useRandomKillMessages)
                .setSaveConsumer(v -> working.useRandomKillMessages = v).build());
        // The pool is stored as the raw comma-separated string, exactly as typed. Streak messages,
        // in contrast, are parsed into an array when saved.
        kill.addEntry(eb.startStrField(Component.literal("Random kill messages (comma-separated)"), working.randomKillMessages)
                .setSaveConsumer(v -> working.randomKillMessages = v).build());
        kill.addEntry(eb.startStrField(Component.literal("Subtitle message"), working.subtitleMessage)
                .setSaveConsumer(v -> working.subtitleMessage = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Show subtitle"), working.showSubtitle)
                .setSaveConsumer(v -> working.showSubtitle = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Use random subtitles"), working.useRandomSubtitleMessages)
                .setSaveConsumer(v -> working.useRandomSubtitleMessages = v).build());
        kill.addEntry(eb.startStrField(Component.literal("Random subtitles (comma-separated)"), working.randomSubtitleMessages)
                .setSaveConsumer(v -> working.randomSubtitleMessages = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Use victim placeholder"), working.useVictimName)
                .setSaveConsumer(v -> working.useVictimName = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Uppercase text"), working.uppercaseText)
                .setSaveConsumer(v -> working.uppercaseText = v).build());
        // If this is on, the minimum text scale field further down can become relevant, as its
        // name suggests, but the shown code only stores the flag.
        kill.addEntry(eb.startBooleanToggle(Component.literal("Auto scale by message length"), working.autoScaleByMessageLength)
                .setSaveConsumer(v -> working.autoScaleByMessageLength = v).build());

        // As the label says, the style toggles that follow are shared with the death overlay. The
        // Death Overlay category has no separate bold, shadow or rainbow fields.
        kill.addEntry(eb.startTextDescription(Component.literal("Text style (also applies to death overlay)")).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Bold text"), working.boldText)
                .setSaveConsumer(v -> working.boldText = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Text shadow"), working.textShadow)
                .setSaveConsumer(v -> working.textShadow = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Outline text"), working.outlineText)
                .setSaveConsumer(v -> working.outlineText = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Rainbow text"), working.rainbowText)
                .setSaveConsumer(v -> working.rainbowText = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Glow text"), working.glowText)
                .setSaveConsumer(v -> working.glowText = v).build());

        kill.addEntry(eb.startTextDescription(Component.literal("Placement")).build());
        // Display time is limited to 0.5 to 15 seconds, and fade time below to 0.1 to 15 seconds.
        // Neither field checks the other.
        kill.addEntry(eb.startFloatField(Component.literal("Display seconds"), working.displaySeconds)
                .setMin(0.5f).setMax(15f).setSaveConsumer(v -> working.displaySeconds = v).build());
        kill.addEntry(eb.startFloatField(Component.literal("Fade seconds"), working.fadeSeconds)
                .setMin(0.1f).setMax(15f).setSaveConsumer(v -> working.fadeSeconds = v).build());
        kill.addEntry(eb.startFloatField(Component.literal("Text scale"), working.textScale)
                .setMin(1f).setMax(6f).setSaveConsumer(v -> working.textScale = v).build());
        // Both scale fields accept 1 to 6. No check here keeps the minimum below the main scale.
        // Any such rule is left to sanitized() or the renderer.
        kill.addEntry(eb.startFloatField(Component.literal("Minimum text scale"), working.minimumTextScale)
                .setMin(1f).setMax(6f).setSaveConsumer(v -> working.minimumTextScale = v).build());
        // working.anchor is stored as a String, so AnchorPosition.valueOf requires it to hold the
        // exact name of a constant. On save, v.name() writes the chosen constant's name back,
        // keeping that form.
        kill.addEntry(eb.startEnumSelector(Component.literal("Anchor"), AnchorPosition.class, AnchorPosition.valueOf(working.anchor))
                .setSaveConsumer(v -> working.anchor = v.name()).build());
        kill.addEntry(eb.startIntField(Component.literal("Offset X"), working.offsetX)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.offsetX = v).build());
        kill.addEntry(eb.startIntField(Component.literal("Offset Y"), working.offsetY)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.offsetY = v).build());

        kill.addEntry(eb.startTextDescription(Component.literal("Colors & animation")).build());
        // Free text is normalised before storing: null becomes an empty string, and otherwise the
        // text is trimmed and upper-cased. For example, " pop " is saved as "POP". Values outside
        // the listed four are not rejected here.
        kill.addEntry(eb.startStrField(Component.literal("Animation (POP, FADE, SLIDE, PULSE)"), working.animationStyle)
                .setSaveConsumer(v -> working.animationStyle = v == null ? "" : v.trim().toUpperCase()).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Enable color cycle"), working.colorCycleEnabled)
                .setSaveConsumer(v -> working.colorCycleEnabled = v).build());
        // The palette is kept as one raw string, exactly as typed. Hex entries are not checked or
        // split in this screen.
        kill.addEntry(eb.startStrField(Component.literal("Color palette hex (comma-separated)"), working.colorCyclePalette)
                .setSaveConsumer(v -> working.colorCyclePalette = v).build());

        // The selector is kept in a local variable and has no save consumer of its own. The saving
        // runnable reads its value through getValue() to decide between the preset and the picker.
        // The name provider casts to RgbPreset so that each option shows its label field.
        EnumListEntry<RgbPreset> textColorPreset = eb.startEnumSelector(
                        Component.literal("Text color preset"), RgbPreset.class, RgbPreset.fromRgb(working.textColorRgb))
                .setEnumNameProvider(e -> Component.literal(((RgbPreset) e).label))
                .build();
        kill.addEntry(textColorPreset);
        // The picker starts from the stored color with the top byte cleared. Its consumer also
        // masks to 24 bits, so for example 0xFF112233 is stored as 0x112233. The saving runnable
        // later overwrites this field with the result of applyRgb.
        ColorEntry textColorPicker = eb.startColorField(
                        Component.literal("Text color"), working.textColorRgb & 0xFFFFFF)
                .setSaveConsumer(v -> working.textColorRgb = v & 0xFFFFFF).build();
        kill.addEntry(textColorPicker);

        // This note says the subtitle color is shared with death overlay subtitles. The Death
        // colors section below has no separate subtitle picker.
        kill.addEntry(eb.startTextDescription(Component.literal("Subtitle color also used for death overlay subtitles")).build());
        EnumListEntry<RgbPreset> subtitleColorPreset = eb.startEnumSelector(
                        Component.literal("Subtitle color preset"), RgbPreset.class, RgbPreset.fromRgb(working.subtitleColorRgb))
                .setEnumNameProvider(e -> Component.literal(((RgbPreset) e).label))
                .build();
        kill.addEntry(subtitleColorPreset);
        ColorEntry subtitleColorPicker = eb.startColorField(
                        Component.literal("Subtitle color"), working.subtitleColorRgb & 0xFFFFFF)
                .setSaveConsumer(v -> working.subtitleColorRgb = v & 0xFFFFFF).build();
        kill.addEntry(subtitleColorPicker);

        // The streak color follows the same preset-and-picker pattern, with the pair read back in
        // the saving runnable.
        EnumListEntry<RgbPreset> streakColorPreset = eb.startEnumSelector(
                        Component.literal("Streak color preset"), RgbPreset.class, RgbPreset.fromRgb(working.streakColorRgb))
                .setEnumNameProvider(e -> Component.literal(((RgbPreset) e).label))
                .build();
        kill.addEntry(streakColorPreset);
        ColorEntry streakColorPicker = eb.startColorField(
                        Component.literal("Streak color"), working.streakColorRgb & 0xFFFFFF)
                .setSaveConsumer(v -> working.streakColorRgb = v & 0xFFFFFF).build();
        kill.addEntry(streakColorPicker);

        kill.addEntry(eb.startTextDescription(Component.literal("Sound")).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Enable sound"), working.soundEnabled)
                .setSaveConsumer(v -> working.soundEnabled = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Only on streaks"), working.soundOnStreakOnly)
                .setSaveConsumer(v -> working.soundOnStreakOnly = v).build());
        // Sound ids are saved as free text without any lookup. Whether an id names a real sound
        // event is not checked in this screen.
        kill.addEntry(eb.startStrField(Component.literal("Sound event id"), working.soundEvent)
                .setSaveConsumer(v -> working.soundEvent = v).build());
        kill.addEntry(eb.startStrField(Component.literal("Streak sound id"), working.streakSoundEvent)
                .setSaveConsumer(v -> working.streakSoundEvent = v).build());
        kill.addEntry(eb.startStrField(Component.literal("First blood sound id"), working.firstBloodSoundEvent)
                .setSaveConsumer(v -> working.firstBloodSoundEvent = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Enable sound variations"), working.useSoundVariations)
                .setSaveConsumer(v -> working.useSoundVariations = v).build());
        // Variation ids are a raw comma-separated string, like the random message pools. They are
        // stored whether or not the toggle above is on.
        kill.addEntry(eb.startStrField(Component.literal("Variation sound ids (comma-separated)"), working.soundVariationEvents)
                .setSaveConsumer(v -> working.soundVariationEvents = v).build());
        // Volume is limited to 0 to 1 and pitch to 0.5 to 2. The death sound fields below use the
        // same limits.
        kill.addEntry(eb.startFloatField(Component.literal("Volume"), working.soundVolume)
                .setMin(0f).setMax(1f).setSaveConsumer(v -> working.soundVolume = v).build());
        kill.addEntry(eb.startFloatField(Component.literal("Pitch"), working.soundPitch)
                .setMin(0.5f).setMax(2f).setSaveConsumer(v -> working.soundPitch = v).build());
        kill.addEntry(eb.startIntField(Component.literal("Sound cooldown (ms)"), working.soundCooldownMs)
                .setMin(0).setMax(5000).setSaveConsumer(v -> working.soundCooldownMs = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Randomize pitch"), working.randomizePitch)
                .setSaveConsumer(v -> working.randomizePitch = v).build());
        // The random range is limited to 0 to 0.6. It is stored even when randomized pitch is
        // turned off.
        kill.addEntry(eb.startFloatField(Component.literal("Pitch random range"), working.pitchRandomRange)
                .setMin(0f).setMax(0.6f).setSaveConsumer(v -> working.pitchRandomRange = v).build());

        kill.addEntry(eb.startTextDescription(Component.literal("Combat & extras")).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Streak system"), working.streakEnabled)
                .setSaveConsumer(v -> working.streakEnabled = v).build());
        kill.addEntry(eb.startIntField(Component.literal("Streak timeout (seconds)"), working.streakTimeoutSeconds)
                .setMin(3).setMax(60).setSaveConsumer(v -> working.streakTimeoutSeconds = v).build());
        // The array is shown as one string joined with ", ". For example, {"Double", "Triple"} is
        // shown as "Double, Triple", which the consumer splits back into the same array.
        kill.addEntry(eb.startStrField(Component.literal("Streak messages (comma-separated)"), String.join(", ", working.streakMessages))
                .setSaveConsumer(v -> {
                    // A null value is treated as empty, and surrounding spaces are trimmed before
                    // the empty check.
                    String raw = v == null ? "" : v.trim();
                    // A blank field leaves the previous array unchanged, so clearing the text does
                    // not erase the streak messages.
                    if (raw.isEmpty()) return;
                    // The text is split on commas, each part is trimmed, and empty parts are
                    // dropped. For example, " a , ,b " becomes {"a", "b"}. Input made only of
                    // commas passes the blank check above and stores an empty array.
                    working.streakMessages = Arrays.stream(raw.split(","))
                            .map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
                })
                .build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("First blood"), working.firstBloodEnabled)
                .setSaveConsumer(v -> working.firstBloodEnabled = v).build());
        kill.addEntry(eb.startStrField(Component.literal("First blood message"), working.firstBloodMessage)
                .setSaveConsumer(v -> working.firstBloodMessage = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Show streak badge"), working.showStreakBadge)
                .setSaveConsumer(v -> working.showStreakBadge = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Show recent kills feed"), working.showRecentKillsFeed)
                .setSaveConsumer(v -> working.showRecentKillsFeed = v).build());
        // The recent-kills feed holds 1 to 8 entries, a limit the field enforces.
        kill.addEntry(eb.startIntField(Component.literal("Recent kills feed max entries"), working.recentFeedMax)
                .setMin(1).setMax(8).setSaveConsumer(v -> working.recentFeedMax = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Chat announcement"), working.chatAnnouncement)
                .setSaveConsumer(v -> working.chatAnnouncement = v).build());
        kill.addEntry(eb.startBooleanToggle(Component.literal("Show session counter"), working.showSessionCounter)
                .setSaveConsumer(v -> working.showSessionCounter = v).build());

        // ===================== Death Overlay =====================
        ConfigCategory death = builder.getOrCreateCategory(Component.literal("Death Overlay"));
        // The death overlay has no style fields of its own. This label points to the shared text
        // style settings in Kill Overlay.
        death.addEntry(eb.startTextDescription(Component.literal(
                "Bold/shadow/rainbow/animation use Kill Overlay text style settings")).build());
        death.addEntry(eb.startBooleanToggle(Component.literal("Enable death overlay"), working.deathOverlayEnabled)
                .setSaveConsumer(v -> working.deathOverlayEnabled = v).build());

        death.addEntry(eb.startStrField(Component.literal("Death message"), working.deathMessage)
                .setSaveConsumer(v -> working.deathMessage = v).build());
        death.addEntry(eb.startBooleanToggle(Component.literal("Random death messages"), working.deathUseRandomMessages)
                .setSaveConsumer(v -> working.deathUseRandomMessages = v).build());
        // Like the kill pools, the death message and subtitle pools are stored as raw strings,
        // without being split here.
        death.addEntry(eb.startStrField(Component.literal("Death message pool"), working.deathRandomMessages)
                .setSaveConsumer(v -> working.deathRandomMessages = v).build());

        death.addEntry(eb.startBooleanToggle(Component.literal("Show death subtitle"), working.showDeathSubtitle)
                .setSaveConsumer(v -> working.showDeathSubtitle = v).build());
        death.addEntry(eb.startStrField(Component.literal("Death subtitle"), working.deathSubtitleMessage)
                .setSaveConsumer(v -> working.deathSubtitleMessage = v).build());
        death.addEntry(eb.startBooleanToggle(Component.literal("Random death subtitles"), working.deathUseRandomSubtitles)
                .setSaveConsumer(v -> working.deathUseRandomSubtitles = v).build());
        death.addEntry(eb.startStrField(Component.literal("Death subtitle pool"), working.deathRandomSubtitles)
                .setSaveConsumer(v -> working.deathRandomSubtitles = v).build());

        death.addEntry(eb.startFloatField(Component.literal("Death display seconds"), working.deathDisplaySeconds)
                .setMin(0.5f).setMax(15f).setSaveConsumer(v -> working.deathDisplaySeconds = v).build());
        death.addEntry(eb.startFloatField(Component.literal("Death fade seconds"), working.deathFadeSeconds)
                .setMin(0.1f).setMax(15f).setSaveConsumer(v -> working.deathFadeSeconds = v).build());
        // Like the kill anchor, this field must name an AnchorPosition constant, because valueOf
        // is used to read it.
        death.addEntry(eb.startEnumSelector(Component.literal("Death anchor"), AnchorPosition.class, AnchorPosition.valueOf(working.deathAnchor))
                .setSaveConsumer(v -> working.deathAnchor = v.name()).build());
        death.addEntry(eb.startIntField(Component.literal("Death offset X"), working.deathOffsetX)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.deathOffsetX = v).build());
        death.addEntry(eb.startIntField(Component.literal("Death offset Y"), working.deathOffsetY)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.deathOffsetY = v).build());
        death.addEntry(eb.startFloatField(Component.literal("Death text scale"), working.deathTextScale)
                .setMin(1f).setMax(6f).setSaveConsumer(v -> working.deathTextScale = v).build());
        death.addEntry(eb.startFloatField(Component.literal("Death minimum text scale"), working.deathMinimumTextScale)
                .setMin(1f).setMax(6f).setSaveConsumer(v -> working.deathMinimumTextScale = v).build());
        death.addEntry(eb.startBooleanToggle(Component.literal("Death auto scale by message length"), working.deathAutoScaleByMessageLength)
                .setSaveConsumer(v -> working.deathAutoScaleByMessageLength = v).build());

        death.addEntry(eb.startTextDescription(Component.literal("Death colors")).build());
        // The death text color is the fifth preset-and-picker pair resolved in the saving
        // runnable.
        EnumListEntry<RgbPreset> deathTextColorPreset = eb.startEnumSelector(
                        Component.literal("Death text color preset"), RgbPreset.class, RgbPreset.fromRgb(working.deathTextColorRgb))
                .setEnumNameProvider(e -> Component.literal(((RgbPreset) e).label))
                .build();
        death.addEntry(deathTextColorPreset);
        ColorEntry deathTextColorPicker = eb.startColorField(
                        Component.literal("Death text color"), working.deathTextColorRgb & 0xFFFFFF)
                .setSaveConsumer(v -> working.deathTextColorRgb = v & 0xFFFFFF).build();
        death.addEntry(deathTextColorPicker);

        death.addEntry(eb.startBooleanToggle(Component.literal("Death sound enabled"), working.deathSoundEnabled)
                .setSaveConsumer(v -> working.deathSoundEnabled = v).build());
        death.addEntry(eb.startStrField(Component.literal("Death sound id"), working.deathSoundEvent)
                .setSaveConsumer(v -> working.deathSoundEvent = v).build());
        death.addEntry(eb.startFloatField(Component.literal("Death sound volume"), working.deathSoundVolume)
                .setMin(0f).setMax(1f).setSaveConsumer(v -> working.deathSoundVolume = v).build());
        death.addEntry(eb.startFloatField(Component.literal("Death sound pitch"), working.deathSoundPitch)
                .setMin(0.5f).setMax(2f).setSaveConsumer(v -> working.deathSoundPitch = v).build());

        death.addEntry(eb.startBooleanToggle(Component.literal("Reset streak on death"), working.deathResetStreak)
                .setSaveConsumer(v -> working.deathResetStreak = v).build());
        death.addEntry(eb.startBooleanToggle(Component.literal("Death chat announcement"), working.deathChatAnnouncement)
                .setSaveConsumer(v -> working.deathChatAnnouncement = v).build());

        // ===================== Auto Chat =====================
        ConfigCategory autoChat = builder.getOrCreateCategory(Component.literal("Auto Chat"));
        // This label only lists placeholders for the user. Nothing in this screen checks or
        // replaces them.
        autoChat.addEntry(eb.startTextDescription(Component.literal(
                "Common placeholders: {self}, {victim}, {killer}, {streak}, {kills}, {best}, {time}")).build());

        autoChat.addEntry(eb.startBooleanToggle(Component.literal("Auto-chat on kill"), working.killAutoChatEnabled)
                .setSaveConsumer(v -> working.killAutoChatEnabled = v).build());
        // A null value falls back to "gg" rather than an empty string. An empty string typed by
        // the user is still saved as it is.
        autoChat.addEntry(eb.startStrField(Component.literal("Kill chat message"), working.killAutoChatMessage)
                .setSaveConsumer(v -> working.killAutoChatMessage = v == null ? "gg" : v).build());
        autoChat.addEntry(eb.startBooleanToggle(Component.literal("Use random kill chat"), working.killAutoChatUseRandom)
                .setSaveConsumer(v -> working.killAutoChatUseRandom = v).build());
        // A null pool becomes an empty string, so the field is never stored as null.
        autoChat.addEntry(eb.startStrField(Component.literal("Kill chat random pool (comma-sep)"), working.killAutoChatRandomPool)
                .setSaveConsumer(v -> working.killAutoChatRandomPool = v == null ? "" : v).build());
        // The auto-chat delays accept 0 to 10000 ms, and 0 is allowed.
        autoChat.addEntry(eb.startIntField(Component.literal("Kill chat delay (ms)"), working.killAutoChatDelayMs)
                .setMin(0).setMax(10000).setSaveConsumer(v -> working.killAutoChatDelayMs = v).build());

        autoChat.addEntry(eb.startBooleanToggle(Component.literal("Auto-chat on death"), working.deathAutoChatEnabled)
                .setSaveConsumer(v -> working.deathAutoChatEnabled = v).build());
        autoChat.addEntry(eb.startStrField(Component.literal("Death chat message"), working.deathAutoChatMessage)
                .setSaveConsumer(v -> working.deathAutoChatMessage = v == null ? "gg" : v).build());
        autoChat.addEntry(eb.startBooleanToggle(Component.literal("Use random death chat"), working.deathAutoChatUseRandom)
                .setSaveConsumer(v -> working.deathAutoChatUseRandom = v).build());
        autoChat.addEntry(eb.startStrField(Component.literal("Death chat random pool (comma-sep)"), working.deathAutoChatRandomPool)
                .setSaveConsumer(v -> working.deathAutoChatRandomPool = v == null ? "" : v).build());
        autoChat.addEntry(eb.startIntField(Component.literal("Death chat delay (ms)"), working.deathAutoChatDelayMs)
                .setMin(0).setMax(10000).setSaveConsumer(v -> working.deathAutoChatDelayMs = v).build());

        // ===================== PvP Assist =====================
        ConfigCategory pvp = builder.getOrCreateCategory(Component.literal("PvP Assist"));
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo counter"), working.pvpComboCounterEnabled)
                .setSaveConsumer(v -> working.pvpComboCounterEnabled = v).build());
        // The combo window's minimum is 500 ms, while the hide delay may be 0.
        pvp.addEntry(eb.startIntField(Component.literal("Combo window ms"), working.pvpComboWindowMs)
                .setMin(500).setMax(10000).setSaveConsumer(v -> working.pvpComboWindowMs = v).build());
        pvp.addEntry(eb.startIntField(Component.literal("Combo hide delay ms"), working.pvpComboHideDelayMs)
                .setMin(0).setMax(5000).setSaveConsumer(v -> working.pvpComboHideDelayMs = v).build());
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo counts players only"), working.pvpComboCountPlayersOnly)
                .setSaveConsumer(v -> working.pvpComboCountPlayersOnly = v).build());

        pvp.addEntry(eb.startTextDescription(Component.literal("Combo HUD")).build());
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo HUD enabled"), working.pvpComboHudEnabled)
                .setSaveConsumer(v -> working.pvpComboHudEnabled = v).build());
        // The combo HUD anchor follows the same rule: the stored string must be a constant name
        // for valueOf to read it.
        pvp.addEntry(eb.startEnumSelector(Component.literal("Combo HUD anchor"), AnchorPosition.class, AnchorPosition.valueOf(working.pvpComboHudAnchor))
                .setSaveConsumer(v -> working.pvpComboHudAnchor = v.name()).build());
        pvp.addEntry(eb.startIntField(Component.literal("Combo HUD offset X"), working.pvpComboHudOffsetX)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.pvpComboHudOffsetX = v).build());
        pvp.addEntry(eb.startIntField(Component.literal("Combo HUD offset Y"), working.pvpComboHudOffsetY)
                .setMin(-500).setMax(500).setSaveConsumer(v -> working.pvpComboHudOffsetY = v).build());
        // The combo HUD scale range, 0.5 to 4, differs from the 1 to 6 range the overlay text
        // scales allow.
        pvp.addEntry(eb.startFloatField(Component.literal("Combo HUD scale"), working.pvpComboHudScale)
                .setMin(0.5f).setMax(4f).setSaveConsumer(v -> working.pvpComboHudScale = v).build());
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo HUD bold"), working.pvpComboHudBold)
                .setSaveConsumer(v -> working.pvpComboHudBold = v).build());
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo HUD shadow"), working.pvpComboHudShadow)
                .setSaveConsumer(v -> working.pvpComboHudShadow = v).build());
        pvp.addEntry(eb.startBooleanToggle(Component.literal("Combo HUD background"), working.pvpComboHudShowBackground)
                .setSaveConsumer(v -> working.pvpComboHudShowBackground = v).build());
        // This text color pair is resolved with applyRgb, which drops the alpha byte.
        EnumListEntry<RgbPreset> comboHudTextPreset = eb.startEnumSelector(
                        Component.literal("Combo HUD text preset"), RgbPreset.class, RgbPreset.fromRgb(working.pvpComboHudTextColorRgb))
                .setEnumNameProvider(e -> Component.literal(((RgbPreset) e).label))
                .build();
        pvp.addEntry(comboHudTextPreset);
        ColorEntry comboHudTextColorPicker = eb.startColorField(
                        Component.literal("Combo HUD text color"), working.pvpComboHudTextColorRgb & 0xFFFFFF)
                .setSaveConsumer(v -> working.pvpComboHudTextColorRgb = v & 0xFFFFFF).build();
        pvp.addEntry(comboHudTextColorPicker);
        // The background uses a separate preset enum for ARGB values. The name provider casts to
        // ArgbBackgroundPreset to read each option's label.
        EnumListEntry<ArgbBackgroundPreset> comboHudBackgroundPreset = eb.startEnumSelector(
                        Component.literal("Combo HUD background preset"), ArgbBackgroundPreset.class,
                        ArgbBackgroundPreset.fromArgb(working.pvpComboHudBackgroundColorArgb))
                .setEnumNameProvider(e -> Component.literal(((ArgbBackgroundPreset) e).label))
                .build();
        pvp.addEntry(comboHudBackgroundPreset);
        // Alpha mode lets the user edit transparency, and the value is passed through without a
        // 0xFFFFFF mask, so the alpha byte is kept. The saving runnable replaces it with the
        // result of applyArgb.
        ColorEntry comboHudBackgroundColorPicker = eb.startColorField(
                        Component.literal("Combo HUD background color (alpha)"),
                        working.pvpComboHudBackgroundColorArgb)
                .setAlphaMode(true)
                .setSaveConsumer(v -> working.pvpComboHudBackgroundColorArgb = v).build();
        pvp.addEntry(comboHudBackgroundColorPicker);

        pvp.addEntry(eb.startBooleanToggle(Component.literal("Auto-screenshot on combo"), working.pvpAutoScreenshotOnStreak)
                .setSaveConsumer(v -> working.pvpAutoScreenshotOnStreak = v).build());
        // A screenshot needs at least 2 and at most 25 combo hits, a limit the field enforces.
        pvp.addEntry(eb.startIntField(Component.literal("Screenshot combo threshold (hits)"), working.pvpAutoScreenshotStreakThreshold)
                .setMin(2).setMax(25).setSaveConsumer(v -> working.pvpAutoScreenshotStreakThreshold = v).build());

        // Cloth Config runs each entry's save consumer before this runnable. So values the color
        // pickers have already written are replaced here by the preset or picker choice.
        builder.setSavingRunnable(() -> {
            // Each color is resolved from its own selector and picker pair read through
            // getValue(). A preset other than CUSTOM takes priority over the picker.
            working.textColorRgb = applyRgb(textColorPreset.getValue(), textColorPicker.getValue());
            working.subtitleColorRgb = applyRgb(subtitleColorPreset.getValue(), subtitleColorPicker.getValue());
            working.streakColorRgb = applyRgb(streakColorPreset.getValue(), streakColorPicker.getValue());
            working.deathTextColorRgb = applyRgb(deathTextColorPreset.getValue(), deathTextColorPicker.getValue());
            working.pvpComboHudTextColorRgb = applyRgb(comboHudTextPreset.getValue(), comboHudTextColorPicker.getValue());
            // The background resolves through applyArgb, which keeps all 32 bits, alpha included.
            working.pvpComboHudBackgroundColorArgb = applyArgb(comboHudBackgroundPreset.getValue(), comboHudBackgroundColorPicker.getValue());
            // sanitized() runs only after all colors are resolved, so it sees the final values.
            // Its return value is not used here.
            working.sanitized();
            // Applying comes before saving, so the new values are in effect even if something
            // happens during the save call.
            EvnoTixSettings.apply(working);
            EvnoTixSettings.save();
        });
        // Builds the screen from the categories and runnable above. Nothing is applied until the
        // user saves.
        return builder.build();
    }

    /**
     * Returns the preset's value when a preset other than CUSTOM is chosen, and otherwise the
     * picker's value. Either way the result is limited to 24 bits.
     */
    private static int applyRgb(RgbPreset preset, int pickerValue) {
        // A null preset also falls back to the picker.
        int v = preset != null && preset != RgbPreset.CUSTOM ? preset.value : pickerValue;
        // Masking clears the alpha byte. For example, a picker value of 0x80AABBCC gives 0xAABBCC.
        return v & 0xFFFFFF;
    }

    /**
     * Works like applyRgb but without masking, so a partly transparent value such as 0x80000000
     * keeps its alpha. A null preset or CUSTOM selects the picker's value.
     */
    private static int applyArgb(ArgbBackgroundPreset preset, int pickerValue) {
        return preset != null && preset != ArgbBackgroundPreset.CUSTOM ? preset.value : pickerValue;
    }
}
