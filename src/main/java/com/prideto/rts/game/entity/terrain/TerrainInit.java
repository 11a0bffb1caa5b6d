package com.prideto.rts.game.entity.terrain;

/**
 * Terrain art. Terrain is drawn in plain colours, so there is nothing to load.
 */
public final class TerrainInit {
    public static void loadResources() {
    }
}
