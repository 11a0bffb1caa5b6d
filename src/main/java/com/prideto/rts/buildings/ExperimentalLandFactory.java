/*
 * Experimental land factory that queues three heavy tank types and offers a one-time Tech 2
 * upgrade. queueItem applies the upgrade at once instead of queueing it. The building is drawn as
 * a front image with the base image as an overlay. The upgrade switches to a different set of
 * team-tinted front images, and refresh keeps the overlay in step with whether the factory is
 * dead. Saves hold the upgrade flag and a filler byte ahead of the superclass state.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.QueuedUnitAction;
import com.prideto.rts.game.units.actions.StopAction;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.graphics.Image;

import java.io.IOException;
import java.util.ArrayList;

public final class ExperimentalLandFactory extends ProductionUnit {

    static Image frontIcon = null;
    static Image baseIcon = null;
    static Image[] frameIcons = new Image[8];
    static Image[] upgradedFrameIcons = new Image[8];
    static Image deadIcon = null;

    /**
     * Shared action instance; queueItem compares an item's unit type against its key to spot the
     * upgrade.
     */
    static Action upgradeOption = new Tech2UpgradeOption();

    /**
     * Set only by upgrade and never cleared; it selects the upgraded front images.
     */
    boolean upgraded;

    @Override
    public final strictfp Owner getUnitType() {
        return UnitKind.experimentalLandFactory;
    }

    @Override
    public final strictfp void writeState(Config state) throws IOException {
        state.writeBoolean(upgraded);

        // placeholder byte, discarded when read
        state.writeByte(0);

        super.writeState(state);
    }

    @Override
    public final strictfp void readState(SaveReader state) throws IOException {
        // Calls upgrade rather than setting the flag directly, so refresh also runs for a loaded
        // factory.
        if (state.stream.readBoolean()) {
            upgrade();
        }

        // Reads and discards the filler byte so the stream stays aligned with writeState.
        state.stream.readByte();

        super.readState(state);
    }

    /**
     * Icons come from loadImages, which must run before construction.
     */
    public ExperimentalLandFactory(boolean server) {
        super(server);

        image = frontIcon;

        // The base image is drawn by updateAnimation on top of the front image.
        overlayIcon = baseIcon;

        this.setImage(this.image);

        radius = 55;
        heightOffset = radius;
        maxHealth = 1700;
        health = maxHealth;
        pose = 4;

        bounds.set(-2, -2, 2, 1);
        touchRect.set(-2, -2, 2, 2);
    }

    public static strictfp void loadImages() {
        Game game = Game.getInstance();

        frontIcon = game.loader.loadImage(Sprites.experimental_unit_factory_front);
        baseIcon = game.loader.loadImage(Sprites.experimental_unit_factory_base);
        deadIcon = game.loader.loadImage(Sprites.experimental_unit_factory_dead);

        frameIcons = ImageUtil.createTeamImages(frontIcon);
        upgradedFrameIcons = ImageUtil.createTeamImages(game.loader.loadImage(Sprites.experimental_unit_factory_front_t2));
    }

    /**
     * Clearing overlayIcon stops updateAnimation from drawing the base over the wreck.
     */
    @Override
    public final strictfp boolean onFinished() {
        Game game = Game.getInstance();

        game.world.spawnSmoke(posX, posY, posZ);

        overlayIcon = null;
        image = deadIcon;
        pose = 0;
        collidable = false;

        Effects.spawn(Effects.EXPLOSION, 0.8f, posX, posY);

        return true;
    }

    @Override
    public final strictfp void setFrame(int frame) {
    }

    @Override
    public final strictfp Image getImage() {
        if (dead) {
            return deadIcon;
        } else {
            if (team == null) {
                // With no team, the last slot of frameIcons is used.
                return frameIcons[frameIcons.length - 1];
            }

            if (!upgraded) {
                return frameIcons[team.getIndex()];
            } else {
                return upgradedFrameIcons[team.getIndex()];
            }
        }
    }

    /**
     * Sets the overlay again from the dead flag, for example after an upgrade.
     */
    @Override
    public final strictfp void refresh() {
        super.refresh();
        if (dead) {
            overlayIcon = null;
        } else {
            overlayIcon = baseIcon;
        }
    }

    @Override
    public final strictfp Image getOverlayImage() {
        return null;
    }

    /**
     * The upgrade bypasses the build queue and takes effect at once; any other item goes to the
     * normal queue.
     */
    @Override
    public final strictfp void queueItem(BuildQueueItem item) {
        if (item.unitType.equals(upgradeOption.key)) {
            upgrade();
        } else {
            super.queueItem(item);
        }
    }

    /**
     * Has an effect only once; repeated calls return before refresh.
     */
    private strictfp void upgrade() {
        if (!upgraded) {
            upgraded = true;
        } else {
            return;
        }

        refresh();
    }

    @Override
    public final strictfp String getLinkedId() {
        return "-1";
    }

    public static strictfp void addBuildOptions(ArrayList options) {
        options.add(new StopAction());
        options.add(upgradeOption);

        options.add(new QueuedUnitAction(UnitKind.mammothTank));
        options.add(new QueuedUnitAction(UnitKind.experimentalTank));
        options.add(new QueuedUnitAction(UnitKind.experimentalHoverTank));
    }

    @Override
    public final strictfp ArrayList getAttachments() {
        return UnitKind.experimentalLandFactory.getBuildList(getOwnerCount());
    }

    @Override
    public final strictfp boolean isCloaked() {
        return true;
    }
}
