/*
 * Tests building upgrades on the starting buildings: paying for each upgrade once, the timing to
 * finish, and the changes to tech level, image, health, income and the list of units a building
 * can make. The helpers find a building, pick the upgrade from its attachments, buy it with checks
 * on credits and on the queue, and check that an order is refused once the upgrade is done. Time
 * moves in updates of delta 5, so a run of n updates covers 5n. A name of "-1" from getUpgradeName
 * marks a building with no upgrade in progress.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.buildings.ProductionUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.util.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Takes the first of the player's units of that kind from the starting units; the cast
     * requires that kind to be a ProductionUnit.
     */
    static ProductionUnit building(UnitKind kind) {
        return (ProductionUnit) Started.find(kind, Game.getInstance().playerTeam);
    }

    /** The building's listed upgrade, or null when it lists none. */
    static Action upgrade(BaseUnit2 building) {
        // Every attachment is cast to Action, and the first one in the upgrade category is
        // returned.
        for (Object entry : building.getAttachments()) {
            if (((Action) entry).getCategory() == ActionCategory.upgrade) {
                return (Action) entry;
            }
        }
        return null;
    }

    /**
     * Compares the unit kind of each listed action by identity.
     */
    static boolean lists(BaseUnit2 building, Owner kind) {
        for (Object entry : building.getAttachments()) {
            if (((Action) entry).getUnit() == kind) {
                return true;
            }
        }
        return false;
    }

    /** Orders the listed upgrade twice: the first order pays its cost, the second is refused. */
    static Action buy(ProductionUnit building, int cost) {
        ImageUtil team = building.team;
        Action action = upgrade(building);
        int credits = team.credits;
        building.queueUnit(action, false);
        building.queueUnit(action, false);
        assertEquals(credits - cost, team.credits);
        // countQueued shows the second order was never queued. The action is returned so that a
        // later assertRefused can reuse it after it has left the list.
        assertEquals(1, building.countQueued(action.key, false));
        return action;
    }

    /** An order after the upgrade is done is refused and changes nothing. */
    static void assertRefused(ProductionUnit building, Action action) {
        int credits = building.team.credits;
        building.queueUnit(action, false);
        assertEquals(credits, building.team.credits);
        // The queue must be empty as well, so the refused order left nothing waiting.
        assertTrue(building.isQueueEmpty());
    }

    @Test
    public void airFactoryUpgradeIsBoughtOnceAndAddsItsTech2Units() {
        Game game = Started.start().game;
        // 20000 is enough for every purchase in this test.
        game.playerTeam.credits = 20000;
        ProductionUnit air = building(UnitKind.airFactory);
        Action action = buy(air, 1500);
        assertEquals("Upgrade T2 ($1500)\n-Allows factory to build Tech 2 units", action.getDescription());
        // The upgrade can't be repeated and isn't tied to a unit.
        assertFalse(action.canRepeat() || action.isUnitBased());
        assertFalse(lists(air, UnitKind.gunShip));

        // The rate 0.0005 makes it take 2000.
        Started.run(game, 390, 5);
        // 390 updates of 5 cover 1950, short of 2000; 20 more bring the total to 2050 and finish
        // the upgrade.
        assertEquals(1, air.getTechLevel());
        Started.run(game, 20, 5);
        assertEquals(2, air.getTechLevel());
        assertEquals(Sprites.air_factory_t2, air.image.tag);
        assertEquals("-1", air.getUpgradeName());
        assertRefused(air, action);
        assertTrue(lists(air, UnitKind.dropship) && lists(air, UnitKind.amphibiousJet));
        // The custom drone names the air factory from tech level 2.
        assertTrue(lists(air, UnitKind.findByName("drone")));
        // Once done, the upgrade is gone from the list.
        assertEquals(null, upgrade(air));

        ImageUtil player = game.playerTeam;
        for (Object entry : air.getAttachments()) {
            if (((Action) entry).getUnit() == UnitKind.gunShip) {
                air.queueUnit((Action) entry, false);
            }
        }
        // 101 updates of 5 cover 505, and the queued gun ship is built in that time.
        Started.run(game, 101, 5);
        assertEquals(1, Started.count(UnitKind.gunShip, player));
    }

    @Test
    public void seaAndExperimentalFactoriesAndSupplyDepotUpgradeOnce() {
        Game game = Started.start().game;
        ProductionUnit sea = building(UnitKind.seaFactory);
        ProductionUnit experimental = building(UnitKind.experimentalLandFactory);
        ProductionUnit depot = building(UnitKind.supplyDepot);
        // 1499 is one short of the 1500 cost, so the order is refused, with no credits taken and
        // nothing queued.
        game.playerTeam.credits = 1499;
        assertRefused(sea, upgrade(sea));

        game.playerTeam.credits = 20000;
        Action seaUpgrade = buy(sea, 1500);
        Action experimentalUpgrade = buy(experimental, 1500);
        Action depotUpgrade = buy(depot, 1000);
        // While its upgrade is queued, the depot reports an upgrade name other than "-1".
        assertNotEquals("-1", depot.getUpgradeName());

        // 2000 for both factories, 2500 for the depot.
        Started.run(game, 390, 5);
        assertEquals(1, sea.getTechLevel());
        // At 1950 the experimental factory's upgrade is still in its queue; at 2050 both factories
        // are done, but the depot still has its first image.
        assertFalse(experimental.isQueueEmpty());
        Started.run(game, 20, 5);
        assertEquals(2, sea.getTechLevel());
        assertEquals(Sprites.sea_factory_t2, sea.image.tag);
        assertEquals("-1", sea.getUpgradeName());
        assertRefused(sea, seaUpgrade);
        assertRefused(experimental, experimentalUpgrade);
        assertEquals(Sprites.experimental_unit_factory_front_t2, experimental.image.tag);
        assertEquals(Sprites.supply_depot, depot.image.tag);

        // 100 more updates bring the total to 2550, past the depot's 2500.
        Started.run(game, 100, 5);
        assertEquals(Sprites.supply_depot_t2, depot.image.tag);
        assertEquals("-1", depot.getUpgradeName());
        assertRefused(depot, depotUpgrade);
    }

    @Test
    public void fabricatorAndExtractorUpgradesRaiseHealthAndIncome() {
        Game game = Started.start().game;
        game.playerTeam.credits = 20000;
        ProductionUnit fabricator = building(UnitKind.fabricator);
        ProductionUnit extractor = building(UnitKind.extractor);
        Action fabricatorUpgrade = buy(fabricator, 1200);
        Action extractorT2 = buy(extractor, 800);

        // 2000 for the extractor's tier 2, 3334 for the fabricator.
        Started.run(game, 390, 5);
        // At 1950 the extractor still has its tier 1 maximum health.
        assertEquals(800, extractor.maxHealth, 0);
        Started.run(game, 20, 5);
        assertEquals(2, extractor.getTechLevel());
        assertEquals(1000, extractor.maxHealth, 0);
        // Health is raised along with the maximum, to 1000, and income goes to 12.
        assertEquals(1000, extractor.health, 0);
        assertEquals(12, extractor.getIncome());
        assertEquals(Sprites.extractor_t2, extractor.image.tag);
        assertRefused(extractor, extractorT2);
        Action extractorT3 = buy(extractor, 2000);
        // While tier 3 is queued, the upgrade name is that action's key.
        assertEquals(extractorT3.key, extractor.getUpgradeName());

        assertEquals(800, fabricator.maxHealth, 0);
        // 280 more updates bring the total to 3450, past the fabricator's 3334: maximum health
        // rises to 1300 and income to 7.
        Started.run(game, 280, 5);
        assertEquals(1300, fabricator.maxHealth, 0);
        assertEquals(1300, fabricator.health, 0);
        assertEquals(7, fabricator.getIncome());
        assertEquals(Sprites.power_t2, fabricator.image.tag);
        assertEquals("-1", fabricator.getUpgradeName());
        assertRefused(fabricator, fabricatorUpgrade);

        // Tier 3 takes 5000 from its order.
        Started.run(game, 680, 5);
        assertEquals(2, extractor.getTechLevel());
        // Tier 3 was ordered at 2050. 680 more updates bring the total to 6850, which is 4800 of
        // its 5000; 50 more bring it to 7100, which is 5050, and finish it.
        Started.run(game, 50, 5);
        assertEquals(3, extractor.getTechLevel());
        assertEquals(2000, extractor.maxHealth, 0);
        assertEquals(18, extractor.getIncome());
        assertEquals(Sprites.extractor_t3, extractor.image.tag);
        assertEquals("-1", extractor.getUpgradeName());
        // After tier 3 the extractor lists no further upgrade.
        assertEquals(null, upgrade(extractor));
        assertRefused(extractor, extractorT3);
    }
}
