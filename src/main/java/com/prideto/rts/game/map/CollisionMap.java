package com.prideto.rts.game.map;

import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.util.Game;

/**
 * Which building covers each cell, on the land and the sea layer.
 */
public final class CollisionMap {

    public final BaseUnit2[][] landLayer;
    public final BaseUnit2[][] seaLayer;

    public CollisionMap(int width, int height) {
        landLayer = new BaseUnit2[width][height];
        seaLayer = new BaseUnit2[width][height];
    }

    /** Cells outside the map count as blocked. */
    public boolean isBlocked(BaseUnit2[][] layer, int x, int y) {
        return !Game.getInstance().map.inBounds(x, y) || layer[x][y] != null;
    }

    /** A water zone blocks as well as a covering building. */
    public boolean isBlockedAt(BaseUnit2[][] layer, int x, int y, boolean inWaterZone) {
        return inWaterZone || isBlocked(layer, x, y);
    }

    /** Clears the cells the unit covered and marks those a live building covers now. */
    public void updateUnit(BaseUnit2 unit) {
        GameMap map = Game.getInstance().map;
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                if (landLayer[x][y] == unit) {
                    landLayer[x][y] = null;
                }
                if (seaLayer[x][y] == unit) {
                    seaLayer[x][y] = null;
                }
            }
        }
        if (unit.dead || !(unit instanceof BaseBuilding)) {
            return;
        }
        BaseBuilding building = (BaseBuilding) unit;
        map.setWorldPosition(unit.posX, unit.posY);
        int cellX = map.cellX;
        int cellY = map.cellY;
        for (int x = cellX + building.bounds.left; x <= cellX + building.bounds.right; x++) {
            for (int y = cellY + building.bounds.top; y <= cellY + building.bounds.bottom; y++) {
                if (map.inBounds(x, y)) {
                    landLayer[x][y] = unit;
                    seaLayer[x][y] = unit;
                }
            }
        }
    }
}
