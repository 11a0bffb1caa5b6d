/*
 * Implements a unit whose stats, art, turrets, projectiles and behavior flags come from its
 * CustomUnit definition, with most getters forwarding a definition field. Per-tick work lives in
 * update: the dead fall and sink, build progress, regeneration, the build queue and repair,
 * periodic credits, sprite animation, the timed cargo drop-off, and altitude bobbing or landing.
 * The cargo list is filled by tryLoad and by queueItem for produced units. It is emptied one unit
 * at a time by the unloading cycle in update, and by unloadAll, which kills every passenger, on
 * death or destruction. writeState and readState must keep the same field order.
 */
package com.prideto.rts.units.transport;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.RefMode;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.render.Loader;
import com.prideto.rts.game.DamageSource;
import com.prideto.rts.game.Wreckage;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.units.Carrier;
import com.prideto.rts.game.units.DrawOrder;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.Size;
import com.prideto.rts.entity.Targetable;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.buildings.BuildQueueItem;
import com.prideto.rts.buildings.Economy;
import com.prideto.rts.buildings.ProductionUnit;
import com.prideto.rts.buildings.BuildQueue;
import com.prideto.rts.game.units.types.CargoHelper;
import com.prideto.rts.game.entity.systems.RepairSystem;

import java.io.IOException;
import java.util.ArrayList;

public final strictfp class TransportUnit extends BaseUnit implements Targetable,
        Economy,
        Carrier {
    /**
     * Current sprite column; advanced by update and turned into a pixel rect by getBounds.
     */
    int frame;
    /**
     * Ticks since the last frame step; zeroed on each step.
     */
    float frameTimer;
    /**
     * Ticks accumulated toward the next credit payout; saved from sub-version 2 on.
     */
    float creditTimer;
    /**
     * Side flag handed to spawnUnit and deploy for the next produced unit; flipped after each one.
     */
    boolean exitSide;
    /**
     * Ticks spent stationary; reset to 0 while moving, and landOnGround air units wait for more
     * than 3 before descending.
     */
    float groundTime;
    /**
     * Phase in degrees, kept within 0..360, driving the sine bob of hover, water and air units.
     */
    float angle;
    /**
     * Fall speed while dead; grows each tick and is zeroed on impact.
     */
    float verticalSpeed;
    /**
     * Boxed so null means not yet decided; set once after impact from isOnWaterTile and then
     * reused, so a wreck on water keeps sinking and one on land stays at height 0.
     */
    Boolean canFall;
    /**
     * Countdown in ticks to the next drop-off step; reset to 30 after each step.
     */
    float loadTimer;
    /**
     * True while the drop-off cycle runs; set by the UNLOAD action and cleared by LOAD or when the
     * cargo runs out.
     */
    boolean unloading;
    /**
     * True while the one-shot attack animation plays; set by attack and cleared by update.
     */
    boolean animating;
    /**
     * Makes the impact step, with its explosion check and speed reset, run only once.
     */
    boolean crashStarted = false;
    /**
     * Raw list of BaseUnit2 passengers; the last element is the first to leave.
     */
    ArrayList cargo = new ArrayList();
    /**
     * Six points, created lazily by initPoints together with transformedPoints.
     */
    PointF[] cornerPoints = null;
    PointF[] transformedPoints = null;
    Rect rectCache = new Rect();
    /**
     * Production queue tied to this unit; update advances it only while the unit is alive and
     * built.
     */
    BuildQueue buildQueue = new BuildQueue(this);
    public CustomUnit definition;

    @Override
    public final Owner getUnitType() {
        return this.definition;
    }

    /**
     * Copies size, radius, health and shield from the definition and picks a starting pose: 5 when
     * flying, 3 with cargo slots, else 2. Buildings face -90 and do not collide, and a building
     * with a back image is forced to pose 3 whatever was picked before.
     */
    public TransportUnit(boolean isPrototype, CustomUnit customUnit) {
        super(isPrototype);
        this.definition = customUnit;
        this.unitType = this.definition;
        setWidth(this.definition.frameWidth);
        setHeight(this.definition.frameHeight);
        this.fixed = false;
        this.radius = this.definition.radius;
        this.displayRadius = this.definition.displayRadius;
        this.maxHealth = this.definition.maxHp;
        this.health = this.maxHealth;
        // getShieldAmount, isFlying and hasCargoSlots all read definition, so they only work after
        // the assignment above.
        this.shieldMaxHealth = getShieldAmount();
        this.shieldHealth = this.shieldMaxHealth;
        this.image = this.definition.image;
        if (this.definition.isBuilding) {
            this.rotation = -90.0f;
            this.collidable = false;
        }
        if (isFlying()) {
            this.pose = 5;
        } else if (hasCargoSlots()) {
            this.pose = 3;
        } else {
            this.pose = 2;
        }
        if (this.definition.isBuilding && this.definition.backImage != null) {
            this.pose = 3;
        }
        // Such units are drawn out of range; onTick removes them as soon as it runs.
        if (this.definition.dieOnConstruct) {
            this.drawOrder = DrawOrder.outOfRange;
        }
    }

    /**
     * Allocates both arrays at once, so the null check on cornerPoints alone guards both getters.
     */
    private void initPoints() {
        this.cornerPoints = new PointF[6];
        this.transformedPoints = new PointF[this.cornerPoints.length];
        for (int i = 0; i < this.cornerPoints.length; i++) {
            this.cornerPoints[i] = new PointF();
            this.transformedPoints[i] = new PointF();
        }
    }

    @Override
    public final PointF[] getCornerPoints() {
        if (this.cornerPoints == null) {
            initPoints();
        }
        return this.cornerPoints;
    }

    @Override
    public final PointF[] getTransformedPoints() {
        if (this.cornerPoints == null) {
            initPoints();
        }
        return this.transformedPoints;
    }

    /**
     * Writes a sub-version number (3) and then the fields in the exact order readState consumes
     * them, followed by the base class state. A new field has to be appended here, the number
     * raised, and the field read in readState only under a matching version check.
     */
    @Override
    public final void writeState(Config output) throws IOException {
        output.writeInt(3);
        output.writeFloat(this.angle);
        output.writeFloat(this.loadTimer);
        output.writeBoolean(this.unloading);
        output.writeInt(this.cargo.size());
        for (Object unit : this.cargo) {
            // Passengers are written as unit references, not as full state.
            output.writeUnit((BaseUnit2) unit);
        }
        output.writeBoolean(this.exitSide);
        output.writeFloat(this.creditTimer);
        output.writeFloat(this.verticalSpeed);
        output.writeFloat(this.groundTime);
        super.writeState(output);
    }

    @Override
    public final void readState(SaveReader saveReader) throws IOException {
        if (saveReader.version >= 32) {
            // Sub-version written by writeState (currently 3). Fields added in later sub-versions
            // are read only when present, so older saves leave exitSide, creditTimer,
            // verticalSpeed and groundTime at their current values.
            int v = saveReader.stream.readInt();
            this.angle = saveReader.stream.readFloat();
            this.loadTimer = saveReader.stream.readFloat();
            this.unloading = saveReader.stream.readBoolean();
            // Cleared first so loading into an existing unit does not append to its old cargo.
            this.cargo.clear();
            int cargoSize = saveReader.stream.readInt();
            for (int i = 0; i < cargoSize; i++) {
                BaseUnit2 ref = saveReader.readUnit(RefMode.warn);
                // References that cannot be resolved come back null under RefMode.warn and are
                // dropped, so the cargo can end up shorter than cargoSize.
                if (ref != null) {
                    this.cargo.add(ref);
                }
            }
            if (v > 0) {
                this.exitSide = saveReader.stream.readBoolean();
            }
            if (v >= 2) {
                this.creditTimer = saveReader.stream.readFloat();
            }
            if (v >= 3) {
                this.verticalSpeed = saveReader.stream.readFloat();
                this.groundTime = saveReader.stream.readFloat();
            }
        }
        super.readState(saveReader);
    }

    @Override
    public final boolean hasCargoSlots() {
        return this.definition.maxTransportingUnits > 0;
    }

    @Override
    public final int getCargoCount() {
        return this.cargo.size();
    }

    @Override
    public final boolean isUnloading() {
        return this.unloading;
    }

    @Override
    public final boolean canLoad(BaseUnit2 unit) {
        // Refuses when the unit has no slots, is full, is dropping off (unloading), or is given
        // itself or a unit Loader rejects.
        return !(this.definition.maxTransportingUnits == 0 || this.unloading || this.cargo.size() >= this.definition.maxTransportingUnits || unit == this || !Loader.isLoadable(unit));
    }

    /**
     * The checked way to load; returns false and changes nothing when canLoad refuses.
     */
    @Override
    public final boolean tryLoad(BaseUnit2 unit) {
        if (!canLoad(unit)) {
            return false;
        }
        loadUnit(unit);
        return true;
    }

    /**
     * Marks the unit as carried by setting its builder to this, and reports it to the game's unit
     * cleanup as removed. queueItem calls this directly, checking only hasCargoSlots rather than
     * canLoad.
     */
    private void loadUnit(BaseUnit2 unit) {
        unit.builder = this;
        this.cargo.add(unit);
        Game.getInstance().unitCleanup.onUnitRemoved(unit);
    }

    @Override
    public final int getCargoSpace() {
        return this.definition.maxTransportingUnits == 0 ? -1 : this.cargo.size();
    }

    @Override
    public final int getMaxCargo() {
        return this.definition.maxTransportingUnits == 0 ? -1 : this.definition.maxTransportingUnits;
    }

    /**
     * Every passenger is released, moved 9 units behind the hull along its rotation, set to
     * negative health and killed unless already dead, so no cargo survives. For example, rotation
     * 0 at (100, 50) places them at (91, 50).
     */
    private void unloadAll() {
        for (int i = 0; i < this.cargo.size(); i++) {
            BaseUnit2 c = (BaseUnit2) this.cargo.get(i);
            c.builder = null;
            c.posX = this.posX + MathUtil.cos(this.rotation) * -9.0f;
            c.posY = this.posY + MathUtil.sin(this.rotation) * -9.0f;
            c.health = -1.0f;
            if (!c.dead) {
                c.die();
            }
        }
        // Cleared only after the loop so indexes stay valid while iterating.
        this.cargo.clear();
    }

    @Override
    public final void onDestroy() {
        unloadAll();
        super.onDestroy();
    }

    @Override
    public final boolean canMove() {
        return !this.definition.isBuilding;
    }

    @Override
    public final Layer getMovementLayer() {
        return this.definition.isBuilding ? Layer.NONE : this.definition.movementType;
    }

    @Override
    public final boolean isFlying() {
        return getMovementLayer() == Layer.AIR && this.posZ >= 4.0f;
    }

    @Override
    public final boolean isBelowGround() {
        return this.posZ <= -1.0f;
    }

    @Override
    public final boolean isOnWater() {
        return getMovementLayer() == Layer.WATER;
    }

    @Override
    public final boolean isAirborne() {
        return getMovementLayer() == Layer.AIR;
    }

    @Override
    public final Image getMiniMapImage() {
        // Team index -1 gets no minimap image.
        return this.team.id == -1 ? null : this.definition.miniMapIcons[this.team.getIndex()];
    }

    @Override
    public final Image getImage() {
        return this.dead ? this.definition.wreckImage : this.definition.teamImages[this.team.getIndex()];
    }

    @Override
    public final Image getShadowImage() {
        return this.definition.shadowImage;
    }

    @Override
    public final boolean isSelectable() {
        return Game.getInstance().settings.showOverlays && !this.dead && this.posZ >= -1.0f;
    }

    @Override
    public final float getShadowOffsetX() {
        return this.definition.shadowOffsetX;
    }

    @Override
    public final float getShadowOffsetY() {
        return this.definition.shadowOffsetY;
    }

    @Override
    public final Image getTurretSprite(int turretIndex) {
        return this.definition.turrets[turretIndex].imageIndex == -1 ? null : this.definition.turretTeamImages != null ? this.definition.turretTeamImages[this.team.getIndex()] : this.definition.turretImage;
    }

    @Override
    public final boolean onFinished() {
        boolean hasWreck = false;
        this.pose = 0;
        this.collidable = false;
        unloadAll();
        if (this.definition.isMelee) {
            Effects.spawn(Effects.SPARK, 0.8f, this.posX, this.posY);
            if (!isFlying()) {
                Wreckage.spawn(this);
            }
            if (this.definition.dieOnAttack) {
                spawnExplosion(Size.large);
            }
        } else {
            spawnExplosion(Size.small);
        }
        if (this.definition.wreckImage != null) {
            this.image = this.definition.wreckImage;
            hasWreck = true;
        }
        return hasWreck;
    }

    @Override
    public final void update(float delta) {
        super.update(delta);
        if (this.dead) {
            // An airborne wreck falls with 0.07 per tick of acceleration. With delta 1 the speed
            // reaches 0.63 after 9 ticks, so a fall of 9 ticks or more explodes on impact.
            if (this.posZ > 0.0f) {
                this.verticalSpeed += (0.07f * delta);
                this.posZ -= this.verticalSpeed * delta;
            } else if (!this.crashStarted) {
                this.crashStarted = true;
                // checked before the fall speed is reset
                if (this.verticalSpeed > 0.6d) {
                    spawnExplosion(Size.small);
                }
                this.verticalSpeed = 0.0f;
            } else {
                if (this.canFall == null) {
                    this.canFall = isOnWaterTile();
                }
                // On water the wreck sinks with much slower acceleration until -10; on land it is
                // pinned at height 0.
                if (this.canFall) {
                    if (this.posZ > -10.0f) {
                        this.verticalSpeed += (0.002f * delta);
                        this.posZ -= this.verticalSpeed * delta;
                    }
                } else {
                    this.posZ = 0.0f;
                }
            }
        }
        // Progress grows by buildSpeed per tick and is clamped at 1; for example, buildSpeed 0.01
        // needs 100 ticks.
        if (this.definition.buildSpeed != 0.0f && !this.dead && this.buildProgress < 1.0f) {
            this.buildProgress += this.definition.buildSpeed * delta;
            if (this.buildProgress > 1.0f) {
                this.buildProgress = 1.0f;
            }
        }
        if (!this.dead && isBuilt()) {
            // Regeneration stops at maxHealth, and the clamp removes any overshoot from the last
            // step.
            if (this.definition.selfRegenRate != 0.0f && this.health < this.maxHealth) {
                this.health += this.definition.selfRegenRate * delta;
                if (this.health > this.maxHealth) {
                    this.health = this.maxHealth;
                }
            }
            if (isBuilt()) {
                this.buildQueue.update(delta);
                // Builder units also run RepairSystem, after the queue.
                if (this.definition.useAsBuilder) {
                    RepairSystem.update(delta, this);
                }
            }
            if (this.definition.generationCredits != 0) {
                // creditTimer accumulates delta toward the next payout. Subtracting the interval instead of
                // zeroing it carries the overshoot: with interval 60 and delta 1, the first payout
                // comes at 61 and later ones every 60 ticks.
                this.creditTimer += delta;
                if (this.creditTimer > this.definition.generationDelay) {
                    this.creditTimer -= this.definition.generationDelay;
                    this.team.addCredits(this.definition.generationCredits);
                }
            }
            if (this.animating) {
                // The attack animation plays once from animationAttackStart to animationAttackEnd and then
                // stops. Moving and idle animations below loop back to their start. The frame
                // timer is zeroed rather than reduced, so any overshoot is dropped.
                if (this.definition.animationAttackEnd != -1) {
                    this.frameTimer += delta;
                    if (this.frameTimer > this.definition.animationAttackSpeed) {
                        this.frame++;
                        this.frameTimer = 0.0f;
                    }
                    if (this.frame < this.definition.animationAttackStart) {
                        this.frame = this.definition.animationAttackStart;
                    }
                    if (this.frame > this.definition.animationAttackEnd) {
                        this.animating = false;
                    }
                } else {
                    this.animating = false;
                }
            }
            if (!this.animating) {
                if (this.moving) {
                    // The moving cycle loops animationMovingStart..End; a unit with no moving
                    // animation keeps its current frame.
                    if (this.definition.animationMovingEnd != -1) {
                        this.frameTimer += delta;
                        if (this.frameTimer > this.definition.animationMovingSpeed) {
                            this.frame++;
                            this.frameTimer = 0.0f;
                        }
                        if (this.frame < this.definition.animationMovingStart) {
                            this.frame = this.definition.animationMovingStart;
                        }
                        if (this.frame > this.definition.animationMovingEnd) {
                            this.frame = this.definition.animationMovingStart;
                        }
                    }
                } else if (this.definition.animationIdleEnd != -1) {
                    this.frameTimer += delta;
                    if (this.frameTimer > this.definition.animationIdleSpeed) {
                        this.frame++;
                        this.frameTimer = 0.0f;
                    }
                    if (this.frame < this.definition.animationIdleStart) {
                        this.frame = this.definition.animationIdleStart;
                    }
                    if (this.frame > this.definition.animationIdleEnd) {
                        this.frame = this.definition.animationIdleStart;
                    }
                }
            }
            // unloading drives the drop-off cycle. While stationary and off water,
            // one unit leaves every 30 ticks until the cargo is empty.
            if (this.definition.maxTransportingUnits > 0 && this.unloading && !isOnWaterTile() && !this.moving) {
                this.loadTimer = MathUtil.countDown(this.loadTimer, delta);
                if (this.loadTimer == 0.0f) {
                    this.loadTimer = 30.0f;
                    if (this.cargo.size() == 0) {
                        this.unloading = false;
                    } else {
                        // Parity is taken before removal. With 3 aboard the last unit leaves with
                        // flag false, with 2 aboard the next leaves with flag true, so drops
                        // alternate sides.
                        boolean flag = this.cargo.size() % 2 == 0;
                        BaseUnit2 target = (BaseUnit2) this.cargo.remove(this.cargo.size() - 1);
                        // A failed deploy puts the unit back at the end, so the same unit is tried
                        // again after the next 30-tick wait.
                        if (!CargoHelper.deploy(this, target, flag)) {
                            this.cargo.add(target);
                        }
                        // Stopping as soon as the cargo empties saves one more 30-tick wait just
                        // to notice it.
                        if (this.cargo.size() == 0) {
                            this.unloading = false;
                        }
                    }
                }
            }
            if (this.moving) {
                this.groundTime = 0.0f;
            } else {
                this.groundTime += delta;
            }
            // Hover and water units with a target height or drift bob here. Air units use the
            // branch below instead, so angle advances once per tick either way.
            if ((this.definition.movementType == Layer.HOVER || this.definition.movementType == Layer.WATER) && (this.definition.targetHeight != 0.0f || this.definition.targetHeightDrift != 0.0f)) {
                this.angle += 2.0f * delta;
                if (this.angle > 360.0f) {
                    this.angle -= 360.0f;
                }
                // Target height bobs by targetHeightDrift around targetHeight as angle sweeps 2 degrees per
                // tick. The rate takes the larger of the two terms. For example, at altitude 2
                // with target 12: max(0.2, 10 * 0.015 + 0.1) = 0.25 per tick.
                float height = this.definition.targetHeight + MathUtil.sin(this.angle) * this.definition.targetHeightDrift;
                float rate = MathUtil.max(MathUtil.abs(this.posZ - 2.0f) * 0.05f * 0.4f + 0.2f, MathUtil.abs(this.posZ - height) * 0.05f * 0.3f + 0.1f);
                this.posZ = MathUtil.moveToward(this.posZ, height, rate * delta);
            }
            if (this.definition.movementType == Layer.AIR) {
                // isFlying is sampled before the height changes, so the pose can be updated when
                // the height crosses 4 in either direction.
                boolean isOnWaterTile = isOnWaterTile();
                this.angle += 2.0f * delta;
                if (this.angle > 360.0f) {
                    this.angle -= 360.0f;
                }
                boolean isFlying = isFlying();
                // Landing needs landOnGround, no movement, a non-water tile and more than 3
                // stationary ticks. It then descends to height 2, below the flying threshold of 4.
                // Rate example: at height 12 it moves 10 * 0.02 + 0.2 = 0.4 per tick.
                if (this.definition.landOnGround && !this.moving && !isOnWaterTile && this.groundTime > 3.0f) {
                    float rate = MathUtil.abs(this.posZ - 2.0f) * 0.05f * 0.4f + 0.2f;
                    this.posZ = MathUtil.moveToward(this.posZ, 2.0f, rate * delta);
                } else {
                    float height = this.definition.targetHeight + MathUtil.sin(this.angle) * this.definition.targetHeightDrift;
                    float rate = MathUtil.max(MathUtil.abs(this.posZ - 2.0f) * 0.05f * 0.4f + 0.2f, MathUtil.abs(this.posZ - height) * 0.05f * 0.3f + 0.1f);
                    this.posZ = MathUtil.moveToward(this.posZ, height, rate * delta);
                }
                // On crossing the threshold the unit is marked dirty and gets pose 5 when flying.
                // When grounded, pose 3 goes only to cargo carriers with zero detectRange, and
                // every other unit gets pose 2.
                if (isFlying != isFlying()) {
                    this.dirty = true;
                    if (isFlying()) {
                        this.pose = 5;
                    } else if (!hasCargoSlots() || this.detectRange != 0.0f) {
                        this.pose = 2;
                    } else {
                        this.pose = 3;
                    }
                }
            }
        }
    }

    @Override
    public final int getMaxAmmo() {
        // Integer division: with generationDelay 10 and 5 credits, the result is 5 * (40 / 10)
        // = 20. Any interval above 40 makes the result 0.
        return this.definition.generationDelay == 0 ? this.definition.generationCredits * 40 : this.definition.generationCredits * (40 / this.definition.generationDelay);
    }

    @Override
    public final void attack(BaseUnit2 target, int turretIndex) {
        int mainTurretIndex = 0;
        TurretConfig turretConfig = this.definition.turrets[turretIndex];
        if (turretConfig.canShoot && ((turretConfig.canAttackCondition == null || turretConfig.canAttackCondition.accepts(this)) && ((turretConfig.canAttackNotTouchingWaterUnits == null || turretConfig.canAttackNotTouchingWaterUnits.accepts(this) || target.isTouchingWater()) && (target.isFlying() ? turretConfig.canAttackFlyingUnits == null || turretConfig.canAttackFlyingUnits.accepts(this) : target.isBelowGround() ? turretConfig.canAttackUnderwaterUnits == null || turretConfig.canAttackUnderwaterUnits.accepts(this) : turretConfig.canAttackLandUnits == null || turretConfig.canAttackLandUnits.accepts(this))))) {
            while (mainTurretIndex < this.definition.turrets.length) {
                TurretConfig turretConfig2 = this.definition.turrets[mainTurretIndex];
                // linkDelayWithTurret is compared with turretIndex + 1, so it holds a 1-based index.
                // Linked turrets get their cooldown cleared when this turret fires, unless they
                // are within half this turret's range of 9000.
                if (!(turretConfig2 == null || mainTurretIndex == turretIndex || turretConfig2.linkDelayWithTurret == null || turretConfig2.linkDelayWithTurret.intValue() != turretIndex + 1)) {
                    if (this.turretCooldowns[mainTurretIndex] < 9000.0f - (getTurretRange(turretIndex) * 0.5f)) {
                        this.turretCooldowns[mainTurretIndex] = 0.0f;
                    }
                }
                mainTurretIndex++;
            }
            // Restarts the one-shot attack animation from its first frame; update plays it out.
            if (this.definition.animationAttackEnd != -1) {
                this.animating = true;
                this.frame = this.definition.animationAttackStart;
            }
            // The DamageSource carries every projectile setting. Optional values of -1 below leave
            // the DamageSource defaults untouched.
            ProjectileConfig projectileConfig = this.definition.projectiles[turretConfig.projectile];
            PointF muzzle = getMuzzlePoint(turretIndex);
            DamageSource create = DamageSource.create(this, muzzle.x, muzzle.y, this.posZ);
            create.damage = projectileConfig.directDamage;
            create.splashDamage = projectileConfig.areaDamage;
            create.splashRadius = projectileConfig.areaRadius;
            create.active = true;
            create.speed = projectileConfig.speed;
            create.flightTime = projectileConfig.flightTime;
            create.predictSpeed = projectileConfig.targetSpeed;
            create.lifeSpan = projectileConfig.life;
            create.trail = projectileConfig.trailEffect;
            create.trailSpacing = projectileConfig.trailSpacing;
            create.predictive = projectileConfig.predictive;
            // Predictive shots aim at a lead point computed from the muzzle, projectile speed,
            // flight time and maxAttackRange; other shots home on the target itself.
            if (create.predictive) {
                create.aimed = true;
                PointF aimPoint = target.getAimPoint(muzzle.x, muzzle.y, create.predictSpeed, create.flightTime, this.definition.maxAttackRange);
                create.aimX = aimPoint.x;
                create.aimY = aimPoint.y;
            } else {
                create.target = target;
            }
            create.pose = this.pose;
            create.hitEffect = projectileConfig.largeHitEffect;
            create.explodesOnGround = projectileConfig.targetGround;
            create.hitsAir = projectileConfig.hitsAir;
            create.ballistic = projectileConfig.ballistic;
            create.spread = projectileConfig.deflectionPower;
            if (projectileConfig.ballisticHeight != -1.0f) {
                create.ballisticHeight = projectileConfig.ballisticHeight;
            }
            if (projectileConfig.ballisticDelayMoveHeight != -1.0f) {
                create.ballisticDelayMoveHeight = projectileConfig.ballisticDelayMoveHeight;
            }
            if (projectileConfig.drawSize != -1.0f) {
                create.drawSize = projectileConfig.drawSize;
            }
            Game instance = Game.getInstance();
            if (turretConfig.muzzleParticle != null) {
                instance.particles.spawnParticle(muzzle.x, muzzle.y, this.posZ, turretConfig.muzzleParticle.intValue());
            }
            // Only "small" or "large", in any letter case, spawn a flash; other values spawn
            // nothing.
            if (turretConfig.flashSize != null) {
                if ("small".equalsIgnoreCase(turretConfig.flashSize)) {
                    instance.particles.spawnSmall(muzzle.x, muzzle.y, this.posZ, this.turretAngles[turretIndex]);
                } else if ("large".equalsIgnoreCase(turretConfig.flashSize)) {
                    instance.particles.spawnLarge(muzzle.x, muzzle.y, this.posZ, this.turretAngles[turretIndex]);
                }
            }
            if (turretConfig.shootSound != -1) {
                Effects.spawn(turretConfig.shootSound, turretConfig.shootSoundVolume, muzzle.x, muzzle.y);
            }
            // Units that die on attack die right after firing, once the shot and its effects
            // exist.
            if (this.definition.dieOnAttack) {
                die();
            }
        }
    }

    @Override
    public final float getRange() {
        return this.definition.maxAttackRange;
    }

    @Override
    public final float getCooldown(int turretIndex) {
        // A turret's own delay, when set, replaces the unit's shoot delay.
        float delay = this.definition.turrets[turretIndex].delay;
        return delay != -1.0f ? delay : this.definition.shootDelay;
    }

    @Override
    public final int getRepairRange() {
        return this.definition.nanoRange != -1 ? this.definition.nanoRange : super.getRepairRange();
    }

    @Override
    public final float getNanoFactorySpeed() {
        return this.definition.nanoFactorySpeed;
    }

    @Override
    public final float getRepairRate() {
        return this.definition.nanoRepairSpeed;
    }

    @Override
    public final float getNanoBuildSpeed() {
        return this.definition.nanoBuildSpeed;
    }

    @Override
    public final float getMoveSpeed() {
        return this.definition.moveSpeed;
    }

    @Override
    public final float getShieldAmount() {
        return this.definition.maxShield;
    }

    @Override
    public final float getTurretTurnSpeed(int turretIndex) {
        TurretConfig turretConfig = this.definition.turrets[turretIndex];
        return turretConfig.turnSpeed != null ? turretConfig.turnSpeed.floatValue() : this.definition.turretTurnSpeed;
    }

    @Override
    public final float getSightRange() {
        return this.definition.sightRange;
    }

    @Override
    public final float getImageScale() {
        return this.definition.imageScale;
    }

    @Override
    public final float getSpeedMultiplier() {
        return this.definition.speedMultiplier;
    }

    @Override
    public final float getBioValue() {
        return !this.definition.isBio ? 0.0f : super.getBioValue();
    }

    @Override
    public final boolean draw(float delta) {
        boolean drawn = false;
        if (super.draw(delta)) {
            Loader.drawStatus(this);
            if (this.definition.useAsBuilder && !this.dead) {
                float scale = this.turretRecoil[0] / getTurretSpeed(0);
                if (scale != 0.0f) {
                    Game instance = Game.getInstance();
                    PointF point = getMuzzlePoint(0);
                    // save and restore keep this translate and scale from leaking into later
                    // drawing; the translate also lifts the glow by height.
                    instance.renderer.save();
                    instance.renderer.translate(point.x - instance.cameraX, point.y - instance.cameraY - this.posZ);
                    instance.renderer.scale(scale, scale);
                    if (isActive()) {
                        instance.renderer.drawImage(RepairSystem.activeImage, 0.0f, 0.0f, null);
                    } else {
                        instance.renderer.drawImage(RepairSystem.inactiveImage, 0.0f, 0.0f, null);
                    }
                    instance.renderer.restore();
                }
            }
            drawn = true;
        }
        return drawn;
    }

    @Override
    public final float getMoveAcceleration() {
        return this.definition.moveAccelerationSpeed;
    }

    @Override
    public final float getMoveDeceleration() {
        return this.definition.moveDecelerationSpeed;
    }

    @Override
    public final boolean canAttackAir() {
        return this.definition.canAttackAir;
    }

    @Override
    public final boolean canAttackGround() {
        return this.definition.canAttackGround;
    }

    @Override
    public final boolean canAttack() {
        return this.definition.canAttack;
    }

    @Override
    public final boolean canTargetFlying() {
        return this.definition.canAttackFlyingUnits.accepts(this);
    }

    @Override
    public final boolean canTargetLand() {
        return this.definition.canAttackLandUnits.accepts(this);
    }

    @Override
    public final boolean canTargetNotTouchingWater() {
        return this.definition.canAttackNotTouchingWaterUnits.accepts(this);
    }

    @Override
    public final boolean canTargetUnderwater() {
        return this.definition.canAttackUnderwaterUnits.accepts(this);
    }

    @Override
    public final boolean hasSoftCollision() {
        return this.definition.softCollisionOnAll != 0;
    }

    @Override
    public final float getTurretSize(int turretIndex) {
        TurretConfig turretConfig = this.definition.turrets[turretIndex];
        return turretConfig.size != null ? turretConfig.size.floatValue() : this.definition.turretSize;
    }

    @Override
    public final float getTurretIdleAngle(int turretIndex) {
        TurretConfig turretConfig = this.definition.turrets[turretIndex];
        return turretConfig.idleDir + this.rotation;
    }

    @Override
    public final float getTurretRange(int turretIndex) {
        TurretConfig turretConfig = this.definition.turrets[turretIndex];
        return turretConfig.range >= 0.0f ? turretConfig.range : this.definition.turretRange;
    }

    @Override
    public final float getTurretSpeed(int turretIndex) {
        return this.definition.turrets[turretIndex].speed;
    }

    @Override
    public final boolean isTurretEnabled(int turretIndex) {
        return this.definition.turrets[turretIndex].canShoot;
    }

    @Override
    public final int getTechLevel() {
        return this.definition.techLevel;
    }

    @Override
    public final boolean isMelee() {
        return this.definition.isMelee;
    }

    @Override
    public final float getMaxSpeed() {
        return this.definition.moveSpeed;
    }

    @Override
    public final Rect getBounds(boolean isBuilding) {
        if (isBuilding) {
            return super.getBounds(isBuilding);
        }
        if (this.dead) {
            return super.getBounds(isBuilding);
        }
        int frame = this.frame;
        int row = 0;
        if (this.definition.animationDirectionUnits > 0.0f && (this.definition.animationDirectionStrideX > 0 || this.definition.animationDirectionStrideY > 0)) {
            // Picks the direction frame from the heading. The cast truncates toward zero, so
            // negative values are wrapped. With animationDirectionUnits 45, start 0 and heading -100:
            // (-100 - 22.5) / 45 = -2.72 → -2, steps = 8, -2 % 8 = -2 → 6.
            int step = (int) ((this.rotation - this.definition.animationDirectionStarting - this.definition.animationDirectionUnits * 0.5f) / this.definition.animationDirectionUnits);
            int steps = (int) (360.0f / this.definition.animationDirectionUnits);
            int units = step % steps;
            if (units < 0) {
                units += steps;
            }
            // The direction index shifts the frame column by animationDirectionStrideX and/or picks the row
            // by animationDirectionStrideY. Both are then scaled by the frame size into a pixel rect.
            if (this.definition.animationDirectionStrideX > 0) {
                frame += this.definition.animationDirectionStrideX * units;
            }
            if (this.definition.animationDirectionStrideY > 0) {
                row = units * this.definition.animationDirectionStrideY;
            }
        }
        // Example: frame 2 and row 1 with 40x30 frames give the rect (80, 30, 120, 60). tileRect
        // is reused, so the returned rect changes on the next call.
        int left = frame * this.width;
        int top = row * this.height;
        this.tileRect.set(left, top, this.width + left, this.height + top);
        return this.tileRect;
    }

    @Override
    public final RectF getDrawBounds() {
        RectF drawBounds = super.getDrawBounds();
        drawBounds.offset(this.definition.imageOffsetX, this.definition.imageOffsetY);
        return drawBounds;
    }

    @Override
    public final int getTurretCount() {
        return this.definition.turrets.length;
    }

    @Override
    public final int getTurretIndex(int buildIndex) {
        return this.definition.turrets[buildIndex].slot;
    }

    @Override
    public final PointF getTurretPosition(int turretIndex) {
        return computeTurretPoint(turretIndex, false);
    }

    /**
     * A body-mounted turret (attachedTo -1) is offset from the unit position by the hull rotation.
     * An attached turret is offset from its parent turret's position by the parent's current
     * angle. The flag marks the recursive call, so only one level of attachment is allowed and a
     * parent that is itself attached throws.
     */
    private PointF computeTurretPoint(int turretIndex, boolean trusted) {
        TurretConfig turret = this.definition.turrets[turretIndex];
        float parentX;
        float parentY;
        float angle;
        if (turret.attachedTo == -1) {
            parentX = this.posX;
            parentY = this.posY;
            angle = this.rotation;
        } else if (trusted) {
            throw new RuntimeException("Turret can be attached to turret that is not attached to body");
        } else {
            PointF point = computeTurretPoint(turret.attachedTo, true);
            parentX = point.x;
            parentY = point.y;
            angle = this.turretAngles[turret.attachedTo];
        }
        // Rotates the local (x, y) offset by the angle: with angle 90 and offset (10, 0) the point
        // moves by (0, 10).
        if (!(turret.y == 0.0f && turret.x == 0.0f)) {
            parentX = parentX + ((MathUtil.cos(angle) * turret.x) - (MathUtil.sin(angle) * turret.y));
            parentY += (turret.x * MathUtil.sin(angle)) + (MathUtil.cos(angle) * turret.y);
        }
        // scratchPoint is shared, so callers must read it before the next call. The recursive
        // call's values are copied into locals before it is overwritten here.
        this.scratchPoint.set(parentX, parentY);
        return this.scratchPoint;
    }

    @Override
    public final ArrayList getAttachments() {
        return this.definition.getBuildList(getOwnerCount());
    }

    @Override
    public final String getQueueText(Owner owner) {
        return this.buildQueue.getQueueText(owner);
    }

    @Override
    public final void queueUnit(Action action, boolean bulk) {
        // UNLOAD starts the drop-off cycle with a full 30-tick wait, and LOAD stops it. Both are
        // ignored on units without slots and are not passed to the build queue or the base
        // class.
        if (action == CargoHelper.UNLOAD) {
            if (this.definition.maxTransportingUnits != 0) {
                this.unloading = true;
                this.loadTimer = 30.0f;
            }
        } else if (action == CargoHelper.LOAD) {
            if (this.definition.maxTransportingUnits != 0) {
                this.unloading = false;
            }
        } else {
            this.buildQueue.queue(action, bulk);
            super.queueUnit(action, bulk);
        }
    }

    @Override
    public final void cancelUnit(Action action, boolean bulk) {
        this.buildQueue.cancel(action, bulk);
    }

    @Override
    public final void dequeueUnit(Action action) {
        this.buildQueue.remove(action);
    }

    @Override
    public final void queueItem(BuildQueueItem buildQueueItem) {
        // exitSide flips after each produced unit so successive spawns alternate sides. A
        // produced unit that cannot deploy, or is made while flying, is taken aboard if there are
        // slots.
        BaseUnit2 buildConstructedUnit = this.buildQueue.spawnUnit(buildQueueItem, 20.0f, this.exitSide);
        if (buildConstructedUnit != null) {
            // Placed at the definition's exit offset from this unit before deploy. Buildings skip
            // the deploy and load steps entirely.
            buildConstructedUnit.posX = this.posX + this.definition.exitX;
            buildConstructedUnit.posY = this.posY + this.definition.exitY;
            if (!this.definition.isBuilding) {
                boolean deploy = CargoHelper.deploy(this, buildConstructedUnit, this.exitSide);
                if ((isFlying() || !deploy) && hasCargoSlots()) {
                    loadUnit(buildConstructedUnit);
                }
            }
            this.exitSide = !this.exitSide;
        }
    }

    @Override
    public final boolean isQueueFull() {
        // When maxTransportingUnits is 0, any cargo at all counts as full.
        return this.cargo.size() > this.definition.maxTransportingUnits;
    }

    @Override
    public final int getQueueCountFor(Owner unit) {
        return this.buildQueue.countOf(unit);
    }

    @Override
    public final int countQueued(String name, boolean bulk) {
        return this.buildQueue.countQueued(name, bulk, false);
    }

    @Override
    public final boolean isQueueEmpty() {
        return this.buildQueue.isEmpty();
    }

    @Override
    public final void setRallyPoint(PointF point) {
        this.buildQueue.rallyPoint = point;
    }

    @Override
    public final float getProgress() {
        // If built and with a non-empty queue, the build queue's progress is reported. With no
        // main turret or a ready main turret, the base value is used. Otherwise the remaining
        // cooldown is reported as a fraction of the main turret's range.
        return isBuilt() && !this.buildQueue.isEmpty() ? this.buildQueue.progress : (this.definition.rangedTurretIndex == -1 || this.turretCooldowns[this.definition.rangedTurretIndex] == 0.0f) ? super.getProgress() : 1.0f - (this.turretCooldowns[this.definition.rangedTurretIndex] / getTurretRange(this.definition.rangedTurretIndex));
    }

    @Override
    public final void drawSelection(float delta) {
        if (this.selected && this.buildQueue.rallyPoint != null) {
            Game instance = Game.getInstance();
            if (this.team == instance.playerTeam) {
                // Screen coordinates are truncated to whole pixels. The target line is shown only
                // to the player's team.
                float f = (int) (this.posX - instance.cameraX);
                float f2 = (int) (this.posY - instance.cameraY);
                float f3 = (int) (this.buildQueue.rallyPoint.x - instance.cameraX);
                float f4 = (int) (this.buildQueue.rallyPoint.y - instance.cameraY);
                instance.renderer.drawLine(f, f2, f3, f4, ProductionUnit.selectionPaint);
            }
        }
        super.drawSelection(delta);
        if (this.definition.maxAttackRange > 180.0f && this.definition.canAttack) {
            Loader.drawRange(this, this.definition.maxAttackRange);
        }
    }

    @Override
    public final void drawOverlay(float delta) {
        super.drawOverlay(delta);
        if (this.definition.backImage != null) {
            Game instance = Game.getInstance();
            float f = this.posX - instance.cameraX;
            float f2 = this.posY - instance.cameraY - this.posZ;
            this.scratchRectF.set(f - this.halfWidth, f2 - this.halfHeight, this.halfWidth + f, this.halfHeight + f2);
            if (RectF.intersects(instance.viewRect, this.scratchRectF)) {
                float f3 = this.definition.imageScale;
                if (f3 != 1.0f) {
                    instance.renderer.save();
                    instance.renderer.scale(f3, f3, f, f2);
                }
                this.scratchRect2.set(0, 0, this.width + 0, this.height + 0);
                instance.renderer.drawSprite(this.definition.backImage, this.scratchRect2, this.scratchRectF, super.getPaint());
                if (f3 != 1.0f) {
                    instance.renderer.restore();
                }
            }
        }
    }

    @Override
    public final Paint getPaint() {
        return super.getPaint();
    }

    @Override
    public final boolean isDebugDrawn() {
        return this.definition.dieOnConstruct;
    }

    @Override
    public final boolean isBuilding() {
        return this.definition.isBuilding;
    }

    @Override
    public final boolean canRepair(BaseUnit2 unit) {
        return unit.isBuilding() ? this.definition.canRepairBuildings : this.definition.canRepairUnits;
    }

    @Override
    public final void onTick() {
        if (this.definition.dieOnConstruct) {
            removeFromGame();
            onDestroy();
        }
    }

    @Override
    public final int getUnloadDelay(BaseUnit2 buildConstructedUnit) {
        // Delay of 17 only for resource-pool buildings placing units whose repair range is below
        // 20. Otherwise 0.
        return this.definition.placeOnlyOnResPool && this.definition.isBuilding && buildConstructedUnit.getRepairRange() < 20 ? 17 : 0;
    }

    @Override
    public final boolean isUsedAsBuilder() {
        return this.definition.useAsBuilder;
    }

    @Override
    public final boolean canReclaim() {
        return this.definition.canReclaimResources;
    }

    @Override
    public final boolean canRepairBuildings() {
        return this.definition.canRepairBuildings;
    }

    @Override
    public final void drawEffects(float delta) {
        super.drawEffects(delta);
        if (!this.dead && this.definition.useAsBuilder) {
            RepairSystem.register(this);
        }
    }

    @Override
    public final boolean canBuildUnits() {
        return this.definition.canBuildUnits;
    }

    @Override
    public final float getDisplayRadius() {
        return this.definition.turretImageScale;
    }

    @Override
    public final String getDefaultActionName() {
        return this.definition.maxTransportingUnits != 0 ? CargoHelper.LOAD.key : super.getDefaultActionName();
    }
}
