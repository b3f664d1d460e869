/*
 * Lays out a settings page from top to bottom. Callers read placeY or placeYWithLabel for the next
 * widget, create and register it, then move the cursor with row, rowWithLabel, gap, advance or
 * subheading. register stores each widget's unscrolled Y, so applyScroll can shift every
 * registered widget to a new scroll value. updateVisibility then hides widgets lying fully outside
 * the given bounds. Subheading marks keep the unscrolled cursor Y for whoever draws them.
 */
package com.evnotix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Shared vertical layout cursor for settings pages.
 *
 * <p>The cursor starts at the viewport top; scroll is applied by repositioning
 * registered widgets.</p>
 */
public final class SettingsLayout {
    public static final int SUBHEAD_H = 16;
    public static final int ROW = 22;
    public static final int GAP = 8;
    public static final int FIELD_LABEL = 12;

    private final int contentLeft;
    private final int contentW;
    private final int viewportTop;
    private int cursorY;
    private int contentScroll;

    private final List<SubheadingMark> subheadings = new ArrayList<>();
    private final List<WidgetPlacement> placements = new ArrayList<>();

    public SettingsLayout(int contentLeft, int contentW, int viewportTop, int startScroll) {
        this.contentLeft = contentLeft;
        this.contentW = contentW;
        this.viewportTop = viewportTop;
        this.cursorY = viewportTop;
        this.contentScroll = startScroll;
    }

    public void subheading(String title) {
        subheadings.add(new SubheadingMark(title, cursorY));
        cursorY += SUBHEAD_H;
    }

    public void gap() {
        cursorY += GAP;
    }

    public void row() {
        cursorY += ROW;
    }

    public void rowWithLabel() {
        cursorY += FIELD_LABEL + ROW;
    }

    /** Y coordinate for a primary control on the current row, with content scroll applied. */
    public int placeY() {
        // Screen Y is the content Y minus the scroll; for example, cursor 140 with scroll 30 gives
        // 110.
        return cursorY - contentScroll;
    }

    /** Y for a slider/field whose label is drawn {@link #FIELD_LABEL} px above. */
    public int placeYWithLabel() {
        return cursorY + FIELD_LABEL - contentScroll;
    }

    public void advance(int h) {
        cursorY += h;
    }

    public void register(AbstractWidget widget) {
        // Adding the scroll back recovers the content Y, so the widget must already sit at its
        // scrolled Y. For example, a widget placed at 110 with scroll 30 stores 140.
        placements.add(new WidgetPlacement(widget, widget.getY() + contentScroll));
    }

    public int contentLeft() {
        return contentLeft;
    }

    public int contentW() {
        return contentW;
    }

    public int halfW() {
        // halfW and halfGap split the width into two columns 8 px apart. For contentW 300, the
        // left column is 146 wide and the right one starts at offset 154.
        return contentW / 2 - 4;
    }

    public int halfGap() {
        return contentW / 2 + 4;
    }

    /** Bottom of the laid-out content (content coordinates). */
    public int bottomCursor() {
        return cursorY;
    }

    public int startCursor() {
        return viewportTop;
    }

    public List<SubheadingMark> subheadings() {
        return subheadings;
    }

    public void applyScroll(int scroll) {
        contentScroll = scroll;
        for (WidgetPlacement p : placements) {
            // Only Y moves; X stays wherever the widget currently is.
            p.widget.setPosition(p.widget.getX(), p.baseY - contentScroll);
        }
    }

    public void updateVisibility(int viewportTopBound, int viewportBottomBound) {
        for (WidgetPlacement p : placements) {
            int y = p.widget.getY();
            int h = p.widget.getHeight();
            // A widget stays visible if any part overlaps the bounds, with edges inclusive, so one
            // that just touches a bound is still shown.
            p.widget.visible = y + h >= viewportTopBound && y <= viewportBottomBound;
        }
    }

    public record SubheadingMark(String title, int y) {
    }

    public record WidgetPlacement(AbstractWidget widget, int baseY) {
    }
}
