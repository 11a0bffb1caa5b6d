package com.prideto.rts.entity;

/**
 * Where a unit moves and is drawn.
 */
public enum Layer {
    NONE, LAND, HOVER, WATER, AIR
}
