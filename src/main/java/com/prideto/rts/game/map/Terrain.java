package com.prideto.rts.game.map;

/**
 * Terrain type of each cell: 10 refuses buildings, 5 and above is a water zone.
 */
public final class Terrain {
    public final int[][] tileTypes;

    public Terrain(int width, int height) {
        tileTypes = new int[width][height];
    }
}
