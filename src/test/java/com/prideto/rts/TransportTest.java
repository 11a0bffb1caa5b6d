/*
 * Tests the transport units: which units they take aboard, how the unload action drops cargo over
 * time, that drops wait for the transport to stand still off water, that produced units go aboard
 * when they cannot step off, and what becomes of cargo when the transport is destroyed. Each test
 * starts the game and keeps it in a field. The two helpers read that field to spawn player units
 * at a point, so the field must be set before either helper is called. The kind "example" has
 * cargo slots and "drone" has none. Time moves in updates of delta 1, and the unload cycle drops
 * one unit every 30 of them.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.buildings.BuildQueueItem;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.units.types.CargoHelper;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.TransportUnit;
import com.prideto.rts.util.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /**
     * Set at the start of each test; the helpers read playerTeam from it.
     */
    Game game;

    /**
     * The cast requires that the named kind creates a TransportUnit.
     */
    TransportUnit transport(String name, float x, float y) {
        return (TransportUnit) Started.spawn(CustomUnit.findByName(name), game.playerTeam, x, y);
    }

    BaseUnit builder(float x, float y) {
        return (BaseUnit) Started.spawn(UnitKind.builder, game.playerTeam, x, y);
    }

    @Test
    public void twoBoardAThirdIsRefusedAndTheUnloadActionSetsThemDown() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 200, 300);
        BaseUnit a = builder(230, 300);
        BaseUnit b = builder(170, 300);
        // The example kind takes two units; the third tryLoad returns false.
        assertTrue(transport.tryLoad(a));
        assertTrue(transport.tryLoad(b));
        assertFalse(transport.tryLoad(builder(200, 330)));
        // A unit's builder field points at the transport while it is aboard and is null again once
        // it has been set down.
        assertSame(transport, a.builder);
        // The unload action is taken from the transport's own attachments, the same list that
        // offers it to the player.
        int unload = transport.getAttachments().indexOf(CargoHelper.UNLOAD);
        transport.queueUnit((Action) transport.getAttachments().get(unload), false);
        // After 29 updates both units are still aboard; the 30th update sets the first one down.
        Started.run(game, 29, 1);
        assertEquals(2, transport.getCargoCount());
        game.update(1);
        // Last in, first out: b leaves first, to the left (radius 12 + 10 + 4), a 30 later to the right.
        assertNull(b.builder);
        // 200 minus 26 gives 174, on the transport's left.
        assertEquals(174, b.posX, 0.01f);
        assertEquals(300, b.posY, 0.01f);
        assertSame(transport, a.builder);
        Started.run(game, 30, 1);
        assertNull(a.builder);
        // 200 plus 26 gives 226, on the right, 30 updates after b. Once the hold is empty the
        // unload cycle ends by itself.
        assertEquals(226, a.posX, 0.01f);
        assertFalse(transport.isUnloading());
    }

    @Test
    public void loadingRefusesWhatTheRulesRefuse() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 200, 300);
        BaseUnit a = builder(230, 300);
        TransportUnit slotless = transport("drone", 200, 200);
        // Refused in turn: a transport without slots, the transport itself, the command center, an
        // air ship, another transport and a dead unit.
        assertFalse(slotless.canLoad(a));
        assertFalse(transport.canLoad(transport));
        assertFalse(transport.canLoad(Started.find(UnitKind.commandCenter, game.playerTeam)));
        assertFalse(transport.canLoad(Started.find(UnitKind.airShip, game.playerTeam)));
        assertFalse(transport.canLoad(slotless));
        BaseUnit dead = builder(230, 330);
        dead.die();
        assertFalse(transport.canLoad(dead));
        // Aboard: it leaves the field, so whoever aimed at it lets go, and it cannot board again.
        BaseUnit enemy = (BaseUnit) Started.spawn(UnitKind.builder, Started.enemy(), 260, 300);
        enemy.targetUnit = a;
        assertTrue(transport.tryLoad(a));
        assertNull(enemy.targetUnit);
        assertFalse(a.isBuilt());
        // A unit already aboard cannot be loaded by a second transport.
        assertFalse(transport("example", 300, 300).canLoad(a));
        // Nothing boards while it drops off.
        transport.queueUnit(CargoHelper.UNLOAD, false);
        assertFalse(transport.canLoad(builder(200, 330)));
    }

    @Test
    public void dropsOnlyStandingStillOffWaterAndRetriesABlockedSide() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 540, 100);
        BaseUnit a = builder(500, 100);
        BaseUnit b = builder(500, 130);
        transport.tryLoad(a);
        transport.tryLoad(b);
        // Water starts at 640. Moving over land for 60, then standing on water for 60: nobody leaves.
        transport.moveTo(650, 100);
        transport.queueUnit(CargoHelper.UNLOAD, false);
        // After 60 updates the transport is still travelling, and no one is set down while it
        // moves.
        Started.run(game, 60, 1);
        assertTrue(transport.moving);
        assertEquals(2, transport.getCargoCount());
        // By now it stands at 650, on water, and both units stay aboard.
        Started.run(game, 100, 1);
        assertFalse(transport.moving);
        assertEquals(2, transport.getCargoCount());
        // On the shore tile at 620, b leaves to the left; a would go right onto water at 646, so it
        // is put back and tried again every 30.
        transport.moveTo(620, 100);
        // At 620 the left side is 620 minus 26, which is 594 on land, so b is set down within 57
        // updates.
        Started.run(game, 57, 1);
        assertNull(b.builder);
        assertEquals(594, b.posX, 0.01f);
        // The right side, 646, is water, so a stays aboard through 60 more updates while the cycle
        // keeps retrying.
        Started.run(game, 60, 1);
        assertSame(transport, a.builder);
        assertTrue(transport.isUnloading());
        // From 600 the right side is 626, short of the water at 640, so a is set down within 47
        // updates.
        transport.moveTo(600, 100);
        Started.run(game, 47, 1);
        assertNull(a.builder);
        assertEquals(626, a.posX, 0.01f);
    }

    @Test
    public void aProducedUnitThatCannotStepOffIsTakenAboard() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 620, 100);
        // The item names a builder by its unit type and index; a quantity of 1 yields one unit for
        // each queueItem call.
        BuildQueueItem item = new BuildQueueItem();
        item.unitType = "u_builder";
        item.unitIndex = "builder";
        item.quantity = 1;
        // The first goes right, onto water at 646; the next goes left, onto land at 594.
        transport.queueItem(item);
        // The first builder would land on water, so it is put in the hold instead.
        assertEquals(1, transport.getCargoCount());
        transport.queueItem(item);
        // The second lands on land, so the cargo count stays at 1.
        assertEquals(1, transport.getCargoCount());
        assertEquals(2, Started.count(UnitKind.builder, game.playerTeam));
    }

    @Test
    public void aTransportDestroyedWithCargoReleasesItToDie() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 200, 300);
        BaseUnit a = builder(230, 300);
        // b heals itself by 5 each time unit, more than its -1 health needs.
        CustomUnit.findByName("example").selfRegenRate = 5;
        BaseUnit b = transport("example", 170, 300);
        transport.tryLoad(a);
        transport.tryLoad(b);
        // 1000 damage kills the transport. Its image becomes the kind's wreck image and the hold
        // is emptied.
        transport.applyDamage(null, 1000, null);
        assertTrue(transport.dead);
        assertSame(CustomUnit.findByName("example").wreckImage, transport.image);
        assertEquals(0, transport.getCargoCount());
        for (BaseUnit2 unit : new BaseUnit2[] {a, b}) {
            assertNull(unit.builder);
            // 9 behind the transport, facing 0.
            assertEquals(191, unit.posX, 0.01f);
            assertEquals(-1, unit.health, 0);
        }
        // On the next update both released units die. b's health is still -1, so its regeneration
        // of 5 does not save it.
        game.update(1);
        assertTrue(a.dead);
        assertTrue(b.dead);
        assertEquals(-1, b.health, 0);
    }

    @Test
    public void loadAndUnloadActionsComeWithSlots() {
        game = Started.start().game;
        TransportUnit transport = transport("example", 200, 300);
        TransportUnit slotless = transport("drone", 200, 200);
        // For each of tiers 1 to 3, LOAD and UNLOAD are the first two entries of the example
        // kind's build list.
        for (int tier = 1; tier <= 3; tier++) {
            assertSame(CargoHelper.LOAD, CustomUnit.findByName("example").getBuildList(tier).get(0));
            assertSame(CargoHelper.UNLOAD, CustomUnit.findByName("example").getBuildList(tier).get(1));
        }
        assertFalse(slotless.getAttachments().contains(CargoHelper.LOAD));
        assertFalse(slotless.getAttachments().contains(CargoHelper.UNLOAD));
        // The drone lists neither action, and queuing UNLOAD on it does not start an unload.
        slotless.queueUnit(CargoHelper.UNLOAD, false);
        assertFalse(slotless.isUnloading());
        // LOAD stops the drop-off cycle.
        transport.tryLoad(builder(230, 300));
        transport.queueUnit(CargoHelper.UNLOAD, false);
        transport.queueUnit(CargoHelper.LOAD, false);
        // After 60 updates the unit is still aboard, and the default action is now LOAD's key.
        Started.run(game, 60, 1);
        assertEquals(1, transport.getCargoCount());
        assertEquals(CargoHelper.LOAD.key, transport.getDefaultActionName());
    }
}
