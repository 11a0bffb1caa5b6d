package com.prideto.rts.units.transport;

import com.prideto.rts.entity.BaseUnit2;

/**
 * Decides whether a unit may attack, read from a unit file value of "true" or "false".
 */
public class TargetFilter {

    /** Accepts every unit. */
    public static final TargetFilter defaultFilter = new TargetFilter(true);

    private static final TargetFilter never = new TargetFilter(false);

    private final boolean result;

    private TargetFilter(boolean result) {
        this.result = result;
    }

    public static TargetFilter parse(String text) {
        return parse(text, null);
    }

    /**
     * null gives fallback. "true" and "false", in any case and trimmed, give filters that always
     * or never accept. Anything else throws.
     */
    public static TargetFilter parse(String text, TargetFilter fallback) {
        if (text == null) {
            return fallback;
        }
        String trimmed = text.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return defaultFilter;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return never;
        }
        throw new RuntimeException("Unknown target filter:" + text);
    }

    public boolean accepts(BaseUnit2 unit) {
        return result;
    }
}
