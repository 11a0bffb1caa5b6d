/*
 * Implements the sea factory, a two-level production building that keeps its tech level in the
 * inherited frame field. That value picks the sprite in getImage and is passed to UnitKind for the
 * build list in getAttachments. A queued upgrade item sets the level at once instead of entering
 * the queue. loadImages must run before construction, because the constructor reads
 * seaFactoryImage. The supply cost is a fixed 110.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.Size;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.QueuedUnitAction;
import com.prideto.rts.game.entity.action.SeparatorAction;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.Sprites;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.graphics.Image;

import java.util.ArrayList;

public final class SeaFactory extends ProductionUnit {
	 static Image seaFactoryImage = null;
	 static Image seaFactoryT2Image = null;
	 static Image seaFactoryUnusedImage = null;

	 static Image[] seaFactoryImages = new Image[8];
	 static Image[] seaFactoryT2Images = new Image[8];

	 static Image seaFactoryDeadImage = null;

	 /**
	  * A single static instance is shared by all sea factories; queueItem and getUpgradeName
	  * compare against its key.
	  */
	 static Action upgradeT2Action = new UpgradeT2Action();

	@Override
	public final strictfp Owner getUnitType() {
		return UnitKind.seaFactory;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		seaFactoryImage = game.loader.loadImage(Sprites.sea_factory);
		seaFactoryT2Image = game.loader.loadImage(Sprites.sea_factory_t2);
		seaFactoryDeadImage = game.loader.loadImage(Sprites.sea_factory_dead);
		seaFactoryImages = ImageUtil.createTeamImages(seaFactoryImage);
		seaFactoryT2Images = ImageUtil.createTeamImages(seaFactoryT2Image);
	}

	@Override
	public final strictfp boolean onFinished() {
		// Wrecking clears the attachment and shows the dead sprite as a non-colliding large
		// footprint.
		this.attachment = null;
		this.image = seaFactoryDeadImage;
		this.pose = 0;
		this.collidable = false;
		this.spawnExplosion(Size.large);
		return true;
	}

	@Override
	public final strictfp Image getImage() {
		// A frame of 1 selects the T1 sprite, and any other value selects the T2 sprite. A unit
		// with no team uses the last image.
		return this.dead ? seaFactoryDeadImage : (this.team == null ? seaFactoryImages[seaFactoryImages.length - 1]
				: (this.frame == 1 ? seaFactoryImages[this.team.getIndex()] : seaFactoryT2Images[this.team.getIndex()]));
	}

	@Override
	public final strictfp Image getOverlayImage() {
		return null;
	}

	public SeaFactory(boolean remote) {
		super(remote);
		this.image = seaFactoryImage;
		this.setImage(seaFactoryImage);
		// The radius is 45, which also becomes heightOffset below.
		this.radius = 45.0F;
		this.heightOffset = this.radius;
		this.maxHealth = 1000.0F;
		this.health = this.maxHealth;
		// Starts in pose 2; onFinished switches it to 0.
		this.pose = 2;
		this.bounds.set(-1, -1, 1, 1);
		this.touchRect.set(-1, -1, 1, 3);
	}

	@Override
	public final strictfp int getSupplyCost(BaseUnit2 unit) {
		// Ignores the unit argument and returns 110 for every unit.
		return 110;
	}

	@Override
	public final strictfp void queueItem(BuildQueueItem item) {
		// Only the upgrade key raises the level; every other item goes to the superclass queue.
		if (item.unitType.equals(upgradeT2Action.key)) {
			this.setTechLevel(2);
		} else {
			super.queueItem(item);
		}

	}

	@Override
	public final strictfp int getTechLevel() {
		return this.frame;
	}

	@Override
	public final strictfp void setTechLevel(int level) {
		// Accepts 1 at any time and 2 only from 1. Any other request leaves frame unchanged but
		// still calls refresh.
		if (level == 1) {
			this.frame = 1;
		} else if (level == 2 && this.frame == 1) {
			this.frame = 2;
		}

		this.refresh();
	}

	@Override
	public final strictfp String getUpgradeName() {
		return this.frame == 1 ? upgradeT2Action.key : "-1";
	}

	/**
	 * The upgrade is always listed. UpgradeT2Action.isAffordable rejects it once frame is no longer 1.
	 */
	public static strictfp void addBuildOptions(ArrayList list) {
		list.add(new SeparatorAction());
		list.add(upgradeT2Action);
		list.add(new QueuedUnitAction(UnitKind.builderShip));
		list.add(new QueuedUnitAction(UnitKind.gunBoat));
		list.add(new QueuedUnitAction(UnitKind.missileShip));
		list.add(new QueuedUnitAction(UnitKind.hovercraft));
		list.add(new QueuedUnitAction(UnitKind.battleShip));
		list.add(new QueuedUnitAction(UnitKind.attackSubmarine));
	}

	@Override
	public final strictfp ArrayList getAttachments() {
		// The current frame value is passed as the level, so the list changes once the upgrade
		// sets frame to 2.
		return UnitKind.seaFactory.getBuildList(this.frame);
	}

	@Override
	public final strictfp boolean isProducer() {
		return true;
	}
}
