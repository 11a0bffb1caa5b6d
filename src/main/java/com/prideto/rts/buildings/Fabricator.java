/*
 * Two-level power building that, once built and alive, pays its team credits every 40 units of
 * delta and runs a six-step animation. A single FabricatorUpgrade action is always listed in
 * getAttachments. When its item reaches queueItem, setTechLevel(2) sets the upgraded flag, adds
 * 500 health and switches income and sprites. Only the timer and flag are saved, ahead of the
 * ProductionUnit state.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;
import java.util.ArrayList;

public final class Fabricator extends ProductionUnit
{

    static Image powerDef = null;
    static Image powerT2Def = null;
    /**
     * Per-team frames for each level, filled by loadImages and indexed by team index in getImage.
     */
    static Image powerFrames[] = new Image[8];
    static Image powerT2Frames[] = new Image[8];
    static Image deadImage = null;
    public static int unitCount = 0;
    static Action upgrade = new FabricatorUpgrade();
    static ArrayList upgrades;
    /**
     * Time accumulated toward the next payout, saved and restored with the building.
     */
    float elapsed;
    /**
     * Level flag: false means level 1 and true means level 2, as getTechLevel reports.
     */
    boolean upgraded;
    float spinTimer = 0.0F;
    int spinFrame = 0;

    static 
    {
        upgrades = new ArrayList();
        upgrades.add(upgrade);
    }

    @Override
    public final Owner getUnitType()
    {
        return UnitKind.fabricator;
    }

    public Fabricator(boolean loading)
    {
        super(loading);
        // Uses powerDef as last set by loadImages, which is null until that has run.
        image = powerDef;
        setImage(image, 3);
        radius = 25F;
        heightOffset = radius;
        maxHealth = 800F;
        health = maxHealth;
        bounds.set(-1, -1, 1, 1);
        touchRect.set(bounds);
    }

    @Override
    public final void writeState(Config writer) throws IOException
    {
        writer.writeFloat(elapsed);
        writer.writeBoolean(upgraded);
        super.writeState(writer);
    }

    @Override
    public final void readState(SaveReader reader) throws IOException
    {
        elapsed = reader.stream.readFloat();
        // Only a flag is stored. A true flag goes through setTechLevel(2), which also reapplies the 500
        // health bonus before the parent state is read.
        if(reader.stream.readBoolean())
        {
            setTechLevel(2);
        }
        super.readState(reader);
    }

    public static void loadImages()
    {
        Game game = Game.getInstance();
        powerDef = game.loader.loadImage(Sprites.power);
        powerT2Def = game.loader.loadImage(Sprites.power_t2);
        powerFrames = ImageUtil.createTeamImages(powerDef);
        powerT2Frames = ImageUtil.createTeamImages(powerT2Def);
        deadImage = game.loader.loadImage(Sprites.power_dead);
    }

    @Override
    public final boolean onFinished()
    {
        Game game = Game.getInstance();
        game.world.spawnSmoke(posX, posY, posZ);
        image = deadImage;
        deathTick = 0;
        collidable = false;
        Effects.spawn(Effects.buildingDestroyed, 0.8F, posX, posY);
        // Same wreck handling as Extractor.onFinished, but this returns true where Extractor
        // returns false.
        return true;
    }

    @Override
    public final Image getImage()
    {
        // Dead wins, then a missing team uses the last level-1 frame, otherwise the team's frame
        // comes from the level-1 or level-2 set.
        return dead ? deadImage : team == null ? powerFrames[powerFrames.length - 1] : !upgraded ? powerFrames[team.getIndex()] : powerT2Frames[team.getIndex()];
    }

    @Override
    public final Image getOverlayImage()
    {
        return null;
    }

    @Override
    public final void update(float delta)
    {
        super.update(delta);
        if(!isBuilt() || dead)
        {
            return;
        }
        spinTimer = MathUtil.countDown(spinTimer, delta);
        // Each expiry restarts the countdown at 17 and steps spinFrame through 0..5. Steps 3..5
        // map to 5 - spinFrame, giving frameIndex 0,1,2,2,1,0. Unlike Extractor, the speed does
        // not depend on level.
        if(spinTimer == 0.0F)
        {
            spinTimer = 17F;
            spinFrame++;
            if(spinFrame > 5)
            {
                spinFrame = 0;
            }
            if(spinFrame <= 2)
            {
                frameIndex = spinFrame;
            } else
            {
                frameIndex = 5 - spinFrame;
            }
        }
        // Every 40 units of delta pays getIncome credits, and the leftover carries over. At
        // most one payout happens per call.
        if((elapsed += delta) > 40F)
        {
            elapsed -= 40F;
            team.addCredits(getIncome());
        }
    }

    @Override
    public final int getIncome()
    {
        // 2 credits per payout at level 1, 7 once upgraded.
        return !upgraded ? 2 : 7;
    }

    @Override
    public final void queueItem(BuildQueueItem item)
    {
        // Replaces the parent's unit spawning; only an item with the upgrade's key has any effect.
        if(item.unitType.equals(upgrade.key))
        {
            setTechLevel(2);
        }
    }

    @Override
    public final String getUpgradeName()
    {
        // Offers the upgrade key until upgraded, then "-1".
        return !upgraded ? upgrade.key : "-1";
    }

    @Override
    public final int getTechLevel()
    {
        return upgraded ? 2 : 1;
    }

    @Override
    public final void setTechLevel(int tierLevel)
    {
        // Level 1 clears the flag without removing health. Level 2 adds the 500 bonus only on the
        // first transition, so a repeat call from readState or queueItem adds nothing. Other
        // values change nothing but still reach refresh.
        if(tierLevel == 1)
        {
            upgraded = false;
        } else
        if(tierLevel == 2 && !upgraded)
        {
            upgraded = true;
            maxHealth += 500F;
            health += 500F;
        }
        refresh();
    }

    @Override
    public final ArrayList getAttachments()
    {
        // The same list at both levels; FabricatorUpgrade.isAffordable returns false once
        // upgraded.
        return upgrades;
    }
}
