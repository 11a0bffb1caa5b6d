/*
 * Checks that pausing the activity saves the game and the next start loads it back. It also checks
 * that a save needing a custom unit that is missing, or whose checksum differs, is refused with a
 * readable error while a new game starts. The helpers find actions on a unit, write every unit in
 * allUnits as a line of text to compare whole worlds, and run an activity's teardown. After setup
 * each test stops the view's loop, so the game moves only when the test steps it.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;

import com.prideto.rts.buildings.AirFactory;
import com.prideto.rts.buildings.BuildQueue;
import com.prideto.rts.buildings.BuildQueueItem;
import com.prideto.rts.buildings.CommandCenter;
import com.prideto.rts.buildings.Economy;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.TransportUnit;
import com.prideto.rts.units.transport.UnitLoadException;
import com.prideto.rts.util.Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    /** The first action of the unit's list that makes the kind, or of the category when kind is null. */
    static Action action(BaseUnit2 unit, Owner kind, ActionCategory category) {
        // Matches by produced kind when one is given, otherwise by category, and returns the first
        // hit in attachment order or null.
        for (Object entry : unit.getAttachments()) {
            Action action = (Action) entry;
            if (kind != null ? action.getUnit() == kind : action.getCategory() == category) {
                return action;
            }
        }
        return null;
    }

    /** What shows of every unit, in the order of the unit list. */
    static String describe() {
        StringBuilder text = new StringBuilder();
        // Walks allUnits in list order, so the comparison also fails if loading changes the order
        // of the units.
        BaseUnit2[] units = BaseUnit2.allUnits.toArray();
        for (int i = 0; i < BaseUnit2.allUnits.size(); i++) {
            BaseUnit unit = (BaseUnit) units[i];
            Action upgrade = action(unit, null, ActionCategory.upgrade);
            text.append(unit.unitType.getUnitName() + " " + unit.team.id + " " + unit.posX + "," + unit.posY + "," + unit.posZ + " "
                    + unit.health + "/" + unit.maxHealth + " tech " + unit.getTechLevel() + " built " + unit.buildProgress + " "
                    + (unit.image == null ? null : unit.image.tag) + " upgrade " + (upgrade != null && upgrade.isAffordable(unit, false))
                    + " aboard " + (unit.builder == null ? null : unit.builder.unitType.getUnitName()) + "\n");
        }
        return text.toString();
    }

    /** Pauses, stops and destroys the activity, as Android does when the player leaves the app. */
    static void close(ActivityController<?> controller) {
        // The pause in this teardown is what the suite relies on to write the save the next start
        // reads.
        controller.pause().stop().destroy();
    }

    /**
     * Upgrades, a queue with a rally point, damage, a loaded transport on its way and an air ship
     * in the air come back from a new start after the pause.
     */
    @Test
    public void pauseSavesAndTheNextStartContinuesTheGame() {
        ActivityController<Started.TestActivity> first = Robolectric.buildActivity(Started.TestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        first.get().view.stop();
        Game game = first.get().game;
        ImageUtil player = game.playerTeam;
        Owner example = UnitKind.findByName("example");

        player.credits = 20000;
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        // Each active unit that offers an upgrade queues it; the cast means every such unit must
        // be an Economy.
        for (int i = BaseUnit2.activeUnits.size() - 1; i >= 0; i--) {
            Action upgrade = action(units[i], null, ActionCategory.upgrade);
            if (upgrade != null) {
                ((Economy) units[i]).queueUnit(upgrade, false);
            }
        }
        Started.run(game, 40, 100);
        assertEquals(2, ((AirFactory) Started.find(UnitKind.airFactory, player)).getTechLevel());

        CommandCenter center = (CommandCenter) Started.find(UnitKind.commandCenter, player);
        center.queueUnit(action(center, example, null), false);
        center.queueUnit(action(center, example, null), false);
        center.setRallyPoint(new PointF(300, 260));
        Started.run(game, 10, 1);
        // The queue is a private field, read by reflection; after 10 ticks its first item has
        // begun.
        BuildQueueItem queued = (BuildQueueItem) ((BuildQueue) ReflectionHelpers.getField(center, "buildQueue")).items.get(0);
        assertTrue(queued.progress > 0);

        Started.find(UnitKind.commandCenter, Started.enemy()).applyDamage(null, 700, null);

        TransportUnit transport = (TransportUnit) Started.spawn(example, player, 200, 400);
        assertTrue(transport.tryLoad(Started.spawn(UnitKind.builder, player, 210, 400)));
        transport.moveTo(100, 450);
        assertTrue(Started.find(UnitKind.airShip, player).isFlying());
        int credits = player.credits;
        String seen = describe();
        close(first);

        ActivityController<Started.TestActivity> second = Robolectric.buildActivity(Started.TestActivity.class).setup();
        second.get().view.stop();
        game = second.get().game;
        player = game.playerTeam;
        assertEquals(0, player.id);
        assertEquals(credits, player.credits);
        // Player id 0, the credits and the text of every unit come back unchanged from the save.
        assertEquals(seen, describe());

        center = (CommandCenter) Started.find(UnitKind.commandCenter, player);
        BuildQueue queue = ReflectionHelpers.getField(center, "buildQueue");
        assertEquals(1, queue.items.size());
        BuildQueueItem item = (BuildQueueItem) queue.items.get(0);
        // The two example orders come back as a single item of quantity 2, with the progress made
        // before the pause and the same rally point.
        assertEquals(2, item.quantity);
        assertEquals(queued.progress, item.progress, 0);
        assertEquals(new PointF(300, 260), queue.rallyPoint);

        example = UnitKind.findByName("example");
        transport = (TransportUnit) Started.find(example, player);
        assertEquals(1, transport.getCargoCount());
        // The carried builder's builder field points at its transport.
        assertSame(transport, Started.find(UnitKind.builder, player).builder);

        assertTrue(Started.find(UnitKind.airShip, player).isFlying());

        // The game goes on: the queued transports come out of the command center, and the loaded
        // one arrives where it was going.
        Started.run(game, 60, 100);
        // Sixty updates of 100 finish both queued transports, three with the loaded one, which
        // keeps its cargo and stops at (100, 450).
        assertEquals(3, Started.count(example, player));
        assertEquals(1, transport.getCargoCount());
        assertEquals(100, transport.posX, 0.01f);
        assertEquals(450, transport.posY, 0.01f);
    }

    @Test
    public void aSaveNeedingAMissingOrChangedCustomUnitIsRefused() throws Exception {
        // The test start has the drone beside the example; the app alone lacks it.
        ActivityController<Started.TestActivity> first = Robolectric.buildActivity(Started.TestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotNull(UnitKind.findByName("drone"));
        close(first);

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.view.stop();
        String message = "The server requires the unit:drone that was not found";
        // The plain GameActivity lacks the drone the first start saved, so the load fails and its
        // error is kept in lastError and shown as the latest toast.
        assertEquals("Could not load the saved game: " + message, activity.game.lastError);
        assertEquals(activity.game.lastError, ShadowToast.getTextOfLatestToast());
        // A new game starts instead.
        Game game = activity.game;
        Started.run(game, 1, 1);
        // One enemy command center after a step shows a fresh game replaced the refused save.
        assertEquals(1, Started.count(UnitKind.commandCenter, Started.enemy()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        game.save(out);
        CustomUnit example = (CustomUnit) UnitKind.findByName("example");
        int checksum = example.checksum;
        // A checksum one higher no longer matches the save: with 10 saved, the detail reads
        // checksum c:11 s:10, the in-memory value after c: and the saved one after s:.
        example.checksum = checksum + 1;
        int units = BaseUnit2.allUnits.size();
        Object active = CustomUnit.activeUnits;
        try {
            game.load(new ByteArrayInputStream(out.toByteArray()));
            fail("a changed custom unit was accepted");
        } catch (UnitLoadException e) {
            assertEquals("Found unit:example but it does not match the server's copy", e.getMessage());
            assertEquals("checksum c:" + (checksum + 1) + " s:" + checksum, e.getDetail());
        }
        // The refused load leaves the unit list the same size and CustomUnit.activeUnits the same
        // object, so nothing from the save was applied.
        assertEquals(units, BaseUnit2.allUnits.size());
        assertSame(active, CustomUnit.activeUnits);
    }
}
