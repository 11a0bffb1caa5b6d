/*
 * Robolectric tests that start the game through Started, place or look up units, step it with
 * game.update(1), and read back targets, health, shields, projectiles, wrecks and particles.
 * Numbers such as the 3000 health of the enemy command center or the 300 of the example unit come
 * from the loaded unit data, so each expected value is a difference traced from those. Two tests
 * change shared unit or projectile configs and put them back in finally blocks, so later tests see
 * the data as loaded. countParticles and countShotsFrom scan the game's live lists at the moment
 * they are called.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.DamageSource;
import com.prideto.rts.units.transport.CustomUnit;
import com.prideto.rts.units.transport.ProjectileConfig;
import com.prideto.rts.units.transport.TargetFilter;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.particles.Particle;
import com.prideto.rts.util.particles.ParticleKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CombatTest {

    /**
     * Counts only particles at or below maxZ: a bound of 0.5 keeps just those on the ground, such
     * as a wreck's landing explosion, while 100 takes in smoke rising above a building.
     */
    static int countParticles(Game game, ParticleKind kind, float maxZ) {
        int count = 0;
        for (Particle p : game.particles.particles) {
            if (p.kind == kind && p.z <= maxZ) {
                count++;
            }
        }
        return count;
    }

    /** Runs until the unit is dead, at most the given number of updates. */
    static void runUntilDead(Game game, BaseUnit2 unit, int updates) {
        // Checking dead before each step leaves the wreck in the state of its death update, so the
        // asserts after the call see it before any further updates.
        for (int i = 0; i < updates && !unit.dead; i++) {
            game.update(1);
        }
    }

    @Test
    public void commandCenterShootsAnEnemyInRangeUntilItLeavesItsWreck() {
        Game game = Started.start().game;
        BaseUnit2 center = Started.find(UnitKind.commandCenter, game.playerTeam);
        CustomUnit example = CustomUnit.findByName("example");
        // 150 to the right of the center, within its firing range.
        BaseUnit2 foe = Started.spawn(example, Started.enemy(), center.posX + 150, center.posY);
        Started.run(game, 60, 1);
        assertSame(foe, center.targetUnit);
        // After 60 updates the example, built with 300 health, has taken 70.
        assertEquals(230, foe.health, 0);
        runUntilDead(game, foe, 600);
        assertTrue(foe.dead);
        // A dead unit leaves the active list but stays in allUnits as a wreck, drawn with the
        // type's wreck image at pose 0.
        assertFalse(BaseUnit2.activeUnits.contains(foe));
        assertTrue(BaseUnit2.allUnits.contains(foe));
        assertSame(example.wreckImage, foe.image);
        assertEquals(0, foe.pose);
        // The center still points at the wreck until its next update drops the dead target.
        game.update(1);
        assertEquals(null, center.targetUnit);
    }

    @Test
    public void hitsAreCappedShieldedAndDeathKeepsOrDropsTheWreck() {
        Game game = Started.start().game;
        BaseUnit2 enemyCenter = Started.find(UnitKind.commandCenter, Started.enemy());
        // applyDamage returns what it actually took: a 5000 hit on the 3000-health center is
        // capped at 2000, leaving 1000, and the second hit kills it.
        assertEquals(2000, enemyCenter.applyDamage(null, 5000, null), 0);
        assertEquals(1000, enemyCenter.health, 0);
        enemyCenter.applyDamage(null, 5000, null);
        assertTrue(enemyCenter.dead);
        assertTrue(BaseUnit2.allUnits.contains(enemyCenter));
        assertEquals(0, enemyCenter.pose);
        // The command center's wreck stays in allUnits but no longer blocks movement.
        assertFalse(enemyCenter.collidable);

        BaseUnit2 bay = Started.find(UnitKind.repairbay, game.playerTeam);
        bay.applyDamage(null, 5000, null);
        assertTrue(bay.dead);
        // Unlike the command center, the repair bay leaves no wreck and is removed from allUnits.
        assertFalse(BaseUnit2.allUnits.contains(bay));

        BaseUnit2 depot = Started.find(UnitKind.supplyDepot, game.playerTeam);
        depot.buildProgress = 0.5F;
        // At half build a 100 hit takes 175 off the depot, more than the raw damage.
        assertEquals(175, depot.applyDamage(null, 100, null), 0);
        assertEquals(depot.maxHealth - 175, depot.health, 0);

        // The drone carries a shield of 40: it takes hits first, and not while it cools down.
        BaseUnit2 drone = Started.spawn(CustomUnit.findByName("drone"), game.playerTeam, 200, 300);
        assertEquals(40, drone.shieldHealth, 0);
        // 30 against a shield of 40 leaves 10 and no health lost; the next 30 uses up those 10 and
        // lets 20 through, so 200 becomes 180.
        drone.applyDamage(null, 30, null);
        assertEquals(200, drone.health, 0);
        drone.applyDamage(null, 30, null);
        assertEquals(0, drone.shieldHealth, 0);
        assertEquals(180, drone.health, 0);
        drone.shieldHealth = 40;
        // While shieldCooldown is above zero the shield is passed over: the full 30 comes off
        // health and the shield stays at 40.
        drone.shieldCooldown = 5;
        drone.applyDamage(null, 30, null);
        assertEquals(150, drone.health, 0);
        assertEquals(40, drone.shieldHealth, 0);
    }

    @Test
    public void customTurretShotsFlyAndHitAndAimLeadsAMovingTarget() {
        Game game = Started.start().game;
        BaseUnit2 enemyCenter = Started.find(UnitKind.commandCenter, Started.enemy());
        BaseUnit2 example = Started.spawn(CustomUnit.findByName("example"), game.playerTeam,
                enemyCenter.posX - 100, enemyCenter.posY);
        // One update is enough for a shot from the example to be in flight, before it has hit.
        game.update(1);
        assertEquals(1, countShotsFrom(game, example));
        assertEquals(3000, enemyCenter.health, 0);
        Started.run(game, 40, 1);
        assertEquals(0, countShotsFrom(game, example));
        // The shot reached the center within 40 updates and did 20 damage.
        assertEquals(2980, enemyCenter.health, 0);

        BaseUnit2 mover = Started.spawn(CustomUnit.findByName("example"), Started.enemy(), 100, 0);
        mover.velocityX = 1;
        // With velocityX 1 the aim point is led ahead of the mover's x of 100; the second call,
        // with a last argument of 120, gets a smaller lead, 120 instead of 160.
        PointF aim = mover.getAimPoint(0, 0, 2, 60, 1000);
        assertEquals(160, aim.x, 0.5);
        assertEquals(120, mover.getAimPoint(0, 0, 2, 60, 120).x, 0.5);
    }

    @Test
    public void unitsChooseOnlyTargetsTheirFiltersAllow() {
        Game game = Started.start().game;
        BaseUnit2 ship = Started.find(UnitKind.airShip, game.playerTeam);
        BaseUnit2 bay = Started.find(UnitKind.repairbay, game.playerTeam);
        // 70 updates give the air ship time to take off, so the flying-unit filter applies to it.
        Started.run(game, 70, 1);
        // Once the ship flies, the example may not attack flying units: it passes over the flying ship for the bay.
        CustomUnit example = CustomUnit.findByName("example");
        BaseUnit foe = (BaseUnit) Started.spawn(example, Started.enemy(), ship.posX, ship.posY - 40);
        // The example is forced onto the ship; the filter has to make it drop that target and pick
        // the bay.
        foe.targetUnit = ship;
        Started.run(game, 60, 1);
        assertSame(bay, foe.targetUnit);
        assertEquals(ship.maxHealth, ship.health, 0);
        // lastAttackTick above zero shows it did fire, at the bay, while the ship's health stayed
        // full.
        assertTrue(foe.lastAttackTick > 0);
        // With the default filter the same example finds the ship within 120; the finally block
        // puts back the parsed "false", since findByName hands back the same config object to
        // every test.
        example.canAttackFlyingUnits = TargetFilter.defaultFilter;
        try {
            assertSame(ship, foe.findEnemy(120));
        } finally {
            example.canAttackFlyingUnits = TargetFilter.parse("false");
        }
        // Built-in units keep every target: the enemy's command center fires at the flying ship.
        BaseUnit2 enemyCenter = Started.find(UnitKind.commandCenter, Started.enemy());
        // 100 to the right of the enemy center, inside its range.
        ship.posX = enemyCenter.posX + 100;
        ship.posY = enemyCenter.posY;
        game.update(1);
        assertSame(ship, enemyCenter.targetUnit);
    }

    @Test
    public void customShotsArcTrailBurstAtTheAimPointAndDrawAtTheirSize() {
        Game game = Started.start().game;
        BaseUnit2 enemyCenter = Started.find(UnitKind.commandCenter, Started.enemy());
        // Changes projectile 1 of the example only for the one update that fires it, and resets
        // the defaults in finally; the asserts below show that the shot already in flight keeps
        // its arc, trail and ground aim.
        ProjectileConfig config = CustomUnit.findByName("example").projectiles[1];
        config.ballistic = config.trailEffect = config.targetGround = true;
        config.ballisticHeight = 30;
        config.drawSize = 4;
        try {
            Started.spawn(CustomUnit.findByName("example"), game.playerTeam, enemyCenter.posX - 100, enemyCenter.posY);
            game.update(1);
        } finally {
            config.ballistic = config.trailEffect = config.targetGround = false;
            config.ballisticHeight = config.drawSize = -1;
        }
        // The newest projectile is the one just fired.
        DamageSource shot = game.projectiles.get(game.projectiles.size() - 1);
        // Fired at the command center, the ground shot bursts where it stood and misses it once moved.
        enemyCenter.posY += 60;
        float peak = 0;
        for (int i = 0; i < 40 && !shot.done; i++) {
            // The highest lift over the flight must match ballisticHeight 30.
            peak = Math.max(peak, shot.lift);
            game.update(1);
        }
        assertTrue(shot.done);
        assertEquals(30, peak, 0.5);
        assertEquals(enemyCenter.posY - 60, shot.y, 0.01);
        assertEquals(3000, enemyCenter.health, 0);
        // At least 8 trail particles left along the path.
        assertTrue(countParticles(game, ParticleKind.trail, 100) >= 8);
        // Its drawSize of 4 is the radius drawn.
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        // Draws the shot alone onto a blank bitmap; a pixel 3 to the right of its centre, inside
        // the radius of 4, must be set, with screen y raised by both z and lift.
        game.renderer.canvas = new Canvas(bitmap);
        shot.draw(game);
        assertTrue(bitmap.getPixel((int) (shot.x - game.cameraX) + 3, (int) (shot.y - game.cameraY - shot.z - shot.lift)) != 0);
    }

    /**
     * Counts the projectiles still in flight whose source is the given unit; a shot that has hit
     * is no longer counted.
     */
    static int countShotsFrom(Game game, BaseUnit2 source) {
        int count = 0;
        for (int i = 0; i < game.projectiles.size(); i++) {
            if (game.projectiles.get(i).source == source) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void airShipSetOnAnEnemyFiresAndItsWreckFallsToTheGround() {
        Game game = Started.start().game;
        BaseUnit2 ship = Started.find(UnitKind.airShip, game.playerTeam);
        BaseUnit2 foe = Started.spawn(CustomUnit.findByName("example"), Started.enemy(), ship.posX + 100, ship.posY);
        ship.targetUnit = foe;
        // Steps until the foe's health first drops, so the assert below sees the first hit alone.
        for (int i = 0; i < 200 && foe.health == foe.maxHealth; i++) {
            game.update(1);
        }
        assertEquals(225, foe.health, 0);
        Started.run(game, 60, 1);
        // After 60 more updates the ship has reached its flying height of 20.
        assertEquals(20, ship.posZ, 0);

        // Killed in the air, the wreck keeps falling: 10 updates later it is between 0 and 20 with
        // no explosion on the ground yet, and by 30 it has landed and exploded.
        ship.applyDamage(foe, 1000, null);
        assertTrue(ship.dead);
        assertEquals(0, ship.pose);
        Started.run(game, 10, 1);
        assertTrue(ship.posZ > 0 && ship.posZ < 20);
        assertEquals(0, countParticles(game, ParticleKind.explosion, 0.5F));
        Started.run(game, 20, 1);
        assertEquals(0, ship.posZ, 0);
        assertTrue(countParticles(game, ParticleKind.explosion, 0.5F) > 0);

        // A flying custom unit falls too, and over water its wreck sinks.
        BaseUnit2 drone = Started.spawn(CustomUnit.findByName("drone"), game.playerTeam, 760, 60);
        Started.run(game, 200, 1);
        assertTrue(drone.posZ > 30);
        drone.applyDamage(null, 1000, null);
        Started.run(game, 600, 1);
        assertTrue(BaseUnit2.allUnits.contains(drone));
        assertEquals(-10, drone.posZ, 0.5);
    }

    @Test
    public void unitsBelowAThirdSmokeAndSparkAndDieAtZeroHealth() {
        Game game = Started.start().game;
        BaseUnit2 center = Started.find(UnitKind.commandCenter, Started.enemy());
        // Health one above a third gives no damage particles over 40 updates, and one below gives
        // at least 4.
        center.health = center.maxHealth / 3 + 1;
        Started.run(game, 40, 1);
        assertEquals(0, countParticles(game, ParticleKind.custom, 100));
        center.health = center.maxHealth / 3 - 1;
        Started.run(game, 40, 1);
        assertTrue(countParticles(game, ParticleKind.custom, 100) >= 4);
        // Health set to 0 directly, with no applyDamage call, still kills the unit on the next
        // update.
        center.health = 0;
        game.update(1);
        assertTrue(center.dead);
    }
}
