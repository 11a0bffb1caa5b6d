package com.prideto.rts.game.entity.systems;

import android.graphics.Paint;
import android.graphics.PointF;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Targetable;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.graphics.Image;

import java.util.ArrayList;

/**
 * The repair work of one repairer: the unit it repairs. The static part heals each repairer's
 * target and draws the beams of the repairers registered for this frame.
 */
public final strictfp class RepairSystem {

    public static Image activeImage;
    public static Image inactiveImage;
    /** Repairers whose beams the next frame draws. */
    public static final ArrayList<BaseUnit> repairers = new ArrayList<BaseUnit>();
    static final Paint beamPaint = new Paint();

    static {
        beamPaint.setARGB(200, 120, 255, 120);
        beamPaint.setStrokeWidth(2);
    }

    public BaseUnit2 target;

    /** Makes the unit the one to repair next. */
    public void repair(BaseUnit2 unit) {
        target = unit;
    }

    /**
     * Heals the target by the repairer's rate until it is full, dead or out of range; without a
     * target, picks the most damaged friendly unit within range that the repairer may repair.
     */
    public static void update(float delta, Targetable repairer) {
        BaseUnit self = (BaseUnit) repairer;
        RepairSystem work = repairer.getRepairQueue();
        if (work.target != null && !canHeal(self, repairer, work.target)) {
            work.target = null;
        }
        if (work.target == null) {
            work.target = findTarget(self, repairer);
        }
        BaseUnit2 target = work.target;
        if (target != null) {
            target.health = Math.min(target.maxHealth, target.health + repairer.getRepairRate() * delta);
            // The work counts as the first turret firing: its recoil shows the builder's marker.
            self.turretRecoil[0] = self.getTurretSpeed(0);
        }
    }

    static boolean canHeal(BaseUnit2 self, Targetable repairer, BaseUnit2 unit) {
        float range = repairer.getRepairRange();
        return unit != self && !unit.dead && unit.team == self.team && unit.health < unit.maxHealth
                && repairer.canRepair(unit)
                && MathUtil.distanceSq(self.posX, self.posY, unit.posX, unit.posY) < range * range;
    }

    static BaseUnit2 findTarget(BaseUnit2 self, Targetable repairer) {
        BaseUnit2 best = null;
        BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
        for (int i = 0, n = BaseUnit2.activeUnits.size(); i < n; i++) {
            BaseUnit2 unit = units[i];
            if (canHeal(self, repairer, unit) && (best == null || unit.health < best.health)) {
                best = unit;
            }
        }
        return best;
    }

    public static void register(BaseUnit unit) {
        if (!repairers.contains(unit)) {
            repairers.add(unit);
        }
    }

    /** Draws a beam from each registered repairer (from its slots, when it has them) to its target. */
    public static void drawBeams(Game game) {
        for (BaseUnit unit : repairers) {
            BaseUnit2 target = unit.getRepairQueue().target;
            if (target == null || unit.dead) {
                continue;
            }
            PointF[] from = unit.getSlotPoints();
            PointF[] to = unit.getSlotPointsTarget();
            if (from == null) {
                game.renderer.drawLine(unit.posX - game.cameraX, unit.posY - game.cameraY,
                        target.posX - game.cameraX, target.posY - game.cameraY, beamPaint);
                continue;
            }
            for (int i = 0; i < from.length; i++) {
                if (to[i].x != 0 || to[i].y != 0) {
                    game.renderer.drawLine(from[i].x - game.cameraX, from[i].y - game.cameraY,
                            to[i].x - game.cameraX, to[i].y - game.cameraY, beamPaint);
                }
            }
        }
        repairers.clear();
    }
}
