/*
 * Launches the real GameActivity under Robolectric and lets the main looper run half a second of
 * its frame loop. It then checks that the game advanced and set up both starting bases: one of
 * each listed kind for team 0 and one command center for team 1.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.util.Game;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Counts live units whose kind matches by identity and whose team id matches, reading a
     * snapshot array of activeUnits up to its size.
     */
    static int count(Object kind, int teamId) {
        int count = 0;
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0; i < BaseUnit2.activeUnits.size(); i++) {
            if (units[i].unitType == kind && units[i].team.id == teamId) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startPlacesBothBasesAndRunsTheLoop() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Game game = activity.game;
        assertTrue(game.tick > 20);
        for (UnitKind kind : new UnitKind[] {UnitKind.commandCenter, UnitKind.airFactory, UnitKind.seaFactory,
                UnitKind.experimentalLandFactory, UnitKind.fabricator, UnitKind.extractor, UnitKind.repairbay,
                UnitKind.supplyDepot, UnitKind.airShip}) {
            // The kind's name is the failure message, so a missing or doubled starting building is
            // named in the report.
            assertEquals(kind.name(), 1, count(kind, 0));
        }
        assertEquals(1, count(UnitKind.commandCenter, 1));
    }
}
