package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.util.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Placement on the started map (40 by 24 tiles of 20: water from x 32, resource tiles (9,10),
 * (9,11), (21,14), (22,14), rocks at (20,8) and (21,8)) beside the starting buildings.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

    /** Judges the kind at a point inside the tile, off its centre. */
    static boolean fits(Owner kind, int tileX, int tileY) {
        return BaseBuilding.tryPlace(kind, tileX * 20 + 3, tileY * 20 + 17);
    }

    @Test
    public void aLandBuildingGoesOnFreeLandButNotOnWater() {
        Started.start();
        assertTrue(fits(UnitKind.supplyDepot, 6, 18));
        assertFalse(fits(UnitKind.supplyDepot, 36, 18));
    }

    @Test
    public void landIsRefusedOnRocksOutsideTheMapInAWaterZoneAndUnderABuilding() {
        Game game = Started.start().game;
        Owner kind = UnitKind.repairbay;
        assertFalse("rocks", fits(kind, 20, 8));
        assertFalse(fits(kind, -1, 5));
        assertFalse(fits(kind, 40, 5));
        assertFalse(fits(kind, 5, 24));
        // The fabricator stands at (4,10) and covers (3..5, 9..11).
        assertFalse(fits(kind, 5, 11));
        assertFalse(fits(kind, 3, 9));
        assertTrue(fits(kind, 6, 11));
        game.terrain.tileTypes[6][11] = 5;
        assertFalse("water zone", fits(kind, 6, 11));
        game.map.hasTerrain = false;
        assertTrue("no terrain, no zone", fits(kind, 6, 11));
        assertTrue("no terrain, no rocks", fits(kind, 20, 8));
        game.map.hasTerrain = true;

        // A destroyed building frees its tiles.
        Started.find(UnitKind.fabricator, game.playerTeam).applyDamage(null, 100000, null);
        assertTrue(fits(kind, 5, 11));
    }

    @Test
    public void theSeaFactoryTakesFreeWaterAndResourcePoolKindsAFreeResourceTile() {
        Started.start();
        assertTrue(fits(UnitKind.seaFactory, 36, 15));
        assertFalse(fits(UnitKind.seaFactory, 6, 18));
        // The starting sea factory stands at (35,6).
        assertFalse(fits(UnitKind.seaFactory, 36, 7));

        assertTrue(fits(UnitKind.extractor, 21, 14));
        assertFalse(fits(UnitKind.extractor, 6, 18));
        // The starting extractor stands on (9,10).
        assertFalse(fits(UnitKind.extractor, 9, 10));

        CustomUnit pool = CustomUnit.findByName("drone");
        pool.placeOnlyOnResPool = true;
        try {
            assertFalse(fits(pool, 6, 18));
            assertTrue(fits(pool, 21, 14));
        } finally {
            pool.placeOnlyOnResPool = false;
        }
    }

    @Test
    public void findUnitAtReturnsTheAirUnitWithinItsRadiusOfTheTileCentre() {
        Game game = Started.start().game;
        BaseUnit2 ship = Started.find(UnitKind.airShip, game.playerTeam);
        assertEquals(ship, BaseBuilding.findUnitAt(12, 16));
        // The ship at (250,330) has radius 11; the centre of (13,16) is 20 away.
        assertNull(BaseBuilding.findUnitAt(13, 16));
        // Buildings and ground units are not looked for.
        assertNull(BaseBuilding.findUnitAt(4, 4));
        Started.spawn(UnitKind.builder, game.playerTeam, 130, 370);
        assertNull(BaseBuilding.findUnitAt(6, 18));
    }
}
