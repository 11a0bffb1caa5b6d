package com.prideto.rts.game.units;

/**
 * When a unit is drawn among the others.
 */
public enum DrawOrder {
    normal, outOfRange
}
