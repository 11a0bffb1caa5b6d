/*
 * Each test draws a frame, changes game state, draws again, and compares chosen pixels between the
 * two bitmaps, so only what the change added is checked. Expected colours come from over, a
 * source-over blend of the drawn colour onto the pixel in the earlier frame or onto the ground
 * colour rgb(70, 110, 50), and near allows 3 per channel for rounding. Bars, selection rings, the
 * construction tint, the rally line, the cargo mark, the shadow, the turret barrel and the builder
 * marker are each found at positions computed from unit fields.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.units.transport.TransportUnit;
import com.prideto.rts.util.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Draws frames of the started game on a bitmap (Robolectric's native graphics) and reads pixels. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /**
     * Both bar colours are drawn at alpha 200, so the expected pixel is always a blend worked out
     * by over.
     */
    static final int HEALTH = Color.argb(200, 0, 150, 0);
    static final int BUILD = Color.argb(200, 0, 0, 150);

    /**
     * A new bitmap for each frame, so that the before and after frames can be compared pixel by
     * pixel.
     */
    static Bitmap frame(Game game) {
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        game.draw(new Canvas(bitmap), 1);
        return bitmap;
    }

    /** The colour drawn over the pixel with the colour's own alpha. */
    static int over(int color, int below) {
        // Blends the colour onto the pixel by its own alpha: HEALTH over black gives 150 times
        // 200/255, so rgb(0, 118, 0).
        float a = Color.alpha(color) / 255F;
        return Color.rgb(Math.round(Color.red(color) * a + Color.red(below) * (1 - a)),
                Math.round(Color.green(color) * a + Color.green(below) * (1 - a)),
                Math.round(Color.blue(color) * a + Color.blue(below) * (1 - a)));
    }

    /**
     * Alpha is ignored, and up to 3 per channel covers rounding in the blend and in antialiasing.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 3 && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
    }

    static void assertColor(String what, int expected, int actual) {
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " but was " + Integer.toHexString(actual), near(expected, actual));
    }

    /**
     * The bar whose top is at screen y top, centred on x with the unit's radius each side, is filled
     * over its first half: a quarter in it is the colour over what was there, three quarters in is
     * unchanged.
     */
    static void assertHalfBar(String what, Bitmap before, Bitmap after, float x, float top, float radius, int color) {
        // Two pixels below the bar's top. With x 300 and radius 40 the bar runs from 260 to 340,
        // so 280 must be filled and 320 unchanged.
        int y = (int) top + 2;
        int filled = (int) (x - radius / 2);
        int empty = (int) (x + radius / 2);
        assertColor(what + " filled", over(color, before.getPixel(filled, y)), after.getPixel(filled, y));
        assertEquals(what + " empty", before.getPixel(empty, y), after.getPixel(empty, y));
    }

    /** Some pixel on the right of the unit's selection circle has the colour. */
    static void assertRing(String what, Bitmap before, Bitmap after, BaseUnit2 unit, int color) {
        Game game = Game.getInstance();
        // The right edge of the circle, pushed out by the unit's heightOffset; dx from -2 to 1
        // allows for the stroke and antialiasing.
        int x = (int) (unit.posX + game.selectionRadius + unit.heightOffset);
        int y = (int) unit.posY;
        for (int dx = -2; dx <= 1; dx++) {
            if (near(over(color, before.getPixel(x + dx, y)), after.getPixel(x + dx, y))) {
                return;
            }
        }
        throw new AssertionError(what + ": no " + Integer.toHexString(color) + " ring near " + x + "," + y + ", found " + Integer.toHexString(after.getPixel(x, y)));
    }

    @Test
    public void barsShowHealthAndBuildProgressOverTheMap() {
        Game game = Started.start().game;
        BaseUnit2 center = Started.find(UnitKind.commandCenter, game.playerTeam);
        BaseUnit2 factory = Started.find(UnitKind.airFactory, game.playerTeam);
        BaseUnit2 depot = Started.find(UnitKind.supplyDepot, game.playerTeam);
        Bitmap before = frame(game);
        // 1500 off the center leaves it at half health, so its bar is half filled; the factory
        // loses 500 but is not selected.
        center.applyDamage(null, 1500, null);
        factory.applyDamage(null, 500, null);
        center.selected = true;
        depot.buildProgress = 0.5F;
        Bitmap after = frame(game);
        // The health bar's top is 4 below the unit's edge, the build bar's 12 below.
        assertHalfBar("selected damaged unit", before, after, center.posX, center.posY + center.radius + 4, center.radius, HEALTH);
        assertHalfBar("building under construction", before, after, depot.posX, depot.posY + depot.radius + 12, depot.radius, BUILD);
        // Its sprite is tinted light green and only as opaque as it is built.
        int sprite = before.getPixel((int) depot.posX - 5, (int) depot.posY - 5);
        // The tint scales red and blue by 140/255 and draws at alpha 130 over the ground colour.
        int tinted = Color.argb(130, Color.red(sprite) * 140 / 255, Color.green(sprite), Color.blue(sprite) * 140 / 255);
        assertColor("construction tint", over(tinted, Color.rgb(70, 110, 50)), after.getPixel((int) depot.posX - 5, (int) depot.posY - 5));
        // An unselected unit shows its health only with the setting.
        float factoryTop = factory.posY + factory.radius + 4;
        int x = (int) factory.posX - 10;
        // Damaged but not selected, the factory draws no bar until alwaysShowHealthBars is on.
        assertEquals(before.getPixel(x, (int) factoryTop + 2), after.getPixel(x, (int) factoryTop + 2));
        game.settings.alwaysShowHealthBars = true;
        assertHalfBar("always shown", before, frame(game), factory.posX, factoryTop, factory.radius, HEALTH);

        // Zoomed out, the bars keep their size at the zoomed position.
        game.settings.alwaysShowHealthBars = false;
        // At zoom 0.5 the bar's position halves but its radius does not, so the bar keeps its
        // width.
        game.zoom = 0.5F;
        center.selected = false;
        before = frame(game);
        center.selected = true;
        after = frame(game);
        assertHalfBar("zoomed out", before, after, center.posX / 2, (center.posY + center.radius + 4) / 2, center.radius, HEALTH);
    }

    @Test
    public void selectionCirclesShowTheTeam() {
        Game game = Started.start().game;
        BaseUnit2 center = Started.find(UnitKind.commandCenter, game.playerTeam);
        BaseUnit2 enemyCenter = Started.find(UnitKind.commandCenter, Started.enemy());
        BaseUnit2 factory = Started.find(UnitKind.airFactory, game.playerTeam);
        Bitmap before = frame(game);
        center.selected = true;
        enemyCenter.selected = true;
        // A positive flashTimer gives a white ring, own units green and enemy units red.
        factory.flashTimer = 20;
        Bitmap after = frame(game);
        assertRing("own unit", before, after, center, Color.argb(180, 0, 255, 0));
        assertRing("enemy unit", before, after, enemyCenter, Color.argb(180, 255, 0, 0));
        assertRing("flashing unit", before, after, factory, Color.argb(180, 255, 255, 255));
    }

    @Test
    public void transportShowsItsRallyLineAndCargoButNotTheUnitsAboard() {
        Game game = Started.start().game;
        TransportUnit transport = (TransportUnit) Started.spawn(UnitKind.findByName("example"), game.playerTeam, 200, 400);
        // Taken before the builder exists, so it shows the map without it.
        Bitmap empty = frame(game);
        BaseUnit2 builder = Started.spawn(UnitKind.builder, game.playerTeam, 260, 400);
        transport.selected = true;
        transport.setRallyPoint(new PointF(200, 470));
        Bitmap shown = frame(game);
        // The pixel at 253,397 belongs to the builder, drawn in the first team colour, and the
        // point at 200,460 lies on the rally line to 200,470.
        assertEquals(ImageUtil.COLORS[0], shown.getPixel(253, 397));
        int line = shown.getPixel(200, 460);
        assertTrue(Integer.toHexString(line), Color.green(line) > 180 && Color.red(line) < 40);

        assertTrue(transport.tryLoad(builder));
        transport.selected = false;
        Bitmap loaded = frame(game);
        // Once loaded, the builder is not drawn, and with the transport deselected the rally line
        // is gone.
        assertEquals(empty.getPixel(253, 397), loaded.getPixel(253, 397));
        assertEquals(empty.getPixel(200, 460), loaded.getPixel(200, 460));
        // The cargo mark sits 6 below the transport's drawn edge, its screen y raised by posZ.
        int dotY = (int) (transport.posY - transport.posZ + transport.radius + 6);
        assertColor("cargo mark", over(Color.argb(230, 255, 255, 255), empty.getPixel(200, dotY)), loaded.getPixel(200, dotY));
    }

    @Test
    public void shadowTurretBuilderMarkerAndBackImageShow() {
        Game game = Started.start().game;
        BaseUnit2 ship = Started.find(UnitKind.airShip, game.playerTeam);
        BaseUnit2 armed = Started.spawn(UnitKind.findByName("example"), game.playerTeam, 200, 400);
        Started.spawn(UnitKind.supplyDepot, Started.enemy(), 200, 460);
        BaseUnit2 drone = Started.spawn(UnitKind.findByName("drone"), game.playerTeam, 400, 400);
        Started.run(game, 70, 1);
        int markerX = (int) drone.posX + 5;
        // Before a damaged builder is near, the drone shows no cyan working marker.
        assertNotEquals(Color.rgb(0, 200, 255), frame(game).getPixel(markerX, (int) (drone.posY + 6 - drone.posZ)));
        // A builder 10 below full health gives the drone something to repair within one update.
        Started.spawn(UnitKind.builder, game.playerTeam, 460, 400).health -= 10;
        Started.run(game, 1, 1);
        Bitmap shown = frame(game);
        // The air ship at height 20 casts its half-dark shadow on the land below it.
        assertColor("shadow", over(Color.argb(110, 0, 0, 0), Color.rgb(70, 110, 50)), shown.getPixel((int) ship.posX - 6, (int) ship.posY + 5));
        // The turret's barrel points down at the enemy depot, not up.
        int turretY = (int) (armed.posY - 4 - armed.posZ);
        // Yellow 4 pixels below the turret centre and not 4 above: the barrel points toward the
        // depot at y 460.
        assertColor("turret", Color.rgb(255, 220, 0), shown.getPixel(200, turretY + 4));
        assertNotEquals(Color.rgb(255, 220, 0), shown.getPixel(200, turretY - 4));
        // The working builder's marker, and its body over its back image, which shows at the corner.
        int droneY = (int) (drone.posY - drone.posZ);
        assertEquals(Color.rgb(0, 200, 255), shown.getPixel(markerX, (int) (drone.posY + 6 - drone.posZ)));
        // The drone's body colour at its centre, and the orange of its back image at the top-left
        // corner, 11 pixels up.
        assertEquals(Color.rgb(230, 230, 240), shown.getPixel(396, droneY + 4));
        assertEquals(Color.rgb(255, 140, 0), shown.getPixel(389, droneY - 11));
    }
}
