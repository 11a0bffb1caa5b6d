/*
 * Defines a flying unit with fixed stats: a 24 by 22 size, radius 11, 250 health, sight range 140,
 * attack range 30 and set speed and turn values. Its images are shared statics filled by
 * loadImages, which must run before any AirShip is built, because the constructor copies shipImage
 * and shadowImage into the instance. While alive, each update climbs toward an altitude of 20, and
 * the ship counts as flying only above 15. When finished, it explodes, switches to the dead image
 * and can no longer be targeted.
 */
package com.prideto.rts.game.entity.air;

import android.graphics.Color;
import android.graphics.Rect;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.DamageSource;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;

public final class AirShip extends AirUnit {
    @Override
    public final strictfp Owner getUnitType() {
        return UnitKind.airShip;
    }

    /**
     * These statics stay null until loadImages runs, and getImage and getShadowImage return them
     * directly.
     */
    static Image deadImage = null;
    static Image shipImage = null;
    static Image shadowImage = null;
    static Image icon = null;
    /**
     * loadImages replaces this array with the one from ImageUtil.createTeamImages, and getImage
     * indexes it by team index.
     */
    static Image[] teamImages = new Image[8];

    public static strictfp void loadImages() {
        Game game = Game.getInstance();
        shipImage = game.loader.loadImage(Sprites.ship);
        shadowImage = game.loader.loadImage(Sprites.ship_shadow);
        deadImage = game.loader.loadImage(Sprites.ship_dead);
        icon = shipImage;
        teamImages = ImageUtil.createTeamImages(shipImage);
    }

    Rect bounds = new Rect();

    @Override
    public final strictfp Image getImage() {
        // A dead ship shows deadImage whatever its team; a live ship shows the image for its team
        // index.
        return this.dead ? deadImage : teamImages[this.team.getIndex()];
    }

    @Override
    public final strictfp Image getShadowImage() {
        return shadowImage;
    }

    @Override
    public final strictfp Image getIcon(int teamIndex) {
        // icon holds the same image as shipImage, so every team index gets the same icon.
        return icon;
    }

    @Override
    public final strictfp boolean onFinished() {
        // The explosion is placed at the ship's current position, including its height.
        Game.getInstance().particles.createExplosion(posX, posY, posZ);
        this.image = deadImage;
        this.pose = 0;
        this.targetable = false;
        return true;
    }

    float bankFactor;

    public AirShip(boolean isLocal) {
        super(isLocal);
        this.setWidth(24);
        this.setHeight(22);
        this.radius = 11.0F;
        // The height offset equals the radius, 11.
        this.heightOffset = 0.0F + this.radius;
        this.maxHealth = 250.0F;
        this.health = this.maxHealth;
        this.image = shipImage;
        this.shadowSprite = shadowImage;
        // The ship starts on the ground, and update raises it toward 20.
        this.posZ = 0.0F;
        this.bankFactor = 0.18F;
        this.pose = 5;
    }

    @Override
    public final strictfp boolean isFlying() {
        // The threshold sits below the cruising height of 20. With a step of 0.3 times update, a
        // ship starting at 0 passes 15 after a total update of 50 and reaches 20 after about 67.
        return this.posZ > 15.0F;
    }

    @Override
    public final strictfp boolean isAirborne() {
        return true;
    }

    @Override
    public final strictfp void update(float update) {
        super.update(update);
        // A dead ship skips the climb, so the fall in AirUnit.update is the only change to posZ.
        if (!this.dead) {
            // climb towards cruising altitude
            this.posZ = MathUtil.moveToward(this.posZ, 20.0F, 0.3F * update);
        }
    }

    @Override
    public final strictfp void attack(BaseUnit2 target, int turretIndex) {
        // The projectile starts at the ship's position and is aimed at the target. Its lifetime of
        // 30, damage of 75, size of 5, speed of 2 and blue colour are set after create.
        DamageSource damageEntity = DamageSource.create(this, posX, posY, posZ);
        damageEntity.lifetime = 30.0F;
        damageEntity.target = target;
        damageEntity.damage = 75.0F;
        damageEntity.size = 5.0F;
        damageEntity.speed = 2.0F;
        damageEntity.color = Color.argb(255, 0, 0, 170);
        Game game = Game.getInstance();
        game.particles.createFlash(posX, posY, posZ, -16776978);
        Effects.spawn(Effects.EXPLOSION, 0.2F, posX, posY);
    }

    @Override
    public final strictfp float getSightRange() {
        return 140.0F;
    }

    @Override
    public final strictfp float getRange() {
        return 30.0F;
    }

    @Override
    public final strictfp float getMoveSpeed() {
        return 2.6F;
    }

    @Override
    public final strictfp float getMaxSpeed() {
        return 3.7F;
    }

    @Override
    public final strictfp float getAcceleration() {
        return 0.2F;
    }

    @Override
    public final strictfp float getDamage(int enemy) {
        return 3.0F;
    }

    @Override
    public final strictfp boolean canAttackGround() {
        return false;
    }

    @Override
    public final strictfp float getTurnRate() {
        return 0.06F;
    }

    @Override
    public final strictfp float getBankRate() {
        return 0.17F;
    }

    @Override
    public final strictfp boolean canMove() {
        return true;
    }

    @Override
    public final strictfp boolean isSelectable() {
        return true;
    }

    @Override
    public final strictfp boolean isBuilding() {
        return false;
    }

    @Override
    public final strictfp boolean isSeeable() {
        return true;
    }

    @Override
    public final strictfp boolean isMinimapVisible() {
        return true;
    }
}
