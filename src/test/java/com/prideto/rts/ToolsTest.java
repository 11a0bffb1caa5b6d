/*
 * Tests that the profiler prints its timing report, that queued spawn requests turn into units on
 * later updates, and that the prototypes' checksum tracks changes to a kind's values. Each test
 * starts the game through Started.start, which stops the view's own loop, so frames and updates
 * are driven by hand. Output is read by swapping System.out for a buffer while a task runs. The
 * profiling switch is static and shared by every test, so it is turned off again after each one.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.SpawnRequest;
import com.prideto.rts.util.UnitSpawner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profiler's report, the unit spawner and the prototypes' checksum. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Kept so that capture and restore can put the real stream back.
     */
    final PrintStream out = System.out;
    /**
     * One buffer is reused; capture resets it first, so each result holds only that task's output.
     */
    final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    /**
     * Runs after every test, so even a test that fails leaves System.out and the static profiling
     * flag as they were.
     */
    @After
    public void restore() {
        System.setOut(out);
        Game.profilingEnabled = false;
    }

    /** What the game logs while the task runs. */
    String capture(Runnable task) {
        captured.reset();
        // Autoflush is on, so everything printed is in the buffer before toString reads it.
        System.setOut(new PrintStream(captured, true));
        try {
            task.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void theGameLoopReportsItsTimingEvery101FramesWhenProfilingIsOn() {
        GameActivity activity = Started.start();
        assertFalse(capture(() -> frames(activity, 101)).contains("Timing Stats"));

        // The report appears on the 101st frame after profiling is switched on and not before, and
        // its header reads i:1.
        Game.profilingEnabled = true;
        assertFalse(capture(() -> frames(activity, 100)).contains("Timing Stats"));
        String report = capture(() -> frames(activity, 1));
        assertTrue(report, report.contains("Timing Stats: /------------------------\\   i:1"));
        assertTrue(report, report.contains("Timing Stats: Update avg - "));
        assertTrue(report, report.contains("Timing Stats: frames: "));
    }

    /**
     * Calls step on the view directly because start stopped its loop; each call is one frame.
     */
    static void frames(GameActivity activity, int count) {
        for (int i = 0; i < count; i++) {
            activity.view.step();
        }
    }

    @Test
    public void aForcedReportShowsSectionsWithoutSamplesAsNaOrLeavesThemOutWhenCompact() {
        Game game = Started.start().game;
        // Calling update directly gives the Update section a sample but never draws, so the forced
        // full report shows Draw as NA.
        Game.profilingEnabled = true;
        game.update(1);
        String full = capture(() -> game.profiler.report(true, false));
        assertTrue(full, full.contains("Timing Stats: Draw avg - NA total:(NA)"));
        assertTrue(full, full.contains("Timing Stats: Update avg - "));

        // The report starts the counters over: nothing has samples now.
        game.update(1);
        // The first argument forces a report now and the second asks for the compact form, which
        // drops sections without samples; the header's counter has moved from 1 to 2.
        String compact = capture(() -> game.profiler.report(true, true));
        assertTrue(compact, compact.contains("i:2"));
        assertTrue(compact, compact.contains("Timing Stats: Update avg - "));
        assertFalse(compact, compact.contains("Draw avg"));
        assertFalse(compact, compact.contains("Total avg"));
    }

    @Test
    public void spawnRequestsBecomeUnitsOnTheNextUpdateAndWaitWhileOnline() {
        Game game = Started.start().game;
        UnitSpawner spawner = game.spawner;
        ImageUtil enemy = Started.enemy();
        // The request's type and position are set after createUnitForTeam returns, so the unit is
        // only made on a later update.
        SpawnRequest offline = spawner.createUnitForTeam(enemy);
        offline.type = UnitKind.builder;
        offline.x = 150;
        offline.y = 450;
        game.network.online = true;
        SpawnRequest online = spawner.createUnitForTeam(enemy);
        online.type = UnitKind.mammothTank;
        online.x = 190;
        online.y = 450;
        // Exactly one request is in deferredUnits after both are made.
        assertEquals(1, spawner.deferredUnits.size());

        game.update(1);
        BaseUnit2 builder = Started.find(UnitKind.builder, enemy);
        assertEquals(150, builder.posX, 0);
        assertEquals(450, builder.posY, 0);
        assertEquals(0, Started.count(UnitKind.mammothTank, enemy));
        // While network.online is true the tank's request stays in deferredUnits; it turns into a
        // unit only on the first update after online goes back to false.
        assertEquals(1, spawner.deferredUnits.size());

        game.network.online = false;
        game.update(1);
        assertEquals(1, Started.count(UnitKind.mammothTank, enemy));
        assertEquals(0, spawner.deferredUnits.size());
        assertEquals(1, Started.count(UnitKind.builder, enemy));
    }

    @Test
    public void theChecksumFollowsTheKindsHealth() {
        Started.start();
        int checksum = BaseUnit2.computeChecksum();
        // Rebuilding alone leaves the checksum unchanged, so the sum depends on the kinds' values
        // and not on which prototype objects exist.
        BaseUnit2.rebuildPrototypes();
        assertEquals(checksum, BaseUnit2.computeChecksum());
        // getPrototype hands back the object the checksum reads, so raising its maxHealth by one
        // changes the sum.
        BaseUnit2.getPrototype(UnitKind.mammothTank).maxHealth += 1;
        assertNotEquals(checksum, BaseUnit2.computeChecksum());
        // Rebuilding replaces the edited prototype, and the sum goes back to its first value.
        BaseUnit2.rebuildPrototypes();
        assertEquals(checksum, BaseUnit2.computeChecksum());
    }
}
