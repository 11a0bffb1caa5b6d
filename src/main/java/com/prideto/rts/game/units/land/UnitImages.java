package com.prideto.rts.game.units.land;

import com.prideto.rts.util.graphics.Image;

/**
 * Images shared by units of every kind.
 */
public final class UnitImages {
    /** The image a unit falls back to; none is shipped, so it stays null. */
    public static Image defaultImage;
}
