/*
 * Three display switches held as public fields; only showOverlays starts on.
 */
package com.prideto.rts.util;

/**
 * The player's display settings.
 */
public final class Settings {
    public boolean highQuality = false;
    public boolean alwaysShowHealthBars = false;
    public boolean showOverlays = true;
}
