/*
 * Decodes asset images into Image objects and offers static helpers that units call: tile checks
 * through the game's map, whether a unit may board a transport, repair beam placement, carrier
 * cargo dots and range rings. The world and drawing helpers read the running Game instance, so
 * they need it set and its map and renderer ready. The two paints are shared statics set up once
 * in the static block.
 */
package com.prideto.rts.util.render;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.map.Tile;
import com.prideto.rts.game.units.Carrier;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.graphics.Image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the game's images from the assets, and the small world and drawing helpers units share.
 */
public final class Loader {

    static final Paint rangePaint = new Paint();
    static final Paint statusPaint = new Paint();

    static {
        // Stroke only, so the range shows as a faint ring rather than a filled disc.
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setARGB(90, 255, 255, 255);
        statusPaint.setARGB(230, 255, 255, 255);
    }

    final AssetManager assets;

    public Loader(AssetManager assets) {
        this.assets = assets;
    }

    /** Loads an image from the assets; a missing file throws. */
    public Image loadImage(String path) {
        // An IOException from opening or closing is wrapped with the path; a non-image throws from
        // the inner load, unwrapped. The finally closes the stream either way.
        try {
            InputStream in = assets.open(path);
            try {
                Image image = loadImage(in, false);
                image.tag = path;
                return image;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not load image:" + path, e);
        }
    }

    public Image loadImage(InputStream in, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap lets setPixel write without the copy Image.lockPixels would make.
        options.inMutable = mutable;
        Image image = new Image();
        image.setBitmap(BitmapFactory.decodeStream(in, null, options));
        // decodeStream gives null for data it cannot decode, which setBitmap turns into a
        // zero-sized Image; this check stops that from being returned.
        if (image.bitmap == null) {
            throw new RuntimeException("Not an image:" + in);
        }
        return image;
    }

    public static boolean isLand(float x, float y) {
        Tile tile = tileAt(x, y);
        // When getTile gives null, both isLand and isWater are false.
        return tile != null && !tile.water;
    }

    public static boolean isWater(float x, float y) {
        Tile tile = tileAt(x, y);
        return tile != null && tile.water;
    }

    static Tile tileAt(float x, float y) {
        Game game = Game.getInstance();
        // The cell read next comes from cellX and cellY as this call sets them, so the two steps
        // must stay together.
        game.map.setWorldPosition(x, y);
        return game.map.getTile(game.map.cellX, game.map.cellY);
    }

    /** Units that walk or hover and are not aboard anything can board a transport. */
    public static boolean isLoadable(BaseUnit2 unit) {
        // These refusals come first and also make the cast below hold.
        if (unit.dead || unit.builder != null || !(unit instanceof BaseUnit)) {
            return false;
        }
        BaseUnit walker = (BaseUnit) unit;
        return !walker.isBuilding() && !walker.isFlying() && !walker.isAirborne() && walker.canMove();
    }

    /** Points the repair beam of the unit's slots at its repair target while it is within range. */
    public static void updateRepairBeam(BaseUnit unit, float range) {
        BaseUnit2 target = unit.getRepairQueue().target;
        PointF[] from = unit.getSlotPoints();
        PointF[] to = unit.getSlotPointsTarget();
        // Squared distances avoid a square root: range 50 allows up to 2500. Out of range, the
        // slot points keep their last values.
        if (target == null || from == null || MathUtil.distanceSq(unit.posX, unit.posY, target.posX, target.posY) > range * range) {
            return;
        }
        // to must be at least as long as from.
        for (int i = 0; i < from.length; i++) {
            PointF slot = unit.getSlotPoint(i);
            from[i].set(slot.x, slot.y);
            to[i].set(target.posX, target.posY);
        }
    }

    /** One dot under a carrier for each unit aboard. */
    public static void drawStatus(BaseUnit2 unit) {
        if (!(unit instanceof Carrier)) {
            return;
        }
        Game game = Game.getInstance();
        int count = ((Carrier) unit).getCargoCount();
        // Centres the row: dots are 6 apart, so with 3 aboard they sit 6 left, under and 6 right
        // of the unit.
        float x = unit.posX - game.cameraX - (count - 1) * 3;
        // Height posZ lifts the row, then it drops below the unit's radius plus 6.
        float y = unit.posY - game.cameraY - unit.posZ + unit.radius + 6;
        for (int i = 0; i < count; i++) {
            game.renderer.drawCircle(x + i * 6, y, 2, statusPaint);
        }
    }

    /** The attack range ring of a selected unit. */
    public static void drawRange(BaseUnit2 unit, float range) {
        if (unit.selected) {
            Game game = Game.getInstance();
            // posZ is not subtracted, so the ring sits at ground position even under a raised
            // unit.
            game.renderer.drawCircle(unit.posX - game.cameraX, unit.posY - game.cameraY, range, rangePaint);
        }
    }
}
