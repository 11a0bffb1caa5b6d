/*
 * Implements a repair bay, a building that cannot attack. Once built, it periodically picks the
 * lowest-health friendly unit nearby and passes it to its repair queue, while RepairSystem.update
 * does the per-frame repair work. updateLater registers the bay with RepairSystem and update ticks
 * that system, both only while the bay is alive. The 230-unit range appears as getRepairRange, as
 * 52900 in the target search, and in the repair beam drawn in updateEffects. Its actions come from
 * one static list shared by all bays.
 */
package com.prideto.rts.buildings;

import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.Targetable;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.systems.RepairSystem;
import com.prideto.rts.game.entity.action.ReclaimAction;
import com.prideto.rts.game.entity.action.RepairAction;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.Sprites;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.render.Loader;

import java.io.IOException;
import java.util.ArrayList;

public final class RepairBay extends BaseBuilding implements Targetable {
	static ArrayList buildOptions;
	static Image repairBayImage = null;
	static Image[] repairBayImages = new Image[8];

	static Image repairBayDeadImage = null;
	/**
	 * Accumulates delta while repairing; once it passes 40 it drops back to 0 and a target scan
	 * runs.
	 */
	float repairTimer;

	Rect drawRect = new Rect();
	Rect hitRect = new Rect();
	PointF[] slotPoints = new PointF[6];
	/**
	 * Has the same length as slotPoints, six, and the constructor fills both arrays so that no
	 * slot is null.
	 */
	PointF[] slotPointsTarget = new PointF[slotPoints.length];

	@Override
	public final strictfp Owner getUnitType() {
		return UnitKind.repairbay;
	}

	@Override
	public final strictfp void writeState(Config out) throws IOException {
		super.writeState(out);
	}

	@Override
	public final strictfp void readState(SaveReader in) throws IOException {
		super.readState(in);
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		repairBayImage = game.loader.loadImage(Sprites.repair_bay);
		repairBayDeadImage = game.loader.loadImage(Sprites.repair_bay_dead);
		repairBayImages = ImageUtil.createTeamImages(repairBayImage);
	}

	@Override
	public final strictfp boolean onFinished() {
		Game game = Game.getInstance();
		game.world.spawnSmoke(this.posX, this.posY, this.posZ);
		this.image = repairBayDeadImage;
		this.pose = 0;
		this.collidable = false;
		Effects.spawn(Effects.smoke, 0.8F, this.posX, this.posY);
		return false;
	}

	@Override
	public final strictfp Image getImage() {
		return this.dead ? repairBayDeadImage : (this.team == null ? repairBayImages[repairBayImages.length - 1] : repairBayImages[this.team.getIndex()]);
	}

	@Override
	public final strictfp Image getOverlayImage() {
		return null;
	}

	/**
	 * An empty override, so the bay ignores tech level changes.
	 */
	@Override
	public final strictfp void setTechLevel(int level) {
	}

	public RepairBay(boolean remote) {
		super(remote);
		this.image = repairBayImage;
		// Sets the image both through the field and through setImage.
		this.setImage(repairBayImage);
		this.radius = 30.0F;
		this.heightOffset = this.radius;
		this.maxHealth = 1000.0F;
		this.health = this.maxHealth;
		this.bounds.set(-1, -1, 1, 1);
		this.touchRect.set(-1, -1, 1, 2);
		for (int i = 0; i < this.slotPoints.length; ++i) {
			this.slotPoints[i] = new PointF();
			this.slotPointsTarget[i] = new PointF();
		}
	}

	@Override
	public final strictfp int getRepairRange() {
		return 230;
	}

	@Override
	public final strictfp float getRepairRate() {
		return 0.2F;
	}

	@Override
	public final strictfp boolean canRepair(BaseUnit2 unit) {
		return true;
	}

	@Override
	public final strictfp void update(float delta) {
		super.update(delta);
		if (this.isBuilt() && !this.dead) {
			if (this.isRepairing()) {
				this.repairTimer = this.repairTimer + delta;
				if (this.repairTimer > 40) {
					this.repairTimer = 0;
					// Pick the most damaged friendly unit within range (230 squared)
					BaseUnit2 target = null;
					// Only the first size() entries of the array are read, so any extra capacity
					// in the returned array is skipped.
					BaseUnit2[] units = BaseUnit2.activeUnits.toArray();
					int count = BaseUnit2.activeUnits.size();
					float lowestHealth = -1.0F;

					float distanceSq;
					int i;
					BaseUnit2 unit;
					for (i = 0; i < count; ++i) {
						unit = units[i];
						// Skips dead units, units on other teams, units at full health and the bay
						// itself.
						if (!unit.dead && unit.team == this.team && unit.health < unit.maxHealth && unit != this) {
							distanceSq = MathUtil.distanceSq(this.posX, this.posY, unit.posX, unit.posY);
							// A lowestHealth of -1 means no candidate yet. The comparison uses
							// absolute health, not the fraction of maxHealth, and a tie keeps the
							// earlier unit. For example, units at 300 and 120 health, both within
							// 230, lead to the 120 unit.
							if (distanceSq < 52900.0F && (lowestHealth == -1.0F || lowestHealth > unit.health)) {
								lowestHealth = unit.health;
								target = unit;
							}
						}
					}

					// When no unit qualifies, no repair is requested during this scan.
					if (target != null) {
						this.getRepairQueue().repair(target);
					}
				}
			}

			if (!this.dead) {
				RepairSystem.update(delta, this);
			}
		}

	}

	@Override
	public final strictfp boolean draw(float delta) {
		return super.draw(delta);
	}

	@Override
	public final strictfp void updateLater(float delta) {
		super.updateLater(delta);
		if (!this.dead) {
			RepairSystem.register(this);
		}

	}

	@Override
	public final strictfp boolean canAttack() {
		return false;
	}

	@Override
	public final strictfp void attack(BaseUnit2 target, int weapon) {
		// Reaching this throws; canAttack returning false is what keeps callers from calling it.
		throw new RuntimeException("Unit cannot shoot");
	}

	@Override
	public final strictfp float getRange() {
		return 0.0F;
	}

	@Override
	public final strictfp float getDamage(int weapon) {
		return 0.0F;
	}

	@Override
	public final strictfp float getCooldown(int weapon) {
		return 0.0F;
	}

	@Override
	public final strictfp PointF getSlotPoint(int index) {
		// Shifts the slot position 33 units up. The point is written into scratchPoint and that
		// object is returned, so the next call overwrites it and callers must copy it to keep it.
		PointF position = this.getSlotPosition(index);
		float x = position.x + 0.0F;
		float y = position.y - 33.0F;
		scratchPoint.set(x, y);
		return scratchPoint;
	}

	@Override
	public final strictfp ArrayList getAttachments() {
		return buildOptions;
	}

	@Override
	public final strictfp PointF[] getSlotPoints() {
		return this.slotPoints;
	}

	@Override
	public final strictfp PointF[] getSlotPointsTarget() {
		return this.slotPointsTarget;
	}

	@Override
	public final strictfp void updateEffects(float delta) {
		super.updateEffects(delta);
		// Uses the same 230 as getRepairRange.
		Loader.updateRepairBeam(this, 230.0F);
	}

	static {
		(buildOptions = new ArrayList()).add(new ReclaimAction());
		buildOptions.add(new RepairAction());

	}
}
