/*
 * Implements the air factory, a production building with two tech levels. The level picks its
 * team-tinted sprite, and the level is also what getAttachments passes to UnitKind to get the
 * build list. loadImages must run before any instance is built, because the constructor and
 * getImage read the static images it fills. A queued item that carries the upgrade key raises the
 * level at once and never enters the production queue. While built and alive, update steps a
 * five-frame animation.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.Size;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.QueuedUnitAction;
import com.prideto.rts.game.entity.action.SeparatorAction;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.Sprites;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.MathUtil;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;
import java.util.ArrayList;

public final class AirFactory extends ProductionUnit {
	 /**
	  * Both static images and team arrays stay null or empty until loadImages runs; loadImages
	  * replaces the 8-slot arrays with those from ImageUtil.createTeamImages.
	  */
	 static Image airFactoryImage = null;
	 static Image airFactoryT2Image = null;
	 static Image[] airFactoryImages = new Image[8];
	 static Image[] airFactoryT2Images = new Image[8];

	 static Image airFactoryDeadImage = null;

	 static Action airFactoryAction = new AirFactoryUpgradeAction();

	/**
	 * Holds only 1 or 2 when set through setTechLevel, which accepts 1 at any time and 2 only from
	 * 1.
	 */
	int techLevel = 1;
	float animTimer = 0.0F;

	@Override
	public final strictfp Owner getUnitType() {
		return UnitKind.airFactory;
	}

	public AirFactory(boolean remote) {
		super(remote);
		this.image = airFactoryImage;
		this.setWidth(40);
		this.setHeight(61);
		this.radius = 30.0F;
		this.heightOffset = this.radius;
		this.maxHealth = 1000.0F;
		this.health = this.maxHealth;
		this.bounds.set(-1, -1, 1, 1);
		this.touchRect.set(-1, -1, 1, 2);
	}

	@Override
	public final strictfp void writeState(Config out) throws IOException {
		// Writes techLevel before the superclass state; readState must read it back in the same
		// order, or every later field shifts.
		out.writeInt(this.techLevel);
		super.writeState(out);
	}

	@Override
	public final strictfp void readState(SaveReader in) throws IOException {
		// Saves older than version 17 carry no level int, so reading one would consume superclass
		// data; such saves keep the default level 1.
		if (in.version >= 17) {
			this.setTechLevel(in.stream.readInt());
		}

		super.readState(in);
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		airFactoryImage = game.loader.loadImage(Sprites.air_factory);
		airFactoryT2Image = game.loader.loadImage(Sprites.air_factory_t2);
		airFactoryDeadImage = game.loader.loadImage(Sprites.air_factory_dead);
		airFactoryImages = ImageUtil.createTeamImages(airFactoryImage);
		airFactoryT2Images = ImageUtil.createTeamImages(airFactoryT2Image);
	}

	@Override
	public final strictfp boolean onFinished() {
		this.image = airFactoryDeadImage;
		this.pose = 0;
		this.collidable = false;
		this.spawnExplosion(Size.large);
		return true;
	}

	@Override
	public final strictfp Image getImage() {
		// A unit with no team uses the last team image. For example, team index 2 at level 2 gets
		// airFactoryT2Images[2], and a dead factory always gets the dead sprite.
		return this.dead ? airFactoryDeadImage : (this.team == null ? airFactoryImages[airFactoryImages.length - 1]
				: (this.techLevel == 1 ? airFactoryImages[this.team.getIndex()] : airFactoryT2Images[this.team.getIndex()]));
	}

	@Override
	public final strictfp Image getOverlayImage() {
		return null;
	}

	@Override
	public final strictfp void update(float delta) {
		super.update(delta);
		if (this.isBuilt() && !this.dead) {
			// Step through the animation frames every 27 time units
			this.animTimer = MathUtil.countDown(this.animTimer, delta);
			// The timer is reset and the frame advanced only when it reaches exactly 0.
			if (this.animTimer == 0.0F) {
				this.animTimer = 27.0F;
				++this.frameIndex;
				// frameIndex cycles 0, 1, 2, 3, 4 and then back to 0.
				if (this.frameIndex > 4) {
					this.frameIndex = 0;
				}
			}

		}
	}

	@Override
	public final strictfp void queueItem(BuildQueueItem item) {
		// The upgrade takes effect immediately with no build time; all other items go to the
		// superclass queue.
		if (item.unitType.equals(airFactoryAction.key)) {
			this.setTechLevel(2);
		} else {
			super.queueItem(item);
		}

	}

	@Override
	public final strictfp int getTechLevel() {
		return this.techLevel;
	}

	@Override
	public final strictfp void setTechLevel(int level) {
		// Any other value, such as 3, or 2 when already at 2, leaves the level unchanged but still
		// calls refresh.
		if (level == 1) {
			this.techLevel = 1;
		} else if (level == 2 && this.techLevel == 1) {
			this.techLevel = 2;
		}

		this.refresh();
	}

	@Override
	public final strictfp String getUpgradeName() {
		// Returns "-1" once the factory is at level 2, so no further upgrade name is offered.
		return this.techLevel == 1 ? airFactoryAction.key : "-1";
	}

	public static strictfp void addBuildOptions(ArrayList list, int level) {
		list.add(new SeparatorAction());
		// The helicopter and airShip entries appear at every level, while the upgrade appears only
		// for level 1. Any level above 1 adds the three further air units.
		if (level == 1) {
			list.add(airFactoryAction);
		}

		list.add(new QueuedUnitAction(UnitKind.helicopter));
		list.add(new QueuedUnitAction(UnitKind.airShip));
		if (level > 1) {
			list.add(new QueuedUnitAction(UnitKind.dropship));
			list.add(new QueuedUnitAction(UnitKind.gunShip));
			list.add(new QueuedUnitAction(UnitKind.amphibiousJet));
		}

	}

	@Override
	public final strictfp ArrayList getAttachments() {
		return UnitKind.airFactory.getBuildList(this.techLevel);
	}

	@Override
	public final strictfp boolean isProducer() {
		return true;
	}
}
