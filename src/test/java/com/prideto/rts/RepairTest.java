/*
 * Checks healing by the repair bay and by a repairing custom unit, stepping the game and comparing
 * health. The bay heals only its own team's units within reach and skips itself. It picks the
 * lowest-health target, switches on later scans even at small frame deltas, and draws its beam
 * there. A drone's flags decide whether buildings are healed too.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.GameView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    @Test
    public void repairBayHealsTheNearDamagedPlayerUnitWhileEnemyAndFarUnitsStayDamaged() {
        Game game = Started.start().game;
        BaseUnit2 bay = Started.find(UnitKind.repairbay, game.playerTeam);
        BaseUnit2 depot = Started.find(UnitKind.supplyDepot, game.playerTeam);
        BaseUnit2 far = Started.find(UnitKind.seaFactory, game.playerTeam);
        // The enemy depot sits 60 and 50 away from the bay on the two axes, so only its team keeps
        // it from being healed.
        BaseUnit2 enemy = Started.spawn(UnitKind.supplyDepot, Started.enemy(), bay.posX + 60, bay.posY + 50);
        depot.health -= 100;
        far.health -= 100;
        enemy.health -= 100;
        Started.run(game, 520, 1);
        assertEquals(depot.maxHealth, depot.health, 0);
        // After 520 ticks the near depot is full again, while the sea factory, out of reach, keeps
        // its loss of 100.
        assertEquals(far.maxHealth - 100, far.health, 0);
        assertEquals(enemy.maxHealth - 100, enemy.health, 0);
    }

    @Test
    public void repairBayRescansAtFrameDeltasUnderOneStep() {
        Game game = Started.start().game;
        BaseUnit2 bay = Started.find(UnitKind.repairbay, game.playerTeam);
        BaseUnit2 depot = Started.find(UnitKind.supplyDepot, game.playerTeam);
        BaseUnit2 extractor = Started.find(UnitKind.extractor, game.playerTeam);
        extractor.health = 300;
        // Steps of 0.5: the first scan already aims at the extractor, and after 90 half steps a
        // later scan turns to the depot, now lower at 200.
        Started.run(game, 1, 0.5F);
        assertSame(extractor, ((BaseUnit) bay).getRepairQueue().target);
        depot.health = 200;
        Started.run(game, 90, 0.5F);
        assertSame(depot, ((BaseUnit) bay).getRepairQueue().target);
    }

    @Test
    public void repairBayPicksTheMostDamagedFriendlyButNeverItselfAndDrawsItsBeam() {
        GameActivity activity = Started.start();
        Game game = activity.game;
        BaseUnit2 bay = Started.find(UnitKind.repairbay, game.playerTeam);
        BaseUnit2 depot = Started.find(UnitKind.supplyDepot, game.playerTeam);
        BaseUnit2 extractor = Started.find(UnitKind.extractor, game.playerTeam);
        bay.health = 200;
        depot.health = 400;
        extractor.health = 300;
        Started.run(game, 45, 1);
        assertEquals(400, depot.health, 0);
        // 45 ticks lift the extractor from 300 to 309, 0.2 a tick, while the depot at 400 gets
        // nothing; the bay, lowest at 200, is never its own target.
        assertEquals(309, extractor.health, 0.01);
        assertSame(extractor, ((BaseUnit) bay).getRepairQueue().target);

        game.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)), 1);
        // Drawing fills the bay's slot points, and the first one holds the beam's end at the
        // target's position.
        PointF beamEnd = ((BaseUnit) bay).getSlotPointsTarget()[0];
        assertEquals(extractor.posX, beamEnd.x, 0);
        assertEquals(extractor.posY, beamEnd.y, 0);

        // Once the extractor has climbed past the depot, the next scan under the view's own frame
        // loop turns to the depot.
        extractor.health = 450;
        activity.view.start();
        // With the extractor at 450, above the depot's 400, a rescan during 45 frames of the
        // view's own loop turns to the depot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MILLIS * 45));
        assertSame(depot, ((BaseUnit) bay).getRepairQueue().target);
        assertEquals(200, bay.health, 0);
    }

    @Test
    public void builderUnitRepairsWhatItsFlagsAllow() {
        Game game = Started.start().game;
        BaseUnit2 seaFactory = Started.find(UnitKind.seaFactory, game.playerTeam);
        CustomUnit kind = CustomUnit.findByName("drone");
        BaseUnit2 drone = Started.spawn(kind, game.playerTeam, seaFactory.posX - 70, seaFactory.posY - 30);
        BaseUnit2 ship = Started.spawn(UnitKind.airShip, game.playerTeam, drone.posX - 40, drone.posY);
        BaseUnit2 enemy = Started.spawn(UnitKind.supplyDepot, Started.enemy(), drone.posX, drone.posY + 140);
        BaseUnit2 farShip = Started.spawn(UnitKind.airShip, game.playerTeam, drone.posX - 160, drone.posY);
        ship.health -= 100;
        seaFactory.health -= 100;
        enemy.health -= 100;
        farShip.health -= 100;
        // The drone heals the friendly ship 40 away, but not the sea factory, which is a building,
        // nor the enemy depot or the ship 160 away.
        Started.run(game, 60, 1);
        assertEquals(ship.maxHealth, ship.health, 0);
        assertEquals(seaFactory.maxHealth - 100, seaFactory.health, 0);
        assertEquals(enemy.maxHealth - 100, enemy.health, 0);
        assertEquals(farShip.maxHealth - 100, farShip.health, 0);

        kind.canRepairBuildings = true;
        try {
            Started.run(game, 60, 1);
            assertEquals(seaFactory.maxHealth, seaFactory.health, 0);
        } finally {
            // The flag is reset on the shared kind object so the change does not carry over beyond
            // this test.
            kind.canRepairBuildings = false;
        }
    }
}
