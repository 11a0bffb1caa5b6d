package com.prideto.rts.entity;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.buildings.BaseBuilding;
import com.prideto.rts.buildings.BuildQueueItem;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.systems.RepairSystem;
import com.prideto.rts.game.map.Tile;
import com.prideto.rts.game.units.DrawOrder;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;

/**
 * The hooks every unit offers, with the behaviour of a plain unit: it moves in a straight line to
 * its move target, and when it can attack it picks the nearest enemy in range and fires each turret
 * whose cooldown has run out.
 */
public abstract strictfp class BaseUnit extends BaseUnit2 {

    protected static final ColorFilter constructionFilter = new LightingColorFilter(Color.rgb(140, 255, 140), 0);
    protected static final ColorFilter inTransportFilter = new LightingColorFilter(Color.rgb(20, 255, 20), 0);
    protected static final ColorFilter invisibleFilter = new LightingColorFilter(Color.rgb(255, 20, 20), 0);
    protected static final ColorFilter guardingFilter = new LightingColorFilter(Color.rgb(70, 70, 245), 0);
    /** Shared result point of the position getters; copy it before the next call. */
    protected static PointF scratchPoint = new PointF();

    public boolean moving;
    public boolean fixed = true;
    public float displayRadius;
    public DrawOrder drawOrder = DrawOrder.normal;
    public boolean dirty;
    public boolean targetable = true;
    public Image shadowSprite;
    /** The action the unit is carrying out, if any. */
    public Action attachment;
    public float[] turretCooldowns = new float[10];
    public float[] turretAngles = new float[10];
    public float[] turretRecoil = new float[10];
    RepairSystem repairQueue;
    final RectF drawBounds = new RectF();
    final Rect touch = new Rect();

    protected BaseUnit(boolean isPrototype) {
        super(isPrototype);
    }

    @Override
    public void update(float delta) {
        if (dead) {
            return;
        }
        refresh();
        if (moving) {
            moveTowardTarget(delta);
        }
        // Each turret faces its idle direction unless it aims at a target below, and eases back from its recoil.
        for (int i = 0; i < getTurretCount(); i++) {
            turretAngles[i] = getTurretIdleAngle(i);
            turretRecoil[i] = MathUtil.countDown(turretRecoil[i], 0.1F * delta);
        }
        if (isBuilt() && canAttack()) {
            updateAttack(delta);
        }
    }

    /** Sends the unit in a straight line to the point. */
    public void moveTo(float x, float y) {
        waypointX[0] = x;
        waypointY[0] = y;
        moving = canMove() && getMoveSpeed() > 0;
    }

    void moveTowardTarget(float delta) {
        float step = getMoveSpeed() * delta;
        float distance = MathUtil.distance(posX, posY, waypointX[0], waypointY[0]);
        if (distance <= step) {
            posX = waypointX[0];
            posY = waypointY[0];
            moving = false;
            velocityX = 0;
            velocityY = 0;
        } else {
            rotation = MathUtil.angle(posX, posY, waypointX[0], waypointY[0]);
            velocityX = MathUtil.cos(rotation) * getMoveSpeed();
            velocityY = MathUtil.sin(rotation) * getMoveSpeed();
            posX += velocityX * delta;
            posY += velocityY * delta;
        }
    }

    /**
     * Keeps a live enemy target its filters allow; a unit that can move closes in on a target out
     * of range, others drop it for the nearest enemy in range.
     */
    void updateAttack(float delta) {
        int turrets = getTurretCount();
        for (int i = 0; i < turrets; i++) {
            turretCooldowns[i] = MathUtil.countDown(turretCooldowns[i], delta);
        }
        float range = getRange();
        BaseUnit2 target = targetUnit;
        if (target != null && (target.dead || target.builder != null || !team.isEnemy(target.team) || !allowsTarget(target))) {
            target = null;
        }
        boolean inRange = target != null && MathUtil.distanceSq(posX, posY, target.posX, target.posY) <= range * range;
        if (target != null && !inRange) {
            if (canMove() && getMoveSpeed() > 0) {
                moveTo(target.posX, target.posY);
            } else {
                target = null;
            }
        }
        if (target == null) {
            target = findEnemy(range);
            inRange = target != null;
        }
        targetUnit = target;
        if (inRange) {
            if (moving && waypointX[0] == target.posX && waypointY[0] == target.posY) {
                moving = false;
            }
            for (int i = 0; i < turrets; i++) {
                PointF turret = getTurretPosition(i);
                turretAngles[i] = MathUtil.angle(turret.x, turret.y, target.posX, target.posY);
                if (turretCooldowns[i] == 0 && isTurretEnabled(i)) {
                    attack(target, i);
                    turretCooldowns[i] = getCooldown(i);
                    turretRecoil[i] = getTurretSpeed(i);
                    lastAttackTick = Game.getInstance().tick;
                }
            }
        }
    }

    /** The nearest live enemy in range, not aboard a transport, that the target filters allow, or null. */
    public BaseUnit2 findEnemy(float range) {
        BaseUnit2[] units = activeUnits.toArray();
        BaseUnit2 nearest = null;
        float best = range * range;
        for (int i = 0, n = activeUnits.size(); i < n; i++) {
            BaseUnit2 unit = units[i];
            if (unit.dead || unit.builder != null || !team.isEnemy(unit.team) || !allowsTarget(unit)) {
                continue;
            }
            float distance = MathUtil.distanceSq(posX, posY, unit.posX, unit.posY);
            if (distance <= best) {
                best = distance;
                nearest = unit;
            }
        }
        return nearest;
    }

    /**
     * The unit's target filters, as TransportUnit.attack applies a turret's: flying (canTargetFlying),
     * below ground (canTargetUnderwater) or land (canTargetLand), and not touching water
     * (canTargetNotTouchingWater) unless the target touches water.
     */
    public boolean allowsTarget(BaseUnit2 unit) {
        return (canTargetNotTouchingWater() || unit.isTouchingWater()) && (unit.isFlying() ? canTargetFlying() : unit.isBelowGround() ? canTargetUnderwater() : canTargetLand());
    }

    /** Takes the team image of the current state as the image drawn. */
    public void refresh() {
        Image current = getImage();
        if (current != null) {
            image = current;
        }
    }

    @Override
    public boolean spawnCorpse() {
        return onFinished();
    }

    /** Turns the dead unit into its wreck; returns whether the wreck stays. */
    public boolean onFinished() {
        return super.spawnCorpse();
    }

    /** Plays an explosion of the given size at the unit. */
    public void spawnExplosion(Size size) {
        Game game = Game.getInstance();
        game.particles.createExplosion(posX, posY, posZ);
        if (size == Size.large) {
            game.particles.createExplosion(posX, posY, posZ);
        }
        Effects.spawn(Effects.EXPLOSION, size == Size.large ? 1.0F : 0.5F, posX, posY);
    }

    /** Leaves play at once, without a wreck. */
    public void removeFromGame() {
        Game.getInstance().unitCleanup.onUnitRemoved(this);
        dead = true;
        activeUnits.remove(this);
    }

    public boolean destroyIfDead() {
        return false;
    }

    @Override
    public boolean draw(float delta) {
        Game game = Game.getInstance();
        RectF dst = getDrawBounds();
        if (image == null || !RectF.intersects(game.viewRect, dst)) {
            return false;
        }
        float scale = getImageScale();
        if (scale != 1.0F) {
            game.renderer.save();
            game.renderer.scale(scale, scale, dst.centerX(), dst.centerY());
        }
        // The shadow lies on the ground under the body, moved by the shadow offset; the offsets are
        // divided by the scale so that they keep their size on screen.
        game.renderer.drawImage(getShadowImage(), dst.left + getShadowOffsetX() / scale, dst.top + (posZ + getShadowOffsetY()) / scale, null);
        game.renderer.drawSprite(image, getBounds(false), dst, getPaint());
        if (scale != 1.0F) {
            game.renderer.restore();
        }
        // Each turret's sprite is centred on the turret; the image points up, at angle -90.
        for (int i = 0; i < getTurretCount(); i++) {
            Image turret = getTurretSprite(i);
            if (turret != null) {
                PointF point = getTurretPosition(i);
                game.renderer.save();
                game.renderer.translate(point.x - game.cameraX, point.y - game.cameraY - posZ);
                game.renderer.rotate(turretAngles[i] + 90);
                game.renderer.drawImage(turret, -turret.width / 2F, -turret.height / 2F, null);
                game.renderer.restore();
            }
        }
        return true;
    }

    /** Where the frame is drawn on screen. */
    public RectF getDrawBounds() {
        Game game = Game.getInstance();
        float x = posX - game.cameraX;
        float y = posY - game.cameraY - posZ;
        drawBounds.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        return drawBounds;
    }

    /** The frame's rectangle in the image. */
    public Rect getBounds(boolean isBuilding) {
        return getLocalRect(isBuilding);
    }

    public Paint getPaint() {
        return paint;
    }

    public Rect getTouchRect() {
        touch.set(-1, -1, 1, 1);
        return touch;
    }

    public void drawOverlay(float delta) {
    }

    public void drawEffects(float delta) {
    }

    public void drawRallyPoint(float delta) {
    }

    public void updateLater(float delta) {
    }

    public void updateEffects(float delta) {
    }

    @Override
    public boolean hasValidState() {
        return !dead;
    }

    @Override
    public boolean isMoving() {
        return moving;
    }

    @Override
    public boolean isAttacking() {
        return targetUnit != null;
    }

    @Override
    public boolean isAttacking2() {
        return isAttacking();
    }

    @Override
    public boolean isFinished() {
        return isBuilt();
    }

    public Image getImage() {
        return null;
    }

    public Image getImage(int scale) {
        return getImage();
    }

    public Image getOverlayImage() {
        return null;
    }

    public Image getShadowImage() {
        return shadowSprite;
    }

    public Image getIcon(int teamIndex) {
        return null;
    }

    public Image getTurretSprite(int turretIndex) {
        return null;
    }

    public void setFrame(int frame) {
    }



    public boolean isOnWater() {
        return false;
    }



    public boolean isSelectable() {
        return true;
    }


    public boolean isSeeable() {
        return true;
    }

    public boolean isMinimapVisible() {
        return true;
    }

    public boolean isCloaked() {
        return false;
    }

    public boolean isCarrier() {
        return false;
    }

    public boolean isProducer() {
        return false;
    }

    public boolean isPathing() {
        return moving;
    }

    public boolean isMelee() {
        return false;
    }

    public boolean isDebugDrawn() {
        return false;
    }

    public boolean canBuildUnits() {
        return false;
    }

    /** Whether the unit's kind is a building. */
    @Override
    public boolean isBuilding() {
        return unitType.isBuilding();
    }

    public boolean canMove() {
        return true;
    }

    public boolean canAttack() {
        return true;
    }

    public void attack(BaseUnit2 target, int turretIndex) {
        throw new RuntimeException("Unit cannot shoot");
    }

    public float getRange() {
        return 0;
    }

    public float getDamage(int turretIndex) {
        return 0;
    }

    public float getPriority(int turretIndex) {
        return 0;
    }

    /** Time between two shots of a turret. */
    public float getCooldown(int turretIndex) {
        return 60;
    }

    public float getDamageBonus(int armorType) {
        return 0;
    }

    public float getArmorBonus(int damageType) {
        return 0;
    }

    public boolean canAttackAir() {
        return true;
    }

    public boolean canAttackGround() {
        return true;
    }

    /** The target filters of allowsTarget: a built-in unit attacks every target. */
    public boolean canTargetFlying() {
        return true;
    }

    public boolean canTargetLand() {
        return true;
    }

    public boolean canTargetNotTouchingWater() {
        return true;
    }

    public boolean canTargetUnderwater() {
        return true;
    }

    public boolean hasSoftCollision() {
        return false;
    }

    public int getTurretCount() {
        return 1;
    }

    public int getTurretIndex(int buildIndex) {
        return buildIndex;
    }

    public boolean isTurretEnabled(int turretIndex) {
        return true;
    }

    public float getTurretIdleAngle(int turretIndex) {
        return rotation;
    }

    public float getTurretSize(int turretIndex) {
        return 0;
    }

    public float getTurretRange(int turretIndex) {
        return getRange();
    }

    public float getTurretSpeed(int turretIndex) {
        return 1;
    }

    public float getTurretTurnSpeed(int turretIndex) {
        return getTurnRate();
    }

    public PointF getTurretPosition(int turretIndex) {
        scratchPoint.set(posX, posY);
        return scratchPoint;
    }

    /** Where a turret's shots start. */
    public PointF getMuzzlePoint(int turretIndex) {
        return getTurretPosition(turretIndex);
    }

    public PointF[] getCornerPoints() {
        return null;
    }

    public PointF[] getTransformedPoints() {
        return null;
    }

    public float getSightRange() {
        return sightRange;
    }

    public float getMoveSpeed() {
        return 0;
    }

    public float getMaxSpeed() {
        return getMoveSpeed();
    }

    public float getAcceleration() {
        return 0.1F;
    }

    public float getMoveAcceleration() {
        return getAcceleration();
    }

    public float getMoveDeceleration() {
        return getAcceleration();
    }

    public float getTurnRate() {
        return 0.1F;
    }

    public float getBankRate() {
        return 0;
    }

    public float getShadowOffsetX() {
        return 0;
    }

    public float getShadowOffsetY() {
        return 0;
    }

    public float getImageScale() {
        return 1.0F;
    }

    public float getDisplayRadius() {
        return displayRadius;
    }

    public float getShieldAmount() {
        return 0;
    }

    public float getBioValue() {
        return 1.0F;
    }

    public float getNanoFactorySpeed() {
        return 1.0F;
    }

    public float getNanoBuildSpeed() {
        return 1.0F;
    }

    public int getSupplyCost(BaseUnit2 unit) {
        return 0;
    }

    public int getCostFor(BaseUnit2 unit) {
        return 0;
    }

    /** Credits paid per income cycle. */
    public int getIncome() {
        return 0;
    }

    public int getUnloadDelay(BaseUnit2 unit) {
        return 0;
    }

    public int getTechLevel() {
        return 1;
    }

    public void setTechLevel(int techLevel) {
    }

    /** The key of the next upgrade, or "-1" when none is left. */
    public String getUpgradeName() {
        return "-1";
    }

    /** The centre tile of the unit must take its kind, and be a resource tile for kinds placed only on one. */
    public boolean checkPlacement() {
        Game game = Game.getInstance();
        game.map.setWorldPosition(posX, posY);
        Tile tile = game.map.getTile(game.map.cellX, game.map.cellY);
        if (getUnitType().isPlaceOnlyOnResPool() && (tile == null || !tile.resourcePool)) {
            return false;
        }
        return BaseBuilding.canPlaceAt(getUnitType(), game.map.cellX, game.map.cellY);
    }

    /** A finished item of the unit's build queue. */
    public void queueItem(BuildQueueItem item) {
    }

    public void queueUnit(Action action, boolean bulk) {
    }

    /** -1 when there is nothing to show. */
    public float getProgress() {
        return -1;
    }

    public String getDefaultActionName() {
        return "-1";
    }

    public void onStop() {
    }

    public void onKilled() {
    }

    @Override
    public void onTick() {
    }

    public RepairSystem getRepairQueue() {
        if (repairQueue == null) {
            repairQueue = new RepairSystem();
        }
        return repairQueue;
    }

    /** A paused unit does not look for repair targets. */
    public boolean isRepairing() {
        return !paused;
    }

    public boolean isUsedAsBuilder() {
        return false;
    }

    public boolean canReclaim() {
        return false;
    }

    public boolean canRepairBuildings() {
        return false;
    }

    public PointF getSlotPosition(int index) {
        scratchPoint.set(posX, posY);
        return scratchPoint;
    }

    public PointF getSlotPoint(int index) {
        return getSlotPosition(index);
    }

    public PointF[] getSlotPoints() {
        return null;
    }

    public PointF[] getSlotPointsTarget() {
        return null;
    }

    @Override
    public void onDestroy() {
        RepairSystem.repairers.remove(this);
        super.onDestroy();
    }
}
