package com.prideto.rts.game.map;

/**
 * One map cell: water, and whether resources lie there (only those take an extractor).
 */
public final class Tile {
    public boolean water;
    public boolean resourcePool;
}
