package com.evnotix.debug;

import com.evnotix.EvnoTixMod;

import java.util.Map;

/**
 * Debug trace of the kill/death detection and UI paths, written to the mod's logger at debug level.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * Logged at debug level only, so nothing appears unless the logger is set to debug; data is
     * printed by the map's own toString.
     */
    public static void log(String location, String message, Map<String, ?> data) {
        EvnoTixMod.LOGGER.debug("[EvnoTix] {} {} {}", location, message, data);
    }
}
