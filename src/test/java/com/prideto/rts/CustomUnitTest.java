/*
 * Robolectric tests of units defined in ini files under the assets, reached through
 * CustomUnit.findByName and UnitKind. They cover the parsed fields, production from a factory's
 * attachment actions, tiered build lists, reloaded texts, flight, animation frames and
 * regeneration, as well as a bad file and a package that overrides the app's example unit. The
 * last two read the error through game.lastError and check that the failing unit, or all custom
 * units, stay out of the game. Started.TestActivity.apks is shared setup and is put back in a
 * finally block.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.buildings.ProductionUnit;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.units.actions.SetRallyAction;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.TransportUnit;
import com.prideto.rts.units.transport.TurretConfig;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.text.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomUnitTest {

    /**
     * Returns the first action whose unit is the given kind, or null; used on build lists and on a
     * building's attachments alike.
     */
    static Action find(ArrayList list, Owner kind) {
        for (Object item : list) {
            if (((Action) item).getUnit() == kind) {
                return (Action) item;
            }
        }
        return null;
    }

    /**
     * Counts the items that are instances of the given type, subclasses included.
     */
    static int count(ArrayList list, Class<?> type) {
        int n = 0;
        for (Object item : list) {
            n += type.isInstance(item) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theCommandCenterProducesTheExampleUnit() {
        Game game = Started.start().game;
        CustomUnit example = CustomUnit.findByName("example");
        BaseUnit2 center = Started.find(UnitKind.commandCenter, game.playerTeam);
        int credits = game.playerTeam.credits;
        ((ProductionUnit) center).queueUnit(find(center.getAttachments(), example), false);
        // The 400 credits are taken when the unit is queued, not when it is finished.
        assertEquals(credits - 400, game.playerTeam.credits);
        Started.run(game, 251, 1);
        TransportUnit unit = (TransportUnit) Started.find(example, game.playerTeam);
        assertNotNull(unit);
        assertEquals(center.posX, unit.posX, 0.01f);
        // The new unit appears just below the center's edge, at the center's radius plus 12.
        assertEquals(center.posY + center.radius + 12, unit.posY, 0.01f);
        assertEquals(300, unit.maxHealth, 0);
        assertEquals(12, unit.radius, 0);
        // Two frames side by side in a 48 by 24 image, drawn in the team's colours.
        assertEquals(24, unit.width);
        // One image per team, indexed by the team's index.
        assertSame(example.teamImages[game.playerTeam.getIndex()], unit.image);
    }

    @Test
    public void parsesTheDroneWithItsCopiedTurret() throws Exception {
        Started.start();
        CustomUnit drone = CustomUnit.findByName("drone");
        assertEquals(2, drone.techLevel);
        assertEquals(Layer.AIR, drone.movementType);
        assertTrue(drone.isUsedAsBuilder());
        assertEquals(150, drone.nanoRange);
        assertEquals(30, drone.generationDelay);
        // AIR units fly at 35 unless the file says otherwise.
        assertEquals(35, drone.targetHeight, 0);
        assertEquals("drone", drone.getDisplayName());
        // Texts loaded again reach both the name and the description, whichever is asked first.
        assertEquals("drone", drone.getDescription());
        // After a load both getters return the new texts, although getDescription had already been
        // called once before it.
        Strings.load(new ByteArrayInputStream("units.drone.name=Drone\nunits.drone.description=Builds\n".getBytes()));
        assertEquals("Drone", drone.getDisplayName());
        assertEquals("Builds", drone.getDescription());
        assertEquals(2, drone.turrets.length);
        // Turret 1 is the copied one: it has its own offset and delay, and fires projectile 1 with
        // 7 direct damage.
        TurretConfig copy = drone.turrets[1];
        assertEquals(-2, copy.x, 0);
        assertEquals(3, copy.y, 0);
        assertEquals(25, copy.delay, 0);
        assertEquals(1, copy.projectile);
        assertEquals(7, drone.projectiles[copy.projectile].directDamage);
        TransportUnit unit = (TransportUnit) drone.createUnit();
        // An instance's cooldown for a turret is that turret's delay: 25 here, 50 for the
        // example's first turret.
        assertEquals(25, unit.getCooldown(1), 0);
        assertEquals(50, ((TransportUnit) CustomUnit.findByName("example").createUnit()).getCooldown(0), 0);
    }

    @Test
    public void buildListsFollowBuiltFromCanBuildAndSetRally() {
        Game game = Started.start().game;
        CustomUnit drone = CustomUnit.findByName("drone");
        CustomUnit example = CustomUnit.findByName("example");
        // Checks each tier from 1 to 3.
        for (int tier = 1; tier <= 3; tier++) {
            assertNotNull(find(UnitKind.commandCenter.getBuildList(tier), example));
            // techLevel 2: offered from the second tier on.
            assertEquals(tier >= 2, find(UnitKind.airFactory.getBuildList(tier), drone) != null);
            // The drone builds builders but has no rally point action; the example has exactly
            // one.
            assertNotNull(find(drone.getBuildList(tier), UnitKind.builder));
            assertEquals(1, count(example.getBuildList(tier), SetRallyAction.class));
            assertEquals(0, count(drone.getBuildList(tier), SetRallyAction.class));
        }
        BaseUnit2 factory = Started.find(UnitKind.airFactory, game.playerTeam);
        // At its starting tech level the factory does not offer the drone; raising it to 2 does.
        assertNull(find(factory.getAttachments(), drone));
        ((BaseUnit) factory).setTechLevel(2);
        ((ProductionUnit) factory).queueUnit(find(factory.getAttachments(), drone), false);
        Started.run(game, 201, 1);
        assertEquals(1, Started.count(drone, game.playerTeam));
    }

    @Test
    public void aFileMissingARequiredKeyIsShownAndLeftOut() {
        Game game = Started.start().game;
        // The file path and the missing key appear in the message, which doubles as the assertion
        // message.
        assertTrue(game.lastError, game.lastError.contains("units/zz_bad/bad.ini"));
        assertTrue(game.lastError, game.lastError.contains("[core] price"));
        assertNull(CustomUnit.findByName("bad"));
        assertNull(UnitKind.findByName("bad"));
        // The units read before the bad file stay in play.
        assertEquals(2, CustomUnit.activeUnits.size());
        assertNotNull(UnitKind.findByName("drone"));
        assertNotNull(UnitKind.findByName("example"));
    }

    @Test
    public void aCanBuildTargetThatNamesNoUnitIsShownOnceAndTheGameStartsWithoutCustomUnits() throws Exception {
        // The app's example unit, with a canBuild name that no unit has, in a package over the app's.
        File apk = File.createTempFile("units", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/units/example/example.ini"));
            zip.write(Files.readString(Path.of("src/main/assets/units/example/example.ini")).replace("setRally", "nothing").getBytes());
        }
        Started.TestActivity.apks[1] = apk.getPath();
        try {
            Game game = Started.start().game;
            // One bad canBuild name gives this exact message, one toast, and no custom units at
            // all, while the game still starts with the enemy's command center.
            assertEquals("Error loading unit:example\nCould not find canBuild target:nothing", game.lastError);
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(CustomUnit.activeUnits.isEmpty());
            assertNull(UnitKind.findByName("example"));
            for (Object item : UnitKind.commandCenter.getBuildList(1)) {
                assertFalse(((Action) item).getUnit() instanceof CustomUnit);
            }
            assertEquals(1, Started.count(UnitKind.commandCenter, Started.enemy()));
        } finally {
            Started.TestActivity.apks[1] = "target/test-assets.apk";
        }
    }

    @Test
    public void hoversFliesAndAnimates() {
        Game game = Started.start().game;
        TransportUnit hover = (TransportUnit) Started.spawn(CustomUnit.findByName("example"), game.playerTeam, 200, 300);
        TransportUnit drone = (TransportUnit) Started.spawn(CustomUnit.findByName("drone"), game.playerTeam, 250, 250);
        // 300 updates let both units settle at their heights.
        Started.run(game, 300, 1);
        // targetHeight 3, bobbing by targetHeightDrift 1.
        assertTrue(hover.posZ + "", hover.posZ >= 1.9f && hover.posZ <= 4.1f);
        assertFalse(hover.isFlying());
        assertEquals(35, drone.posZ, 2);
        assertTrue(drone.isFlying());
        // Pose 5 is the flying drone's pose once it is in the air.
        assertEquals(5, drone.pose);
        // animation_moving 0 to 1 at speed 10: the frame steps after 10 time units and wraps.
        hover.moveTo(20, 300);
        Started.run(game, 11, 1);
        assertEquals(hover.width, hover.getBounds(false).left);
        Started.run(game, 11, 1);
        assertEquals(0, hover.getBounds(false).left);
    }

    @Test
    public void instancesRegenerateOnlyOnceBuilt() {
        Game game = Started.start().game;
        // A team of its own, out of reach of the player's repair bay and the enemy.
        TransportUnit drone = (TransportUnit) Started.spawn(CustomUnit.findByName("drone"), new ImageUtil(2, 2), 580, 30);
        drone.health = 100;
        // 30 updates at 0.5 per update: 100 becomes 115.
        Started.run(game, 30, 1);
        // selfRegenRate 0.5 per time unit.
        assertEquals(115, drone.health, 0.01f);
        drone.buildProgress = 0.5f;
        // 50 updates at 0.005 take build progress from 0.5 to 0.75, and health stays at 115 while
        // the unit is unfinished.
        Started.run(game, 50, 1);
        // buildSpeed 0.005 per time unit; no healing meanwhile.
        assertEquals(115, drone.health, 0.01f);
        assertEquals(0.75f, drone.buildProgress, 0.001f);
    }
}
