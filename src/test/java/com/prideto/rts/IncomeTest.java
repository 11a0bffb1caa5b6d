package com.prideto.rts;

import static org.junit.Assert.assertEquals;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.util.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Income: the fabricator (2, 7 upgraded), the extractor (8, 12, 18 by tier) and custom units with
 * generation credits pay their team on their interval, only while built and alive.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    /**
     * After the first frame a starting payer's timer holds a little under 3, so 80 updates of 1
     * bring it past 40 and 80: two payouts, and the timer is back under 3.
     */
    static final int PHASE = 80;

    @Test
    public void theStartedBaseEarnsWhatTheFabricatorAndExtractorOwe() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        int credits = player.credits;
        Started.run(game, PHASE, 1);
        assertEquals(credits + 2 * (2 + 8), player.credits);
    }

    @Test
    public void upgradedBuildingsAndAGeneratingCustomUnitPayTheirRates() {
        Game game = Started.start().game;
        ImageUtil player = game.playerTeam;
        ImageUtil enemy = Started.enemy();
        BaseUnit fabricator = (BaseUnit) Started.find(UnitKind.fabricator, player);
        BaseUnit extractor = (BaseUnit) Started.find(UnitKind.extractor, player);
        fabricator.setTechLevel(2);
        extractor.setTechLevel(2);
        // The drone earns 5 every 30: from a fresh timer, 80 updates of 1 pay at 31 and 61.
        Started.spawn(UnitKind.findByName("drone"), enemy, 560, 460);
        int credits = player.credits;
        int enemyCredits = enemy.credits;
        Started.run(game, PHASE, 1);
        assertEquals(credits + 2 * (7 + 12), player.credits);
        assertEquals(enemyCredits + 2 * 5, enemy.credits);

        extractor.setTechLevel(3);
        credits = player.credits;
        Started.run(game, PHASE, 1);
        assertEquals(credits + 2 * (7 + 18), player.credits);
    }

    @Test
    public void unbuiltAndDeadPayersPayNothingAndALongStepPaysOnceKeepingTheRest() {
        Game game = Started.start().game;
        ImageUtil enemy = Started.enemy();
        BaseUnit2 unbuilt = Started.spawn(UnitKind.fabricator, enemy, 470, 410);
        unbuilt.buildProgress = 0.5F;
        BaseUnit2 wreck = Started.spawn(UnitKind.fabricator, enemy, 510, 330);
        wreck.applyDamage(null, 100000, null);
        int credits = enemy.credits;
        Started.run(game, PHASE, 1);
        assertEquals(credits, enemy.credits);

        // On the resource tile (21,14).
        Started.spawn(UnitKind.extractor, enemy, 430, 290);
        game.update(100);
        assertEquals("one payout per update, 60 kept", credits + 8, enemy.credits);
        game.update(0.5F);
        assertEquals(credits + 16, enemy.credits);
        game.update(19.5F);
        assertEquals("40 is not past 40", credits + 16, enemy.credits);
        game.update(0.5F);
        assertEquals(credits + 24, enemy.credits);
    }
}
