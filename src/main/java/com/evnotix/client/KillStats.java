/*
 * Holds static session kill counters. onKill always raises the total and, when streaks are on,
 * stores the caller's streak and raises the best streak. The reset methods clear different
 * subsets, and resetSession keeps bestStreak.
 */
package com.evnotix.client;

/**
 * Session-level kill counters.
 */
public final class KillStats {
    private static int sessionKills;
    private static int bestStreak;
    private static int currentStreak;

    private KillStats() {
    }

    /** Record a kill and optional streak value (1 = first kill in current chain). */
    public static void onKill(boolean streakEnabled, int streak) {
        sessionKills++;
        if (streakEnabled) {
            // The streak is taken as given, not incremented. A lower value replaces currentStreak
            // but never lowers bestStreak.
            currentStreak = streak;
            if (streak > bestStreak) bestStreak = streak;
        } else {
            currentStreak = 0;
        }
    }

    public static void resetSession() {
        sessionKills = 0;
        currentStreak = 0;
    }

    public static void resetAll() {
        sessionKills = 0;
        bestStreak = 0;
        currentStreak = 0;
    }

    public static void resetStreak() {
        currentStreak = 0;
    }

    public static int sessionKills() {
        return sessionKills;
    }

    public static int bestStreak() {
        return bestStreak;
    }

    public static int currentStreak() {
        return currentStreak;
    }
}
