/*
 * Resource building that can only be placed on a resource-pool tile and, once built and alive,
 * pays its team credits on a timer while cycling an animation frame. It has three tiers. The
 * upgrade actions ExtractorUpgradeT2 and ExtractorUpgradeT3 are offered through getAttachments,
 * and when their queue item reaches queueItem the tier is raised through setTechLevel. That adds
 * health and changes income, animation speed and sprite set. Income timer and tier are saved ahead
 * of the ProductionUnit state and read back in the same order.
 */
package com.prideto.rts.buildings;

import android.graphics.Rect;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.map.Tile;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;
import java.util.ArrayList;

public final class Extractor extends ProductionUnit
{
    /**
     * Per-team sprite arrays for each tier, indexed by team index; loadImages replaces these
     * initial eight-slot arrays, whose entries are null until then, with the arrays from
     * ImageUtil.createTeamImages.
     */
    static Image[] tier1Frames = new Image[8];
    static Image[] tier2Frames = new Image[8];
    static Image[] tier3Frames = new Image[8];
    static Image deadFrame = null;

    public static int unitCount = 0;
    /**
     * Shared upgrade actions; their key strings are what queueItem and getUpgradeName compare
     * against and return.
     */
    static Action upgradeT2 = new ExtractorUpgradeT2();
    static Action upgradeT3 = new ExtractorUpgradeT3();
    /**
     * Attachment lists per tier, built once in the static block: tier 1 offers the T2 upgrade,
     * tier 2 the T3 upgrade, tier 3 nothing.
     */
    static ArrayList tier1Upgrades;
    static ArrayList tier2Upgrades;
    static ArrayList tier3Upgrades;
    /**
     * Time accumulated toward the next income payout, saved and restored with the building.
     */
    float incomeTimer;
    /**
     * Current tier, 1 to 3 as used here; it picks income, sprite set, animation speed and which
     * upgrade is offered.
     */
    int tier;
    float spinTimer;
    int spinFrame;
    Rect bufferRectA;
    Rect bufferRectB;

    static
    {
        tier1Upgrades = new ArrayList();
        tier1Upgrades.add(upgradeT2);
        tier2Upgrades = new ArrayList();
        tier2Upgrades.add(upgradeT3);
        tier3Upgrades = new ArrayList();
    }

    @Override
    public final strictfp Owner getUnitType()
    {
        return UnitKind.extractor;
    }

    public Extractor(boolean loading)
    {
        super(loading);
        tier = 1;
        spinTimer = 0.0F;
        spinFrame = 0;
        bufferRectA = new Rect();
        bufferRectB = new Rect();
        // Starts on the last tier-1 frame, the same one getImage falls back to when no team is
        // set.
        image = tier1Frames[7];
        setWidth(37);
        setHeight(56);
        radius = 18F;
        heightOffset = radius;
        maxHealth = 800F;
        health = maxHealth;
        bounds.set(0, -1, 0, 0);
        touchRect.set(bounds);
    }

    @Override
    public final strictfp void writeState(Config writer) throws IOException
    {
        writer.writeFloat(incomeTimer);
        // For saves below version 31, readState uses this flag alone, mapping true to tier 2; from
        // version 31 on it reads the exact tier written next.
        writer.writeBoolean(tier > 1);
        writer.writeInt(tier);
        super.writeState(writer);
    }

    @Override
    public final strictfp void readState(SaveReader reader) throws IOException
    {
        incomeTimer = reader.stream.readFloat();
        int newTier = !reader.stream.readBoolean() ? 1 : 2;
        // newer saves store the exact tier after the legacy flag
        if(reader.version >= 31)
        {
            newTier = reader.stream.readInt();
        }
        // Tier 1 is already set by the constructor, so setTechLevel is skipped and no health bonus is
        // added. Tier bonuses are applied before the parent state is read.
        if(newTier != 1)
        {
            setTechLevel(newTier);
        }
        super.readState(reader);
    }

    @Override
    public final strictfp boolean checkPlacement()
    {
        Game game = Game.getInstance();
        // The tile is looked up at the map's cellX/cellY after setWorldPosition has been given
        // this building's position. Placement fails on a missing tile or one without resourcePool
        // before the parent checks run.
        game.map.setWorldPosition(posX, posY);
        Tile tile = game.map.getTile(game.map.cellX, game.map.cellY);
        if(tile == null || !tile.resourcePool)
        {
            return false;
        } else
        {
            return super.checkPlacement();
        }
    }

    public static strictfp void loadImages()
    {
        // Sets the static frame arrays shared by every Extractor; getImage indexes them by team.
        Game game = Game.getInstance();
        Image extractor = game.loader.loadImage(Sprites.extractor);
        Image extractorT2 = game.loader.loadImage(Sprites.extractor_t2);
        Image extractorT3 = game.loader.loadImage(Sprites.extractor_t3);
        deadFrame = game.loader.loadImage(Sprites.extractor_dead);
        tier1Frames = ImageUtil.createTeamImages(extractor);
        tier2Frames = ImageUtil.createTeamImages(extractorT2);
        tier3Frames = ImageUtil.createTeamImages(extractorT3);
    }

    @Override
    public final strictfp boolean onFinished()
    {
        Game game = Game.getInstance();
        game.world.spawnSmoke(posX, posY, posZ);
        // Switches to the wreck sprite, turns off collision and spawns smoke plus the destroyed
        // effect at the building's position.
        image = deadFrame;
        deathTick = 0;
        collidable = false;
        Effects.spawn(Effects.buildingDestroyed, 0.8F, posX, posY);
        return false;
    }

    @Override
    public final strictfp Image getImage()
    {
        // Choice order: dead wins, then a missing team falls back to the last tier-1 frame,
        // otherwise the team's frame comes from the current tier's array.
        return dead ? deadFrame : team == null ? tier1Frames[tier1Frames.length - 1] : tier == 3 ? tier3Frames[team.getIndex()] : tier == 2 ? tier2Frames[team.getIndex()] : tier1Frames[team.getIndex()];
    }

    @Override
    public final strictfp Image getOverlayImage()
    {
        return null;
    }

    @Override
    public final strictfp void update(float delta)
    {
        super.update(delta);
        if(!isBuilt() || dead)
        {
            return;
        }
        // higher tiers animate faster
        spinTimer = MathUtil.countDown(spinTimer, tier * delta);
        // Each time the countdown hits zero it restarts at 17 and spinFrame steps through 0..7.
        // Steps 4..7 map back as 7 - spinFrame, so frameIndex runs 0,1,2,3,3,2,1,0. At tier 3 the
        // countdown drains three times as fast, so each frame lasts a third as long as at tier 1.
        if(spinTimer == 0.0F)
        {
            spinTimer = 17F;
            spinFrame++;
            if(spinFrame > 7)
            {
                spinFrame = 0;
            }
            if(spinFrame <= 3)
            {
                frameIndex = spinFrame;
            } else
            {
                frameIndex = 7 - spinFrame;
            }
        }
        // Every 40 units of delta pays getIncome credits. Subtracting 40 keeps the leftover,
        // so a step of 45 leaves 5 toward the next payout. At most one payout happens per call.
        if((incomeTimer += delta) > 40F)
        {
            incomeTimer -= 40F;
            team.addCredits(getIncome());
        }
    }

    @Override
    public final strictfp int getIncome()
    {
        // Credits per payout are 8 at tier 1, 12 at tier 2 and 18 at tier 3; any tier other than 2
        // or 3 pays 8.
        return tier == 3 ? 18 : tier == 2 ? 12 : 8;
    }

    @Override
    public final strictfp boolean draw(float delta)
    {
        return super.draw(delta);
    }

    @Override
    public final strictfp boolean canAttack()
    {
        return false;
    }

    @Override
    public final strictfp void attack(BaseUnit2 enemy, int damage)
    {
        throw new RuntimeException("Unit cannot shoot");
    }

    @Override
    public final strictfp float getRange()
    {
        return 0.0F;
    }

    @Override
    public final strictfp float getDamageBonus(int armorType)
    {
        return 0.0F;
    }

    @Override
    public final strictfp float getArmorBonus(int damageType)
    {
        return 0.0F;
    }

    @Override
    public final strictfp void queueItem(BuildQueueItem item)
    {
        // Unlike ProductionUnit.queueItem, no unit is spawned. An item whose type matches an
        // upgrade key raises the tier, and any other item has no effect.
        if(item.unitType.equals(upgradeT2.key))
        {
            setTechLevel(2);
        }
        if(item.unitType.equals(upgradeT3.key))
        {
            setTechLevel(3);
        }
    }

    @Override
    public final strictfp String getUpgradeName()
    {
        // Returns the key of the next upgrade, or "-1" once tier 3 is reached.
        return tier == 1 ? upgradeT2.key : tier == 2 ? upgradeT3.key : "-1";
    }

    @Override
    public final strictfp int getTechLevel()
    {
        return tier;
    }

    @Override
    public final strictfp void setTechLevel(int newTier)
    {
        // Bonuses are added only when crossing a threshold from below, so setting the same tier
        // again adds nothing. Jumping from 1 straight to 3 adds both: 800 max health becomes 2000.
        // Lowering the tier keeps the health already gained.
        if(tier < 2 && newTier >= 2)
        {
            maxHealth += 200F;
            health += 200F;
        }
        if(tier < 3 && newTier >= 3)
        {
            maxHealth += 1000F;
            health += 1000F;
        }
        tier = newTier;
        refresh();
    }

    @Override
    public final strictfp ArrayList getAttachments()
    {
        return tier == 1 ? tier1Upgrades : tier == 2 ? tier2Upgrades : tier3Upgrades;
    }

    @Override
    public final strictfp int getCostFor(BaseUnit2 unit)
    {
        // Cost is 110 when the given unit reports a land tile and 0 otherwise.
        return unit.isOnLandTile() ? 110 : 0;
    }

}
