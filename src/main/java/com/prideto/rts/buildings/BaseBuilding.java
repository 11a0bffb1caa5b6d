/*
 * Base class for stationary structures: they never move, turn, path, fly or float, use movement
 * layer NONE, and start non-collidable. Static helpers test placement, either by centring a shared
 * prototype on the tile under a world point and asking it to check itself, or by testing a tile
 * against map bounds, terrain, water and collision layers. Drawing takes a frame column from the
 * sprite sheet, tints it through buildPaint by build progress and status flags, and then draws
 * overlayIcon on top. Saves write frame before the superclass state, and loading reads it back
 * only from save version 15 on.
 */
package com.prideto.rts.buildings;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.map.Tile;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.Size;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.graphics.Image;

import java.io.IOException;

public abstract class BaseBuilding extends BaseUnit {

    /**
     * Shared minimap icon that loadResources loads; it is also the source for the team-tinted
     * copies.
     */
    public static Image buildingIcon = null;
    /**
     * Team-tinted minimap icons, indexed by team index; loadResources replaces the whole array.
     */
    public static Image[] buildingIcons = new Image[8];

    /**
     * Offsets that subclasses set in their constructors; this class itself never reads them.
     */
    public Rect bounds = new Rect();
    /**
     * Returned as-is by getTouchRect, so callers share this instance rather than a copy.
     */
    public Rect touchRect = new Rect();

    /**
     * Persisted in save state; setFrame is empty here and does not change it.
     */
    int frame = 1;
    /**
     * Column of the sprite sheet that draw uses: the source x is frameIndex * width, so column 2
     * of a 53-wide sheet starts at x 106.
     */
    int frameIndex = 0;
    /**
     * When non-null, updateAnimation draws it over the building after the base animation update.
     */
    Image overlayIcon;


    public BaseBuilding(boolean server) {
        super(server);
        this.sightRange = -90;
        collidable = false;
    }

    /**
     * frame is written before the superclass fields, and readState must read it in the same order.
     */
    @Override
    public strictfp void writeState(Config state) throws IOException {
        //save version 15

        state.writeInt(frame);

        super.writeState(state);
    }

    @Override
    public strictfp void readState(SaveReader state) throws IOException {
        //save version 15
        if (state.version >= 15) {
            frame = state.stream.readInt();
        }
        super.readState(state);
    }

    /**
     * Moves the map's cursor to the world point and centres the type's shared prototype on that
     * tile, at offset plus half a tile. For example, offsetX 64 with tileHalfWidth 16 gives posX
     * 80. Both the prototype's position and the map cursor stay changed after the call.
     */
    public static strictfp boolean tryPlace(Owner type, float x, float y) {
        Game game = Game.getInstance();
        BaseUnit unit = (BaseUnit) BaseUnit2.getPrototype(type);
        game.map.setWorldPosition(x, y);

        unit.posX = game.map.offsetX + game.map.tileHalfWidth;
        unit.posY = game.map.offsetY + game.map.tileHalfHeight;

        return unit.checkPlacement();
    }


    @Override
    public strictfp Image getImage(int scale) {
        return null;
    }

    @Override
    public strictfp Image getMiniMapImage() {
        // Units with team id -1 get no minimap icon; every other team indexes buildingIcons.
        if (team.id == -1) {
            return null;
        }
        // Indexed by team index. Until loadResources runs, every slot is null.
        return buildingIcons[team.getIndex()];
    }


    /**
     * Must run before getMiniMapImage can return anything other than null.
     */
    public static strictfp void loadResources() {
        Game game = Game.getInstance();

        buildingIcon = game.loader.loadImage(Sprites.unit_icon_building);
        buildingIcons = ImageUtil.createTeamImages(buildingIcon);
    }

    /**
     * Default finish: a large explosion and a false result; subclasses that switch to wreck images
     * return true.
     */
    public strictfp boolean onFinished() {
        spawnExplosion(Size.large);
        return false;
    }

    /**
     * Refreshes this building's collision entry first. onFinished runs only once buildProgress has
     * reached 1, so an unfinished building returns false and keeps its current frame.
     */
    @Override
    public strictfp boolean spawnCorpse() {
        Game game = Game.getInstance();

        boolean finished = false;
        game.collision.updateUnit(this);
        if (!(buildProgress < 1)) {
            frameIndex = 0;
            finished = onFinished();
        }

        return finished;
    }

    @Override
    public final strictfp boolean destroyIfDead() {
        return false;
    }

    @Override
    public strictfp Layer getMovementLayer() {
        return Layer.NONE;
    }

    @Override
    public final strictfp Rect getTouchRect() {
        return touchRect;
    }

    /**
     * Rejects tiles out of bounds or with terrain type 10. Terrain type 5 or higher is passed on
     * as the water-zone flag, so type 7 gives true. Without terrain the flag is false. Water-based
     * types must also stand on a tile marked as water.
     */
    public static strictfp boolean canPlaceAt(Owner type, int x, int y) {
        Game game = Game.getInstance();

        if (!game.map.inBounds(x, y))
            return false;

        if (game.map.hasTerrain && game.terrain.tileTypes[x][y] == 10) {
            return false;
        }

        boolean canPlaceAt = canPlaceAt(type, x, y,
                game.map.hasTerrain ? game.terrain.tileTypes[x][y] >= 5 : false);
        if (!canPlaceAt) {
            return false;
        }

        // water based types also need a water tile
        if (type.isWaterBased()) {
            Tile t = game.map.getTile(x, y);

            if (t == null || !t.water) {
                return false;
            }
        }

        return true;
    }

    /**
     * seaFactory is checked only against the sea collision layer. Any other type standing on a
     * water tile passes only if it is water-based, with no collision test. On other tiles the land
     * layer decides, and the water-zone flag is passed through to it.
     */
    public static strictfp boolean canPlaceAt(Owner type, int x, int y, boolean inWaterZone) {
        Game game = Game.getInstance();

        if (!game.map.inBounds(x, y)) {
            return false;
        }

        if (type == UnitKind.seaFactory) {
            boolean blocked = game.collision.isBlocked(game.collision.seaLayer, x, y);
            if (blocked) {
                return false;
            }
        } else {
            Tile tile = game.map.getTile(x, y);

            if (tile != null && tile.water) {
                if (!type.isWaterBased()) {
                    return false;
                }
            } else {
                boolean blocked = game.collision.isBlockedAt(game.collision.landLayer, x, y, inWaterZone);
                if (blocked) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Scratch point shared by every call of findUnitAt, so each call overwrites it.
     */
    static Point tempPoint = new Point();

    /**
     * Returns the first airborne, living active unit whose centre lies within its own radius of
     * the tile centre, or null if there is none. Comparing squared values avoids a square root:
     * radius 10 at distance 8 matches because 64 < 100.
     */
    public static strictfp BaseUnit2 findUnitAt(int x, int y) {
        Game game = Game.getInstance();

        game.map.setTile(x, y);

        tempPoint.set(
                game.map.offsetX + game.map.tileHalfWidth,
                game.map.offsetY + game.map.tileHalfHeight);

        BaseUnit2[] activeUnits = BaseUnit2.activeUnits.toArray();
        // The loop stops at activeUnits.size() rather than at the length of the array.
        for (int i = 0, len = BaseUnit2.activeUnits.size(); i < len; i++) {
            BaseUnit2 unit = activeUnits[i];

            if (!unit.isAirborne()) {
                continue;
            }

            if (unit.dead) {
                continue;
            }

            // squared distance against squared radius
            boolean on = MathUtil.distanceSq(unit.posX, unit.posY, tempPoint.x, tempPoint.y) < unit.radius * unit.radius;
            if (on) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public strictfp int getPriorityAgainst(BaseUnit2 unit) {
        return 0;
    }

    /**
     * A null type throws at once instead of being passed on to getStat.
     */
    public static strictfp int getStat(Owner unitType, int type) {
        if (unitType == null) {
            throw new RuntimeException("type is null");
        }
        return unitType.getStat(type);
    }

    @Override
    public strictfp void setFrame(int frame) {
    }

    /**
     * Throws on a null type; the created unit is cast to BaseUnit.
     */
    public static strictfp BaseUnit createUnit(Owner type) {
        if (type == null) {
            throw new RuntimeException("type is null");
        }

        return (BaseUnit) type.createUnit();
    }

    @Override
    public strictfp boolean hasValidState() {
        return false;
    }

    @Override
    public final strictfp boolean isAirborne() {
        return false;
    }

    @Override
    public final strictfp boolean isWaterBased() {
        return false;
    }

    /**
     * Shared paint used while paused, so the building's own paint keeps its normal colours.
     */
    protected static Paint tempPaint = new Paint();


    /**
     * Returns this unit's paint, or the shared tempPaint while paused. The paused status flags are
     * applied in order, so a later flag overrides the colour set by an earlier one. holding
     * changes only the colour and keeps whatever filter was set before it.
     */
    public strictfp Paint buildPaint() {
        Game game = Game.getInstance();

        Paint usePaint = paint;
        if (paused) {
            usePaint = tempPaint;
        }

        // Clears the filter left by the previous call before a new one is chosen.
        usePaint.setColorFilter(null);

        if (buildProgress < 1) {
            // Alpha rises with construction, from 20 at progress 0 to 130 at progress 0.5 and 240
            // just before completion.
            usePaint.setARGB((int) (20 + buildProgress * 220), 140, 255, 140);
            usePaint.setColorFilter(constructionFilter);
        } else {
            usePaint.setARGB(255, 255, 255, 255);
        }

        if (paused) {
            if (inTransport) {
                usePaint.setARGB(200, 20, 255, 20);
                usePaint.setColorFilter(inTransportFilter);
            }
            if (invisible) {
                usePaint.setARGB(200, 255, 20, 20);
                usePaint.setColorFilter(invisibleFilter);
            }
            if (guarding) {
                usePaint.setARGB(50, 70, 70, 245);
                usePaint.setColorFilter(guardingFilter);
            }
            if (holding) {
                usePaint.setARGB(80, 150, 150, 150);
            }
        }
        // These flags are only switched on here and never switched off again.
        if (game.settings.highQuality) {
            usePaint.setAntiAlias(true);

            usePaint.setFilterBitmap(true);

            usePaint.setDither(true);
        }
        return usePaint;
    }


    /**
     * Converts the centre position to a screen top-left by subtracting half the size and the
     * camera offset, then copies one sprite-sheet column scaled to the same size. It always
     * reports true.
     */
    @Override
    public strictfp boolean draw(float delta) {
        Game game = Game.getInstance();
        float drawX = this.posX - this.halfWidth - Game.getInstance().cameraX;
        float drawY = this.posY - this.halfHeight - Game.getInstance().cameraY;

        int srcX = frameIndex * width;
        int srcY = 0;


        scratchRectF.set(drawX, drawY, drawX + this.width, drawY + this.height);
        scratchRect2.set(srcX, srcY, srcX + this.width, srcY + this.height);
        game.renderer.drawSprite(this.image, scratchRect2, scratchRectF, buildPaint());


        return true;
    }

    @Override
    public final strictfp float getMoveSpeed() {
        return 0;
    }

    @Override
    public final strictfp float getTurnRate() {
        return 0;
    }

    @Override
    public final strictfp boolean isPathing() {
        return false;
    }

    @Override
    public final strictfp void updateAnimation(float delta) {
        super.updateAnimation(delta);

        if (overlayIcon != null) {
            Game game = Game.getInstance();

            // The overlay rectangle is converted to screen space before the visibility test, so
            // only overlays that intersect the view are drawn, always from the sheet's first
            // frame.
            scratchRectF.set(posX - halfWidth, posY - halfHeight, posX + halfWidth, posY + halfHeight);
            scratchRectF.offset(-Game.getInstance().cameraX, -Game.getInstance().cameraY);
            if (RectF.intersects(game.viewRect, scratchRectF)) {
                scratchRect2.set(0, 0, this.width, this.height);
                game.renderer.drawSprite(this.overlayIcon, scratchRect2, scratchRectF, buildPaint());
            }
        }
    }
}
