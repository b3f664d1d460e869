package com.evnotix.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the most recent victim names (4 by default, 1 to 8) for the recent-kills list HUD.
 *
 * <p>Stored newest-first. A name already in the list is moved to the top instead of
 * being added twice.</p>
 */
public final class RecentKills {
    private static final Deque<String> RECENT = new ArrayDeque<>();
    private static int maxEntries = 4;

    private RecentKills() {
    }

    public static void setMaxEntries(int n) {
        // Clamped to 1..8. Shrinking drops the oldest names at once.
        maxEntries = Math.max(1, Math.min(8, n));
        while (RECENT.size() > maxEntries) RECENT.removeLast();
    }

    public static void add(String victimName) {
        if (victimName == null || victimName.isBlank()) return;
        // Exact, case-sensitive match. At most one copy exists because duplicates are removed
        // before every insert.
        RECENT.remove(victimName); // move to top
        RECENT.addFirst(victimName);
        while (RECENT.size() > maxEntries) RECENT.removeLast();
    }

    public static List<String> snapshot() {
        // Returns a copy, newest first. Later adds do not change it.
        return new ArrayList<>(RECENT);
    }

    public static void clear() {
        RECENT.clear();
    }
}
