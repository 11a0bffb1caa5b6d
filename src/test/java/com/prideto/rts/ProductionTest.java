/*
 * Drives unit production on the started base by placing orders through the same build options a
 * factory lists, then stepping the game. The tests check charging at order time, build timing,
 * where units appear, rally points, cancelling and refunds, refusals for lack of credits, and that
 * an unfinished factory holds its queue. The static helpers find options, factories and units in
 * BaseUnit2.activeUnits.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.prideto.rts.buildings.ProductionUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.units.transport.TransportUnit;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductionTest {

    /** The factory's build option for the kind, as the player's build menu lists it. */
    static Action option(BaseUnit2 factory, Owner kind) {
        // Casts each attachment to Action and matches its unit by identity; a kind the factory
        // does not offer fails the test instead of returning null.
        ArrayList list = factory.getAttachments();
        for (Object entry : list) {
            if (((Action) entry).getUnit() == kind) {
                return (Action) entry;
            }
        }
        throw new AssertionError(kind.getUnitName() + " is not listed");
    }

    static ProductionUnit factory(UnitKind kind) {
        return (ProductionUnit) Started.find(kind, Game.getInstance().playerTeam);
    }

    /** The live unit of the kind on the team other than the given one. */
    static BaseUnit2 newest(Owner kind, ImageUtil team, BaseUnit2 besides) {
        // Returns the first match in activeUnits order, not the latest made; with two ships on the
        // team, leaving out the starting one yields the produced one.
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0; i < BaseUnit2.activeUnits.size(); i++) {
            if (units[i].unitType == kind && units[i].team == team && units[i] != besides) {
                return units[i];
            }
        }
        return null;
    }

    static void assertBeside(BaseUnit2 factory, BaseUnit2 unit) {
        assertNotNull(unit);
        // Beside means the centres are closer than the two radii plus 30, which allows a small gap
        // between the spawn spot and the factory's edge.
        assertTrue(MathUtil.distance(factory.posX, factory.posY, unit.posX, unit.posY) < factory.radius + unit.radius + 30);
    }

    @Test
    public void orderedUnitsAreBuiltBesideTheirFactoriesAndOneWalksToTheRallyPoint() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        ProductionUnit center = factory(UnitKind.commandCenter);
        ProductionUnit air = factory(UnitKind.airFactory);
        ProductionUnit sea = factory(UnitKind.seaFactory);
        BaseUnit2 firstShip = Started.find(UnitKind.airShip, player);
        int credits = player.credits;

        center.queueUnit(option(center, UnitKind.builder), false);
        air.queueUnit(option(air, UnitKind.helicopter), false);
        air.queueUnit(option(air, UnitKind.airShip), false);
        sea.queueUnit(option(sea, UnitKind.gunBoat), false);
        // Every order is paid in full when queued: 300 for the builder, 600 for the helicopter,
        // 500 for the air ship and 400 for the gun boat.
        assertEquals(credits - 300 - 600 - 500 - 400, player.credits);
        PointF rally = new PointF(center.posX + 120, center.posY + 90);
        center.setRallyPoint(rally);

        // The builder takes 1 / 0.004 = 250; the queue is still at work one tick before.
        Started.run(game, 249, 1);
        assertEquals(0, Started.count(UnitKind.builder, player));
        assertEquals(1, center.getQueueLength());
        // Two more ticks, 251 in all, pass the 250 the builder needs; the gun boat, queued at the
        // sea factory in parallel, is out by then too.
        Started.run(game, 2, 1);
        assertEquals(1, Started.count(UnitKind.builder, player));
        assertEquals(1, Started.count(UnitKind.gunBoat, player));
        assertBeside(sea, Started.find(UnitKind.gunBoat, player));
        assertTrue(center.isQueueEmpty());
        // The helicopter (1 / 0.003) comes first, then the air ship in as long again.
        Started.run(game, 100, 1);
        assertEquals(1, Started.count(UnitKind.helicopter, player));
        assertBeside(air, Started.find(UnitKind.helicopter, player));
        assertEquals(1, Started.count(UnitKind.airShip, player));
        // The air ship starts after the helicopter at about tick 334 and needs as long again, so
        // it is out well before tick 681.
        Started.run(game, 330, 1);
        assertEquals(2, Started.count(UnitKind.airShip, player));
        assertBeside(air, newest(UnitKind.airShip, player, firstShip));
        assertTrue(air.isQueueEmpty());

        BaseUnit2 builder = Started.find(UnitKind.builder, player);
        // The builder came out at tick 251 and, over the 430 ticks since, has walked all the way
        // to its command center's rally point.
        assertEquals(rally.x, builder.posX, 0.01F);
        assertEquals(rally.y, builder.posY, 0.01F);
    }

    @Test
    public void ordersAddUpAndCancelAndDequeueRefundThem() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        ProductionUnit air = factory(UnitKind.airFactory);
        Action helicopter = option(air, UnitKind.helicopter);
        int credits = player.credits;

        air.queueUnit(helicopter, false);
        air.queueUnit(helicopter, false);
        air.queueUnit(helicopter, false);
        air.queueUnit(option(air, UnitKind.airShip), false);
        // The queue counts units, not orders: 4 in all, 3 of them helicopters, whether counted by
        // kind or by action key, and shown as the text 3.
        assertEquals(credits - 3 * 600 - 500, player.credits);
        assertEquals(3, air.getQueueCountFor(UnitKind.helicopter));
        assertEquals(3, air.countQueued(helicopter.key, false));
        assertEquals(4, air.getQueueLength());
        assertEquals("3", air.getQueueText(UnitKind.helicopter));

        // Cancelling with false takes off one helicopter and refunds 600; cancelling with true
        // takes off all that remain, leaving only the air ship's 500 spent.
        air.cancelUnit(helicopter, false);
        assertEquals(2, air.getQueueCountFor(UnitKind.helicopter));
        assertEquals(credits - 2 * 600 - 500, player.credits);
        air.cancelUnit(helicopter, true);
        assertEquals(0, air.getQueueCountFor(UnitKind.helicopter));
        assertEquals(credits - 500, player.credits);
        air.queueUnit(helicopter, false);
        air.queueUnit(helicopter, false);
        // Dequeuing takes off both newly queued helicopters and refunds 1200, so only the air ship
        // stays.
        air.dequeueUnit(helicopter);
        assertEquals(credits - 500, player.credits);
        assertEquals(1, air.getQueueLength());

        // Stop empties the queue; the order is not built afterwards.
        air.onStop();
        assertTrue(air.isQueueEmpty());
        Started.run(game, 400, 1);
        // The one air ship counted is the starting one, so the stopped order was never produced.
        assertEquals(1, Started.count(UnitKind.airShip, player));
    }

    @Test
    public void unaffordableOrdersAreRefusedAndChangeNothing() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        ProductionUnit center = factory(UnitKind.commandCenter);
        ProductionUnit air = factory(UnitKind.airFactory);
        player.credits = 299;
        center.queueUnit(option(center, UnitKind.builder), false);
        // 299 is one short of the builder's 300, so the order is refused and neither the queue nor
        // the credits change.
        assertTrue(center.isQueueEmpty());
        assertEquals(299, player.credits);

        // For a selection the price is asked once for each selected unit of the team.
        player.credits = 1000;
        center.selected = true;
        air.selected = true;
        // Two selected units at 600 each need 1200, more than the 1000 held, so the whole order is
        // refused; the air factory alone then pays 600.
        air.queueUnit(option(air, UnitKind.helicopter), true);
        assertTrue(air.isQueueEmpty());
        assertEquals(1000, player.credits);
        air.queueUnit(option(air, UnitKind.helicopter), false);
        assertEquals(400, player.credits);
    }

    @Test
    public void unbuiltFactoryWaitsAndCustomUnitsNamingItAreProduced() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        ProductionUnit center = factory(UnitKind.commandCenter);
        Owner example = UnitKind.findByName("example");
        center.queueUnit(option(center, example), false);
        center.buildProgress = 0.5F;
        // At half built the command center holds its queued order, so nothing comes out in 300
        // ticks.
        Started.run(game, 300, 1);
        assertEquals(0, Started.count(example, player));

        center.buildProgress = 1;
        Started.run(game, 260, 1);
        BaseUnit2 unit = Started.find(example, player);
        assertTrue(unit instanceof TransportUnit);
        assertBeside(center, unit);
    }
}
