/*
 * Command center that queues builders, fires yellow tracking shots, and takes at most 2000 damage
 * per hit. While it is built and alive, update steps a looping idle animation and plays team sound
 * 10 about every 40 units of time. Its images are static, so loadImages must run before any
 * instance is built. When it is destroyed, onFinished swaps it to the wreck image and makes it
 * non-collidable. buildTimer is saved ahead of the superclass state.
 */
package com.prideto.rts.buildings;

import android.graphics.Color;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.DamageSource;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.QueuedUnitAction;
import com.prideto.rts.game.units.actions.StopAction;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.graphics.Image;

import java.io.IOException;
import java.util.ArrayList;

public final class CommandCenter extends ProductionUnit {

    /**
     * Base sprite from loadImages; it is also the source of the team-tinted baseIcons.
     */
    static Image baseIcon = null;
    static Image[] baseIcons = new Image[8];
    static Image deadBaseIcon = null;

    /**
     * Countdown to the next animation step; starting at 20 delays the first step.
     */
    float animTimer = 20;
    /**
     * Animation step from 0 to 6; update maps it to a frame that climbs to 3 and falls back.
     */
    int animStep = 0;

    /**
     * Time collected toward the next sound; it is persisted so the rhythm survives a reload.
     */
    float buildTimer;

    @Override
    public final strictfp Owner getUnitType() {
        return UnitKind.commandCenter;
    }

    /**
     * buildTimer goes first and readState reads it first; unlike frame, it is read without a
     * version check.
     */
    @Override
    public final strictfp void writeState(Config state) throws IOException {
        state.writeFloat(buildTimer);

        super.writeState(state);
    }

    @Override
    public final strictfp void readState(SaveReader state) throws IOException {
        buildTimer = state.stream.readFloat();

        super.readState(state);
    }

    /**
     * Takes its image from baseIcon, so loadImages must run before construction or the image is
     * null.
     */
    public CommandCenter(boolean server) {
        super(server);

        image = baseIcon;
        // The width and height set here also size the sprite-sheet columns that draw copies.
        setWidth(53);
        setHeight(68);
        radius = 30;
        heightOffset = radius;
        maxHealth = 3000;
        health = maxHealth;

        bounds.set(-1, -1, 1, 1);
        touchRect.set(-1, -1, 1, 2);
    }

    public static strictfp void loadImages() {
        Game game = Game.getInstance();

        baseIcon = game.loader.loadImage(Sprites.base);
        deadBaseIcon = game.loader.loadImage(Sprites.base_dead);

        baseIcons = ImageUtil.createTeamImages(baseIcon);
    }

    /**
     * Replaces the base large explosion with smoke, the wreck image and an EXPLOSION effect, and
     * returns true.
     */
    @Override
    public final strictfp boolean onFinished() {
        Game game = Game.getInstance();

        game.world.spawnSmoke(posX, posY, posZ);
        image = deadBaseIcon;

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
            return deadBaseIcon;
        }

        // Alive buildings use the team-tinted base image, indexed by team index.
        return baseIcons[team.getIndex()];
    }

    @Override
    public final strictfp Image getOverlayImage() {
        return null;
    }

    @Override
    public final strictfp void update(float delta) {
        super.update(delta);

        if (isBuilt()) {
            if (!dead) {
                // The step logic runs only when the countdown reads exactly 0.
                animTimer = MathUtil.countDown(animTimer, delta);

                if (animTimer == 0) {
                    // Each step waits 5 time units. When animStep passes 6 it wraps to 0 with a
                    // 70-unit pause, so steps 1 to 6 show frames 1, 2, 3, 2, 1, 0 and the wrap
                    // shows frame 0.
                    animTimer = 5;
                    animStep++;
                    if (animStep > 6) {
                        animStep = 0;
                        animTimer = 70;
                    }
                    // frames run up to 3 and back down
                    if (animStep <= 3) {
                        frameIndex = animStep;
                    } else {
                        frameIndex = 6 - animStep;
                    }
                }

                buildTimer += delta;
                if (buildTimer > 40) {
                    // Subtracting 40 instead of resetting keeps the overshoot, so 41.5 leaves 1.5
                    // toward the next sound.
                    buildTimer -= 40;
                    this.team.playSound(10);
                }
            }
        }
    }

    @Override
    public final strictfp int getBuildQueueLength() {
        return 10;
    }

    @Override
    public final strictfp void attack(BaseUnit2 prey, int turretIndex) {
        // turretIndex is ignored; each call creates one shot with its values set here.
        DamageSource shot = DamageSource.create(this, posX, posY);
        shot.color = Color.argb(255, 230, 230, 50);
        shot.damage = 70;
        shot.target = prey;
        shot.range = 180;
        shot.speed = 3;
        shot.tracksTarget = true;

        shot.showTrail = true;
        shot.hasFlash = true;
        Effects.spawn(Effects.SHOT_FLASH, 0.8f, posX, posY);
    }

    @Override
    public final strictfp float getRange() {
        return 280;
    }

    @Override
    public final strictfp float getDamage(int mode) {
        return 70;
    }

    @Override
    public final strictfp float getPriority(int mode) {
        return 999;
    }

    @Override
    public final strictfp boolean canAttack() {
        return true;
    }

    @Override
    public final strictfp boolean isCarrier() {
        return false;
    }

    /**
     * Options: a stop action and queuing a builder.
     */
    public static strictfp void addBuildOptions(ArrayList options) {
        options.add(new StopAction());
        options.add(new QueuedUnitAction(UnitKind.builder));
    }

    @Override
    public final strictfp ArrayList getAttachments() {
        return UnitKind.commandCenter.getBuildList(getOwnerCount());
    }

    @Override
    public final strictfp float applyDamage(BaseUnit2 from, float dmg, DamageSource source) {
        // Caps each hit, so 3500 incoming damage is passed on as 2000.
        if (dmg > 2000) {
            dmg = 2000;
        }

        return super.applyDamage(from, dmg, source);
    }

    @Override
    public final strictfp boolean isCloaked() {
        return true;
    }

}
