package com.prideto.rts.game.units.water;

import com.prideto.rts.util.graphics.Image;

/**
 * Shared art of water units: their minimap icons by team colour.
 */
public final class WaterUnit {
    public static Image[] waterIcons = new Image[8];
}
