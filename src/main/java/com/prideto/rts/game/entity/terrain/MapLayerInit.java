package com.prideto.rts.game.entity.terrain;

/**
 * Map layer art. Tiles are drawn in plain colours, so there is nothing to load.
 */
public final class MapLayerInit {
    public static void loadResources() {
    }
}
