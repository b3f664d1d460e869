/*
 * Shows a scrollable, tabbed editor over a private copy of EvnoTixSettings. Each init clears the
 * widgets and rebuilds the tab bar, the active tab's controls and a footer button. Every control
 * adds a closure to saveActions that reads the widget's current state into the working copy. Those
 * closures run whenever widgets are about to be discarded: on tab switch, on re-init after a
 * resize, and on close. Only onClose sanitizes, applies and saves the copy, so edits stay private
 * to the screen until the player leaves it.
 */
package com.evnotix.client;

import com.evnotix.config.AnchorPosition;
import com.evnotix.config.EvnoTixSettings;
import com.evnotix.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EvnoTixSettingsScreen extends Screen {
	/**
	 * Fixed vertical bands: tab buttons at y 22, scrolled content from y 48 downward, and a
	 * 28-pixel footer strip at the bottom that holds the back button.
	 */
	private static final int TAB_Y = 22;
	private static final int CONTENT_TOP = 48;
	private static final int FOOTER_H = 28;

	private final Screen parent;
	/**
	 * Created once on the first init and then edited in place by the save closures. It reaches the
	 * live settings only in onClose.
	 */
	private EvnoTixSettings working;
	private SettingsLayout layout;
	/**
	 * Content scroll in pixels. It survives a resize because init reuses it, and selectTab resets
	 * it to 0.
	 */
	private int scrollOffset;
	/**
	 * Content height from the last build. mouseScrolled uses it to cap the scroll.
	 */
	private int contentHeight;

	private enum SettingsTab {
		GENERAL("General"),
		KILL_OVERLAY("Kill"),
		DEATH_OVERLAY("Death"),
		AUTO_CHAT("Chat"),
		PVP_ASSIST("PvP");

		/**
		 * Text shown on the tab button. The constant name is used in the tab-switch log.
		 */
		final String label;

		SettingsTab(String label) {
			this.label = label;
		}
	}

	private SettingsTab activeTab = SettingsTab.GENERAL;
	/**
	 * One closure per editable control, each copying widget state into working. It is rebuilt on
	 * every init, so it only ever refers to the widgets currently on screen.
	 */
	private final List<Runnable> saveActions = new ArrayList<>();
	/**
	 * Plain text drawn by extractRenderState rather than widgets. Their stored y is unscrolled.
	 */
	private final List<FieldLabel> fieldLabels = new ArrayList<>();
	private final List<Runnable> swatchRedrawers = new ArrayList<>();

	public EvnoTixSettingsScreen(Screen parent) {
		super(Component.literal("Kill Overlay Settings"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		flushSaveActions(); // a resize re-runs init: keep the edits made so far
		// On the very first init these lists are empty and working is still null, so the flush
		// above runs nothing. After that, the old closures must be dropped before the rebuild adds
		// new ones for the fresh widgets.
		saveActions.clear();
		fieldLabels.clear();
		swatchRedrawers.clear();
		clearWidgets();
		// Later inits keep the existing copy, so unsaved edits survive tab switches and resizes.
		if (working == null) {
			working = EvnoTixSettings.get().copy();
		}
		buildTabBar();
		layout = new SettingsLayout(20, this.width - 40, CONTENT_TOP, scrollOffset);
		switch (activeTab) {
			case GENERAL -> buildGeneral();
			case KILL_OVERLAY -> buildKillOverlay();
			case DEATH_OVERLAY -> buildDeathOverlay();
			case AUTO_CHAT -> buildAutoChat();
			case PVP_ASSIST -> buildPvPAssist();
		}
		// The builders below have advanced the layout cursor past the last control. The difference
		// from the top is the scrollable height.
		contentHeight = layout.bottomCursor() - CONTENT_TOP;
		// Centres the 160-pixel button by stepping half its width left of the content midpoint.
		int bx = layout.contentLeft() + layout.contentW() / 2 - 80;
		Button backBtn = Button.builder(Component.literal("Save && Back"), btn -> this.onClose())
				.bounds(bx, this.height - FOOTER_H, 160, 20).build();
		// Added directly rather than through addSettingWidget, so the layout never registers it.
		// It stays at its fixed footer position.
		addRenderableWidget(backBtn);
		// Runs after every setting widget is registered, so a restored scrollOffset moves all of
		// them. updateVisibility then limits them to the band between the tabs and the footer.
		layout.applyScroll(scrollOffset);
		layout.updateVisibility(CONTENT_TOP, this.height - FOOTER_H);
	}

	private void buildTabBar() {
		SettingsTab[] tabs = SettingsTab.values();
		int totalW = this.width - 40;
		// Splits the width between the five tabs, with at least 48 pixels each. Example: width 400
		// gives 360 / 5 = 72, so buttons are 70 wide with a 2-pixel gap.
		int tabW = Math.max(48, totalW / tabs.length);
		int x = 20;
		for (SettingsTab tab : tabs) {
			boolean selected = (tab == activeTab);
			// §n is the Minecraft underline formatting code and marks the active tab.
			String prefix = selected ? "§n" : "";
			Button tabBtn = Button.builder(Component.literal(prefix + tab.label), btn -> selectTab(tab))
					.bounds(x, TAB_Y, tabW - 2, 20).build();
			addRenderableWidget(tabBtn);
			x += tabW;
		}
	}

	private void selectTab(SettingsTab tab) {
		// Clicking the current tab does nothing, so its scroll position is kept.
		if (tab == activeTab) return;
		final boolean enabledBefore = working.enabled;
		// Must run before init discards the current widgets, or edits on the tab being left would
		// be lost. init flushes again, but the widgets are unchanged, so it writes the same
		// values.
		flushSaveActions();
		DebugLog.log("EvnoTixSettingsScreen.selectTab", "tab_switch", Map.of(
				"from", activeTab.name(),
				"to", tab.name(),
				"enabledBefore", enabledBefore,
				"enabledAfterFlush", working.enabled
		));
		activeTab = tab;
		scrollOffset = 0;
		// Rebuilds the whole screen with the new tab's controls starting at the top.
		init();
	}

	private void flushSaveActions() {
		for (Runnable action : saveActions) {
			// Each closure runs on its own, so one throwing saver does not stop the rest. Its
			// failure is dropped silently.
			try { action.run(); } catch (Exception ignored) {}
		}
	}

	private void subheading(String title) { layout.subheading(title); }

	private void addInfoLabel(String text) {
		fieldLabels.add(new FieldLabel(text, layout.contentLeft(), layout.placeY()));
		layout.row();
	}

	private void addToggle(String label, boolean current, Consumer<Boolean> saver) {
		// A one-element array gives the click handler and the save closure a shared, mutable flag,
		// since lambdas can only capture effectively final locals.
		boolean[] state = { current };
		Button btn = Button.builder(Component.literal(label + ": " + (state[0] ? "ON" : "OFF")), b -> {
			state[0] = !state[0];
			b.setMessage(Component.literal(label + ": " + (state[0] ? "ON" : "OFF")));
		}).bounds(layout.contentLeft(), layout.placeY(), layout.contentW(), 20).build();
		addSettingWidget(btn);
		// The flag reaches working only at the next flush, not on each click.
		saveActions.add(() -> saver.accept(state[0]));
		layout.row();
	}

	private void addEditField(String label, String current, Consumer<String> saver, int maxLen) {
		// placeYWithLabel reserves space for the caption above the box. The box itself sits
		// SettingsLayout.FIELD_LABEL pixels lower.
		int labelY = layout.placeYWithLabel();
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), labelY));
		EditBox box = new EditBox(this.font, layout.contentLeft(), labelY + SettingsLayout.FIELD_LABEL, layout.contentW(), 16, Component.literal(label));
		box.setMaxLength(maxLen);
		// A null setting shows as an empty box. Saving then writes "" back.
		box.setValue(current == null ? "" : current);
		addSettingWidget(box);
		saveActions.add(() -> saver.accept(box.getValue()));
		layout.rowWithLabel();
	}

	private void addIntField(String label, int current, Consumer<Integer> saver, int min, int max) {
		int labelY = layout.placeYWithLabel();
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), labelY));
		EditBox box = new EditBox(this.font, layout.contentLeft(), labelY + SettingsLayout.FIELD_LABEL, layout.contentW(), 16, Component.literal(label));
		box.setMaxLength(10);
		box.setValue(Integer.toString(current));
		// Any text that is not an optional minus followed by digits is replaced with its cleaned
		// form. The cleaned form always matches this pattern, so a second responder call leaves it
		// alone.
		box.setResponder(s -> { if (!s.matches("-?\\d*")) box.setValue(cleanNumber(s, false)); });
		addSettingWidget(box);
		saveActions.add(() -> {
			// Empty text, a lone "-" or a value too big for an int fails to parse, and the setting
			// keeps its old value. A parsed value is clamped: 5000 with a range of 100..3000 saves
			// 3000.
			try { int v = Integer.parseInt(box.getValue().trim()); saver.accept(Math.max(min, Math.min(max, v))); }
			catch (Exception ignored) {}
		});
		layout.rowWithLabel();
	}

	private void addFloatField(String label, float current, Consumer<Float> saver, float min, float max) {
		int labelY = layout.placeYWithLabel();
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), labelY));
		EditBox box = new EditBox(this.font, layout.contentLeft(), labelY + SettingsLayout.FIELD_LABEL, layout.contentW(), 16, Component.literal(label));
		box.setMaxLength(10);
		// Locale.ROOT keeps the dot as decimal separator, matching the responder pattern and
		// parseFloat. Display rounds to one decimal, so 0.25 shows and is later saved as 0.3 even
		// if untouched.
		box.setValue(String.format(Locale.ROOT, "%.1f", current));
		box.setResponder(s -> { if (!s.matches("-?\\d*\\.?\\d*")) box.setValue(cleanNumber(s, true)); });
		addSettingWidget(box);
		saveActions.add(() -> {
			// A lone "." or "-" fails to parse and is skipped. Otherwise the value is clamped to
			// min..max.
			try { float v = Float.parseFloat(box.getValue().trim()); saver.accept(Math.max(min, Math.min(max, v))); }
			catch (Exception ignored) {}
		});
		layout.rowWithLabel();
	}

	private void addColorWithSwatches(String label, int current, boolean allowAlpha, Consumer<Integer> saver,
			int[] presetColors, String[] presetLabels) {
		int labelY = layout.placeYWithLabel();
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), labelY));
		EditBox box = new EditBox(this.font, layout.contentLeft(), labelY + SettingsLayout.FIELD_LABEL, layout.contentW(), 16, Component.literal(label));
		box.setMaxLength(10);
		// Colours without alpha drop the top byte and show six digits. With alpha, all eight
		// digits are shown.
		String initial = allowAlpha ? String.format("#%08X", current) : String.format("#%06X", current & 0xFFFFFF);
		box.setValue(initial);
		box.setResponder(s -> {
			String t = s == null ? "" : s.toUpperCase();
			// Uppercases and keeps only hex digits and '#'. A '#' that is not first is moved to
			// the front: "ab#12" becomes "AB12", then "#AB12".
			t = t.replaceAll("[^#0-9A-F]", "");
			if (t.indexOf('#') > 0) { t = t.replace("#", ""); t = "#" + t; }
			if (!t.equals(s)) box.setValue(t);
		});
		addSettingWidget(box);
		saveActions.add(() -> {
			Integer parsed = parseHexColor(box.getValue(), allowAlpha);
			// Text that does not parse to a colour of the right length leaves the setting
			// unchanged.
			if (parsed != null) saver.accept(parsed);
		});
		layout.rowWithLabel();

		int swatchY = layout.placeY();
		int swatchSize = 18;
		int gap = 3;
		int x = layout.contentLeft();
		int availableW = layout.contentW();
		for (int i = 0; i < presetColors.length; i++) {
			final int presetColor = presetColors[i];
			// Swatch width is capped at 22 and shrinks to share the row, with a floor of 14.
			// Example: 360 pixels and 10 presets give (360 - 33) / 10 = 32, which is capped to 22.
			int btnW = Math.min(swatchSize + 4, (availableW - gap * (presetColors.length + 1)) / presetColors.length);
			if (btnW < 14) btnW = 14;
			Button swatch = Button.builder(Component.literal(""), b -> {
				// Writes the preset into the box rather than into working, so it is saved by the
				// same closure as typed text.
				box.setValue(allowAlpha ? String.format("#%08X", presetColor) : String.format("#%06X", presetColor & 0xFFFFFF));
				for (Runnable r : swatchRedrawers) r.run();
			}).bounds(x, swatchY, btnW, swatchSize).build();
			swatch.visible = true;
			Runnable redrawer = () -> {
				boolean sel = parseHexColor(box.getValue(), allowAlpha) != null
						&& parseHexColor(box.getValue(), allowAlpha) == presetColor;
			};
			swatchRedrawers.add(redrawer);
			addSettingWidget(swatch);
			x += btnW + gap;
		}
		int customBtnW = 50;
		// The Custom button, which only focuses the box, is added only when it still fits after
		// the swatches.
		if (x + customBtnW + gap <= layout.contentLeft() + availableW) {
			Button customBtn = Button.builder(Component.literal("Custom"), b -> box.setFocused(true))
					.bounds(x, swatchY, customBtnW, swatchSize).build();
			addSettingWidget(customBtn);
		}
		// Moves past the 18-pixel swatch row plus 4 pixels of spacing.
		layout.advance(swatchSize + 4);
	}

	private void addAnchorGrid(String label, String current, Consumer<String> saver) {
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), layout.placeY()));
		layout.row();

		int gridX = layout.contentLeft();
		int gridY = layout.placeY();
		// Three cells and two 4-pixel gaps share the width, each cell at most 52 wide.
		int cellW = Math.min(52, (layout.contentW() - 8) / 3);
		int cellH = 20;
		int gap = 4;

		AnchorPosition[] positions = AnchorPosition.values();
		String[] shortLabels = { "TL", "TC", "TR", "ML", "MC", "MR", "BL", "BC", "BR" };
		String[] currentAnchor = { current };

		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				int idx = row * 3 + col;
				// Stops placing cells if AnchorPosition has fewer than nine values. Labels are
				// paired with positions by the same index.
				if (idx >= positions.length) break;
				AnchorPosition pos = positions[idx];
				String shortLabel = shortLabels[idx];
				int btnX = gridX + col * (cellW + gap);
				int btnY = gridY + row * (cellH + gap);
				Button btn = Button.builder(Component.literal(shortLabel), b -> {
					// Only the chosen enum name is recorded. If no cell is clicked, the original
					// string is saved back unchanged.
					currentAnchor[0] = pos.name();
				}).bounds(btnX, btnY, cellW, cellH).build();
				addSettingWidget(btn);
			}
		}
		saveActions.add(() -> saver.accept(currentAnchor[0]));
		// Skips the three rows of 20-pixel cells, each followed by a 4-pixel gap: 72 pixels.
		layout.advance(3 * (cellH + gap));
	}

	private void addOffsetField(String label, int current, Consumer<Integer> saver, int min, int max) {
		int labelY = layout.placeYWithLabel();
		fieldLabels.add(new FieldLabel(label, layout.contentLeft(), labelY));
		int halfW = layout.halfW();
		int halfGap = layout.halfGap();
		// Half-width box, leaving the other half for the four nudge buttons.
		EditBox box = new EditBox(this.font, layout.contentLeft(), labelY + SettingsLayout.FIELD_LABEL, halfW, 16, Component.literal(label));
		box.setMaxLength(10);
		box.setValue(Integer.toString(current));
		box.setResponder(s -> { if (!s.matches("-?\\d*")) box.setValue(cleanNumber(s, false)); });
		addSettingWidget(box);
		saveActions.add(() -> {
			try { int v = Integer.parseInt(box.getValue().trim()); saver.accept(Math.max(min, Math.min(max, v))); }
			catch (Exception ignored) {}
		});

		int btnY = labelY + SettingsLayout.FIELD_LABEL;
		int btnW = 22;
		int btnH = 16;
		int btnGap = 2;
		// Four 22-pixel buttons with 2-pixel gaps take 94 pixels, starting halfGap from the left
		// edge.
		int btnStartX = layout.contentLeft() + halfGap;

		Button minus10 = Button.builder(Component.literal("-10"), b -> {
			// Each nudge clamps only toward the side it moves: -10 stops at min but leaves a value
			// above max still above it. Full clamping happens at save. Unparsable text makes the
			// button do nothing.
			try { int v = Integer.parseInt(box.getValue().trim()); v = Math.max(min, v - 10); box.setValue(Integer.toString(v)); }
			catch (Exception ignored) {}
		}).bounds(btnStartX, btnY, btnW, btnH).build();
		addSettingWidget(minus10);

		Button minus1 = Button.builder(Component.literal("-1"), b -> {
			try { int v = Integer.parseInt(box.getValue().trim()); v = Math.max(min, v - 1); box.setValue(Integer.toString(v)); }
			catch (Exception ignored) {}
		}).bounds(btnStartX + btnW + btnGap, btnY, btnW, btnH).build();
		addSettingWidget(minus1);

		Button plus1 = Button.builder(Component.literal("+1"), b -> {
			try { int v = Integer.parseInt(box.getValue().trim()); v = Math.min(max, v + 1); box.setValue(Integer.toString(v)); }
			catch (Exception ignored) {}
		}).bounds(btnStartX + 2 * (btnW + btnGap), btnY, btnW, btnH).build();
		addSettingWidget(plus1);

		Button plus10 = Button.builder(Component.literal("+10"), b -> {
			try { int v = Integer.parseInt(box.getValue().trim()); v = Math.min(max, v + 10); box.setValue(Integer.toString(v)); }
			catch (Exception ignored) {}
		}).bounds(btnStartX + 3 * (btnW + btnGap), btnY, btnW, btnH).build();
		addSettingWidget(plus10);
		layout.rowWithLabel();
	}

	private void addCycleField(String label, String current, String[] options, Consumer<String> saver) {
		// The label is built into each displayed value, and displayOnlyValue keeps the button from
		// adding its caption a second time.
		CycleButton<String> btn = CycleButton.builder(val -> Component.literal(label + ": " + val), current)
				.withValues(options)
				.displayOnlyValue()
				.create(layout.contentLeft(), layout.placeY(), layout.contentW(), 20, Component.literal(label));
		addSettingWidget(btn);
		// Saves whichever option is showing when the flush runs.
		saveActions.add(() -> saver.accept(btn.getValue()));
		layout.row();
	}

	/** A leading minus, the digits and (for decimals) the first dot of the typed text. */
	private static String cleanNumber(String s, boolean decimal) {
		// Example: "-1-2a" as an integer strips to "12" and regains its leading minus, giving
		// "-12".
		String t = s.replaceAll(decimal ? "[^\\d.]" : "\\D", "");
		int dot = t.indexOf('.');
		// Keeps only the first dot: "1.2.3" becomes "1.23".
		if (dot >= 0) t = t.substring(0, dot + 1) + t.substring(dot + 1).replace(".", "");
		return (s.startsWith("-") ? "-" : "") + t;
	}

	/**
	 * Returns null for null text, the wrong digit count or invalid hex. Callers treat null as
	 * "keep the old colour".
	 */
	private static Integer parseHexColor(String raw, boolean allowAlpha) {
		if (raw == null) {
			return null;
		}
		String s = raw.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		try {
			if (allowAlpha) {
				if (s.length() == 6) {
					// With alpha enabled, six digits mean an opaque colour: "#112233" becomes
					// 0xFF112233.
					return 0xFF000000 | (Integer.parseInt(s, 16) & 0xFFFFFF);
				}
				if (s.length() != 8) {
					return null;
				}
				// Eight digits are parsed as a long because values from 80000000 upward overflow
				// Integer.parseInt. They are then narrowed back to the same 32 bits.
				return (int) (Long.parseLong(s, 16) & 0xFFFFFFFFL);
			}
			if (s.length() != 6) {
				return null;
			}
			// Without alpha, exactly six digits are accepted and kept to 24 bits.
			return Integer.parseInt(s, 16) & 0xFFFFFF;
		} catch (Exception ignored) {
			return null;
		}
	}

	private <T extends AbstractWidget> T addSettingWidget(T widget) {
		addRenderableWidget(widget);
		// Registration lets the layout move the widget on scroll and hide it outside the content
		// band.
		layout.register(widget);
		return widget;
	}

	// ==================== GENERAL ====================
	private void buildGeneral() {
		subheading("§lGeneral");
		addInfoLabel("Presets: /evnotix preset ranked|montage|streamer|minimal|ultimate");
		addToggle("Enabled", working.enabled, v -> working.enabled = v);
		addToggle("Player kills only", working.onlyPlayerKills, v -> working.onlyPlayerKills = v);
		addToggle("Hide in menus", working.hideInMenus, v -> working.hideInMenus = v);
		// Values typed outside 100..3000 are clamped when saved.
		addIntField("Kill cooldown (ms)", working.killCooldownMs, v -> working.killCooldownMs = v, 100, 3000);
	}

	// ==================== KILL OVERLAY ====================
	private void buildKillOverlay() {
		subheading("§lKill Overlay");

		subheading("§l Messages");
		addInfoLabel("Auto-chat settings are in Auto Chat -> On Kill");
		addEditField("Kill message", working.killMessage, v -> working.killMessage = v, 64);
		addToggle("Use random kill messages", working.useRandomKillMessages, v -> working.useRandomKillMessages = v);
		addEditField("Random kill pool (comma-sep)", working.randomKillMessages, v -> working.randomKillMessages = v, 256);
		addEditField("Subtitle message", working.subtitleMessage, v -> working.subtitleMessage = v, 64);
		addToggle("Show subtitle", working.showSubtitle, v -> working.showSubtitle = v);
		addToggle("Use random subtitles", working.useRandomSubtitleMessages, v -> working.useRandomSubtitleMessages = v);
		addEditField("Random subtitle pool (comma-sep)", working.randomSubtitleMessages, v -> working.randomSubtitleMessages = v, 256);
		addToggle("Use victim placeholder", working.useVictimName, v -> working.useVictimName = v);
		addToggle("Uppercase text", working.uppercaseText, v -> working.uppercaseText = v);
		addToggle("Auto scale by length", working.autoScaleByMessageLength, v -> working.autoScaleByMessageLength = v);

		subheading("§l Text Style");
		addInfoLabel("Also applies to death overlay");
		addToggle("Bold text", working.boldText, v -> working.boldText = v);
		addToggle("Text shadow", working.textShadow, v -> working.textShadow = v);
		addToggle("Outline text", working.outlineText, v -> working.outlineText = v);
		addToggle("Rainbow text", working.rainbowText, v -> working.rainbowText = v);
		addToggle("Glow text", working.glowText, v -> working.glowText = v);

		subheading("§l Placement");
		addFloatField("Display seconds", working.displaySeconds, v -> working.displaySeconds = v, 0.5f, 15.0f);
		addFloatField("Fade seconds", working.fadeSeconds, v -> working.fadeSeconds = v, 0.1f, 15.0f);
		addFloatField("Text scale", working.textScale, v -> working.textScale = v, 1.0f, 6.0f);
		addFloatField("Min text scale", working.minimumTextScale, v -> working.minimumTextScale = v, 1.0f, 6.0f);
		addAnchorGrid("Anchor", working.anchor, v -> working.anchor = v);
		addOffsetField("Offset X", working.offsetX, v -> working.offsetX = v, -500, 500);
		addOffsetField("Offset Y", working.offsetY, v -> working.offsetY = v, -500, 500);

		subheading("§l Colors & Animation");
		addCycleField("Animation", working.animationStyle,
				new String[] { "POP", "FADE", "SLIDE", "PULSE" }, v -> working.animationStyle = v);
		addToggle("Color cycle", working.colorCycleEnabled, v -> working.colorCycleEnabled = v);
		addEditField("Color palette (hex, comma-sep)", working.colorCyclePalette, v -> working.colorCyclePalette = v, 256);
		addColorWithSwatches("Text color (#RRGGBB)", working.textColorRgb, false, v -> working.textColorRgb = v,
				new int[]{ 0xFF5555, 0xFFAA00, 0xFFD700, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00FF, 0xFF69B4, 0xFFFFFF },
				new String[]{ "Red", "Orange", "Gold", "Yellow", "Green", "Cyan", "Blue", "Purple", "Pink", "White" });
		addInfoLabel("Subtitle color also used for death overlay subtitles");
		addColorWithSwatches("Subtitle color (#RRGGBB)", working.subtitleColorRgb, false, v -> working.subtitleColorRgb = v,
				new int[]{ 0xFF5555, 0xFFAA00, 0xFFD700, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00FF, 0xFF69B4, 0xFFFFFF },
				new String[]{ "Red", "Orange", "Gold", "Yellow", "Green", "Cyan", "Blue", "Purple", "Pink", "White" });
		addColorWithSwatches("Streak color (#RRGGBB)", working.streakColorRgb, false, v -> working.streakColorRgb = v,
				new int[]{ 0xFF5555, 0xFFAA00, 0xFFD700, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00FF, 0xFF69B4, 0xFFFFFF },
				new String[]{ "Red", "Orange", "Gold", "Yellow", "Green", "Cyan", "Blue", "Purple", "Pink", "White" });

		subheading("§l Sound");
		addToggle("Sound enabled", working.soundEnabled, v -> working.soundEnabled = v);
		addToggle("Only on streaks", working.soundOnStreakOnly, v -> working.soundOnStreakOnly = v);
		addEditField("Sound event id", working.soundEvent, v -> working.soundEvent = v, 128);
		addEditField("Streak sound id", working.streakSoundEvent, v -> working.streakSoundEvent = v, 128);
		addEditField("First blood sound id", working.firstBloodSoundEvent, v -> working.firstBloodSoundEvent = v, 128);
		addToggle("Sound variations", working.useSoundVariations, v -> working.useSoundVariations = v);
		addEditField("Variation ids (comma-sep)", working.soundVariationEvents, v -> working.soundVariationEvents = v, 256);
		addFloatField("Volume", working.soundVolume, v -> working.soundVolume = v, 0.0f, 1.0f);
		addFloatField("Pitch", working.soundPitch, v -> working.soundPitch = v, 0.5f, 2.0f);
		addIntField("Sound cooldown (ms)", working.soundCooldownMs, v -> working.soundCooldownMs = v, 0, 5000);
		addToggle("Randomize pitch", working.randomizePitch, v -> working.randomizePitch = v);
		addFloatField("Pitch range", working.pitchRandomRange, v -> working.pitchRandomRange = v, 0.0f, 0.6f);

		subheading("§l Combat & Extras");
		addToggle("Streak system", working.streakEnabled, v -> working.streakEnabled = v);
		addIntField("Streak timeout (sec)", working.streakTimeoutSeconds, v -> working.streakTimeoutSeconds = v, 3, 60);
		// The array is shown joined with ", ". The saver splits on commas, trims and drops empty
		// entries, so "Double, , Triple" saves two messages. Blank input keeps the old array.
		addEditField("Streak messages (comma-sep)", String.join(", ", working.streakMessages),
				v -> { if (v != null && !v.trim().isEmpty()) working.streakMessages = Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new); }, 256);
		addToggle("First blood", working.firstBloodEnabled, v -> working.firstBloodEnabled = v);
		addEditField("First blood message", working.firstBloodMessage, v -> working.firstBloodMessage = v, 48);
		addToggle("Show streak badge", working.showStreakBadge, v -> working.showStreakBadge = v);
		addToggle("Show recent kills feed", working.showRecentKillsFeed, v -> working.showRecentKillsFeed = v);
		addIntField("Recent feed max entries", working.recentFeedMax, v -> working.recentFeedMax = v, 1, 8);
		addToggle("Chat announcement", working.chatAnnouncement, v -> working.chatAnnouncement = v);
		addToggle("Show session counter", working.showSessionCounter, v -> working.showSessionCounter = v);
	}

	// ==================== DEATH OVERLAY ====================
	private void buildDeathOverlay() {
		subheading("§lDeath Overlay");
		addInfoLabel("Bold/shadow/rainbow/animation use Kill Overlay text style");
		addToggle("Death overlay", working.deathOverlayEnabled, v -> working.deathOverlayEnabled = v);
		addEditField("Death message", working.deathMessage, v -> working.deathMessage = v, 64);
		addToggle("Random death messages", working.deathUseRandomMessages, v -> working.deathUseRandomMessages = v);
		addEditField("Death message pool (comma-sep)", working.deathRandomMessages, v -> working.deathRandomMessages = v, 256);
		addToggle("Show death subtitle", working.showDeathSubtitle, v -> working.showDeathSubtitle = v);
		addEditField("Death subtitle", working.deathSubtitleMessage, v -> working.deathSubtitleMessage = v, 64);
		addToggle("Random death subtitles", working.deathUseRandomSubtitles, v -> working.deathUseRandomSubtitles = v);
		addEditField("Death subtitle pool (comma-sep)", working.deathRandomSubtitles, v -> working.deathRandomSubtitles = v, 256);
		addFloatField("Death display sec", working.deathDisplaySeconds, v -> working.deathDisplaySeconds = v, 0.5f, 15.0f);
		addFloatField("Death fade sec", working.deathFadeSeconds, v -> working.deathFadeSeconds = v, 0.1f, 15.0f);

		subheading("§l Death Placement");
		addAnchorGrid("Death anchor", working.deathAnchor, v -> working.deathAnchor = v);
		addOffsetField("Death offset X", working.deathOffsetX, v -> working.deathOffsetX = v, -500, 500);
		addOffsetField("Death offset Y", working.deathOffsetY, v -> working.deathOffsetY = v, -500, 500);
		addFloatField("Death text scale", working.deathTextScale, v -> working.deathTextScale = v, 1.0f, 6.0f);
		addFloatField("Death min text scale", working.deathMinimumTextScale, v -> working.deathMinimumTextScale = v, 1.0f, 6.0f);
		addToggle("Death auto scale", working.deathAutoScaleByMessageLength, v -> working.deathAutoScaleByMessageLength = v);

		subheading("§l Death Colors");
		addColorWithSwatches("Death text color (#RRGGBB)", working.deathTextColorRgb, false, v -> working.deathTextColorRgb = v,
				new int[]{ 0xFF5555, 0xFFAA00, 0xFFD700, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00FF, 0xFF69B4, 0xFFFFFF },
				new String[]{ "Red", "Orange", "Gold", "Yellow", "Green", "Cyan", "Blue", "Purple", "Pink", "White" });

		addToggle("Death sound", working.deathSoundEnabled, v -> working.deathSoundEnabled = v);
		addEditField("Death sound id", working.deathSoundEvent, v -> working.deathSoundEvent = v, 128);
		addFloatField("Death sound volume", working.deathSoundVolume, v -> working.deathSoundVolume = v, 0.0f, 1.0f);
		addFloatField("Death sound pitch", working.deathSoundPitch, v -> working.deathSoundPitch = v, 0.5f, 2.0f);
		addToggle("Reset streak on death", working.deathResetStreak, v -> working.deathResetStreak = v);
		addToggle("Death chat announcement", working.deathChatAnnouncement, v -> working.deathChatAnnouncement = v);
	}

	// ==================== AUTO CHAT ====================
	private void buildAutoChat() {
		subheading("§lAuto Chat");
		// Same effect as addInfoLabel, placed by hand.
		fieldLabels.add(new FieldLabel("Placeholders: {self} {victim} {killer} {streak} {kills} {best} {time}",
				layout.contentLeft(), layout.placeY()));
		layout.row();

		subheading(" §6On Kill");
		addToggle("Auto-chat on kill", working.killAutoChatEnabled, v -> working.killAutoChatEnabled = v);
		addEditField("Kill chat message", working.killAutoChatMessage, v -> working.killAutoChatMessage = v, 128);
		addToggle("Use random kill chat", working.killAutoChatUseRandom, v -> working.killAutoChatUseRandom = v);
		addEditField("Kill chat random pool (comma-sep)", working.killAutoChatRandomPool, v -> working.killAutoChatRandomPool = v, 512);
		addIntField("Kill chat delay (ms)", working.killAutoChatDelayMs, v -> working.killAutoChatDelayMs = v, 0, 10000);

		subheading(" §cOn Death");
		addToggle("Auto-chat on death", working.deathAutoChatEnabled, v -> working.deathAutoChatEnabled = v);
		addEditField("Death chat message", working.deathAutoChatMessage, v -> working.deathAutoChatMessage = v, 128);
		addToggle("Use random death chat", working.deathAutoChatUseRandom, v -> working.deathAutoChatUseRandom = v);
		addEditField("Death chat random pool (comma-sep)", working.deathAutoChatRandomPool, v -> working.deathAutoChatRandomPool = v, 512);
		addIntField("Death chat delay (ms)", working.deathAutoChatDelayMs, v -> working.deathAutoChatDelayMs = v, 0, 10000);
	}

	// ==================== PVP ASSIST ====================
	private void buildPvPAssist() {
		subheading("§lPvP Assist");
		subheading("§lCombo");
		addToggle("Combo counter", working.pvpComboCounterEnabled, v -> working.pvpComboCounterEnabled = v);
		addIntField("Combo window (ms)", working.pvpComboWindowMs, v -> working.pvpComboWindowMs = v, 500, 10000);
		addIntField("Combo hide delay (ms)", working.pvpComboHideDelayMs, v -> working.pvpComboHideDelayMs = v, 0, 5000);
		addToggle("Combo counts players only", working.pvpComboCountPlayersOnly, v -> working.pvpComboCountPlayersOnly = v);

		subheading("§lCombo HUD");
		addToggle("Combo HUD enabled", working.pvpComboHudEnabled, v -> working.pvpComboHudEnabled = v);
		addAnchorGrid("Combo HUD anchor", working.pvpComboHudAnchor, v -> working.pvpComboHudAnchor = v);
		addOffsetField("Combo HUD offset X", working.pvpComboHudOffsetX, v -> working.pvpComboHudOffsetX = v, -500, 500);
		addOffsetField("Combo HUD offset Y", working.pvpComboHudOffsetY, v -> working.pvpComboHudOffsetY = v, -500, 500);
		addFloatField("Combo HUD scale", working.pvpComboHudScale, v -> working.pvpComboHudScale = v, 0.5f, 4.0f);
		addToggle("Combo HUD bold", working.pvpComboHudBold, v -> working.pvpComboHudBold = v);
		addToggle("Combo HUD shadow", working.pvpComboHudShadow, v -> working.pvpComboHudShadow = v);
		addToggle("Combo HUD background", working.pvpComboHudShowBackground, v -> working.pvpComboHudShowBackground = v);
		addColorWithSwatches("Combo HUD text color (#RRGGBB)", working.pvpComboHudTextColorRgb, false, v -> working.pvpComboHudTextColorRgb = v,
				new int[]{ 0xFF5555, 0xFFAA00, 0xFFD700, 0xFFFF55, 0x55FF55, 0x55FFFF, 0x5555FF, 0xAA00FF, 0xFF69B4, 0xFFFFFF },
				new String[]{ "Red", "Orange", "Gold", "Yellow", "Green", "Cyan", "Blue", "Purple", "Pink", "White" });
		// allowAlpha is true here, so the box shows eight digits and six typed digits save as
		// fully opaque.
		addColorWithSwatches("Combo HUD background (#AARRGGBB)", working.pvpComboHudBackgroundColorArgb, true, v -> working.pvpComboHudBackgroundColorArgb = v,
				new int[]{ 0x90080810, 0xA0100808, 0x80101018, 0xCC000000, 0x88000000, 0x66333333, 0x44000000 },
				new String[]{ "Semi-black", "Semi-red", "Semi-dark", "Dark", "Darker", "Grey", "Light" });
		addToggle("Auto-screenshot on combo", working.pvpAutoScreenshotOnStreak, v -> working.pvpAutoScreenshotOnStreak = v);
		addIntField("Screenshot combo threshold (hits)", working.pvpAutoScreenshotStreakThreshold, v -> working.pvpAutoScreenshotStreakThreshold = v, 2, 25);
	}

	// ==================== RENDERING ====================

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Background first, then headings and labels, then super draws the widgets on top of them.
		extractBackground(graphics, mouseX, mouseY, delta);

		for (var sh : layout.subheadings()) {
			int y = sh.y() - scrollOffset;
			// Culls by the top y only, against the band between the content top and the footer.
			if (y >= CONTENT_TOP && y <= this.height - FOOTER_H) {
				// Headings that start with a formatting code draw white. Those that start with a
				// space, such as " §6On Kill", use the 0xFFFFCC88 fallback.
				int color = sh.title().startsWith("§") ? 0xFFFFFFFF : 0xFFFFCC88;
				graphics.text(this.font, sh.title(), layout.contentLeft() + 2, y + 2, color, false);
			}
		}

		for (FieldLabel fl : fieldLabels) {
			int y = fl.y - scrollOffset;
			if (y >= CONTENT_TOP && y <= this.height - FOOTER_H) {
				graphics.text(this.font, fl.label, fl.x, y, 0xFFBBCCCC, false);
			}
		}

		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
		// Example: height 300 leaves a 224-pixel viewport. With content 600 high, scrolling stops
		// at 376.
		int viewportH = this.height - CONTENT_TOP - FOOTER_H;
		int maxScroll = Math.max(0, contentHeight - viewportH);
		// Each wheel step moves 20 pixels. Scrolling up (positive deltaY) lowers the offset, which
		// is clamped to 0..maxScroll.
		scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - (deltaY * 20)));
		layout.applyScroll(scrollOffset);
		layout.updateVisibility(CONTENT_TOP, this.height - FOOTER_H);
		// Always reports the event as handled.
		return true;
	}

	@Override
	public void onClose() {
		// Flushes first so the active tab's widgets reach working. Only then is the copy
		// sanitized, made live through apply and written by save. Minecraft's Escape handling also
		// ends up here.
		flushSaveActions();
		working.sanitized();
		EvnoTixSettings.apply(working);
		EvnoTixSettings.save();
		// Returns to the screen that opened this one.
		if (this.minecraft != null) this.minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// false keeps the game running while the menu is open.
		return false;
	}

	/**
	 * y is in content coordinates. extractRenderState subtracts scrollOffset when drawing.
	 */
	private record FieldLabel(String label, int x, int y) {}
}
