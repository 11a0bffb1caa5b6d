package com.prideto.rts.buildings;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.UnitType;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Two-level resource building. The upgrade adds 500 health and raises income per cycle from 2 to 7
 * credits.
 */
public final class Fabricator extends ProductionUnit
{

    static Image powerDef = null;
    static Image powerT2Def = null;
    static Image powerFrames[] = new Image[8];
    static Image powerT2Frames[] = new Image[8];
    static Image deadImage = null;
    public static int unitCount = 0;
    static Action upgrade = new FabricatorUpgrade();
    static ArrayList upgrades;
    float elapsed;
    boolean upgraded;
    float spinTimer = 0.0F;
    int spinFrame = 0;

    static 
    {
        upgrades = new ArrayList();
        upgrades.add(upgrade);
    }

    @Override
    public final UnitKind getType()
    {
        return UnitType.fabricator;
    }

    public Fabricator(boolean loading)
    {
        super(loading);
        // powerDef stays null until loadImages has run.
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
        elapsed = reader.input.readFloat();
        // Only a flag is stored. A true flag goes through setTier(2), which also reapplies the 500
        // health bonus before the parent state is read.
        boolean upgrade = reader.input.readBoolean();
        if(upgrade)
        {
            setTier(2);
        }
        super.readState(reader);
    }

    public static void loadImages()
    {
        Game game = Game.getInstance();
        powerDef = game.renderer.loadImage(Sprites.power);
        powerT2Def = game.renderer.loadImage(Sprites.power_t2);
        powerFrames = ImageUtil.makeTeamImages(powerDef);
        powerT2Frames = ImageUtil.makeTeamImages(powerT2Def);
        deadImage = game.renderer.loadImage(Sprites.power_dead);
    }

    @Override
    public final boolean onFinished()
    {
        Game game = Game.getInstance();
        game.placement.add(posX, posY, posZ);
        image = deadImage;
        deathTick = 0;
        collidable = false;
        Effects.play(Effects.buildingDestroyed, 0.8F, posX, posY);
        return true;
    }

    @Override
    public final Image getCurrentImage()
    {
        return dead ? deadImage : team == null ? powerFrames[powerFrames.length - 1] : !upgraded ? powerFrames[team.getIndex()] : powerT2Frames[team.getIndex()];
    }

    @Override
    public final Image getAltImage()
    {
        return null;
    }

    @Override
    public final void updateQueue(float delta)
    {
        super.updateQueue(delta);
        if(!isBuilt() || dead)
        {
            return;
        }
        // Unlike Extractor, the spin speed does not depend on the upgrade.
        spinTimer = MathUtil.countDown(spinTimer, delta);
        if(spinTimer == 0.0F)
        {
            spinTimer = 17F;
            spinFrame++;
            if(spinFrame > 5)
            {
                spinFrame = 0;
            }
            // spinFrame runs 0..5 and maps to frames 0,1,2,2,1,0, so the animation swings back and
            // forth over three frames.
            if(spinFrame <= 2)
            {
                frameIndex = spinFrame;
            } else
            {
                frameIndex = 5 - spinFrame;
            }
        }
        // Every 40 units of delta pays getFireInterval credits, and the leftover carries over. At
        // most one payout happens per call.
        if((elapsed += delta) > 40F)
        {
            elapsed -= 40F;
            team.addCredits(getFireInterval());
        }
    }

    @Override
    public final int getFireInterval()
    {
        // Credits per 40-unit income cycle.
        return !upgraded ? 2 : 7;
    }

    @Override
    public final void queueItem(BuildQueueItem item)
    {
        // The upgrade key changes the tier at once and is never added to the build queue. Any
        // other key is ignored.
        if(item.unitType.equals(upgrade.key))
        {
            setTier(2);
        }
    }

    @Override
    public final String getTierName()
    {
        return !upgraded ? upgrade.key : "-1";
    }

    @Override
    public final int getTier()
    {
        return upgraded ? 2 : 1;
    }

    @Override
    public final void setTier(int tierLevel)
    {
        // Dropping to tier 1 clears the flag but keeps the extra 500 health. Tier 2 adds health
        // only once, and any other value just refreshes state.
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
        refreshState();
    }

    @Override
    public final ArrayList getUpgradeList()
    {
        return upgrades;
    }
}
