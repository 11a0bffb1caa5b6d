package com.prideto.rts.game.map;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.util.Game;

/**
 * The grid of tiles. setWorldPosition and setTile pick a cell and leave its index in cellX and
 * cellY and its top left corner in offsetX and offsetY.
 */
public final class GameMap {

    public final int width;
    public final int height;
    public final int tileWidth = 20;
    public final int tileHeight = 20;
    public final int tileHalfWidth = tileWidth / 2;
    public final int tileHalfHeight = tileHeight / 2;
    public final Tile[][] tiles;
    /** Whether the map has a terrain layer (Game.terrain). */
    public boolean hasTerrain;
    /** Whether fog of war hides other teams. */
    public boolean fogEnabled;
    public int cellX;
    public int cellY;
    public int offsetX;
    public int offsetY;
    final Paint paint = new Paint();

    public GameMap(int width, int height) {
        this.width = width;
        this.height = height;
        tiles = new Tile[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                tiles[x][y] = new Tile();
            }
        }
    }

    public void setWorldPosition(float x, float y) {
        setTile((int) Math.floor(x / tileWidth), (int) Math.floor(y / tileHeight));
    }

    public void setTile(int x, int y) {
        cellX = x;
        cellY = y;
        offsetX = x * tileWidth;
        offsetY = y * tileHeight;
    }

    public boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /** Null outside the map. */
    public Tile getTile(int x, int y) {
        return inBounds(x, y) ? tiles[x][y] : null;
    }

    public void draw(Game game) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Tile tile = tiles[x][y];
                int color = tile.water ? Color.rgb(30, 70, 160) : tile.resourcePool ? Color.rgb(150, 130, 60) : Color.rgb(70, 110, 50);
                if (hasTerrain && game.terrain.tileTypes[x][y] == 10) {
                    color = Color.rgb(60, 55, 50);
                }
                paint.setColor(color);
                float left = x * tileWidth - game.cameraX;
                float top = y * tileHeight - game.cameraY;
                game.renderer.canvas.drawRect(left, top, left + tileWidth, top + tileHeight, paint);
            }
        }
    }
}
