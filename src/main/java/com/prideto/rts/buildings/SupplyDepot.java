/*
 * Implements a supply depot, a production building whose only action is a one-time upgrade to
 * level 2. The level decides which team sprite getImage shows. queueItem applies the upgrade
 * immediately instead of queueing it. techLevel is written ahead of the superclass state and read
 * back with no version check, so every save read here must hold that int first.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.Sprites;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.effects.Effects;
import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;
import java.util.ArrayList;

public final class SupplyDepot extends ProductionUnit {
	 static Image supplyDepotImage = null;
	 static Image supplyDepotT2Image = null;
	 static Image[] supplyDepotImages = new Image[8];
	 static Image[] supplyDepotT2Images = new Image[8];
	 static Image supplyDepotDeadImage = null;

	public static int supplyCount = 0;

	int techLevel = 1;
	float animTimer = 0.0F;
	int unitCount = 0;

	static Action upgradeAction = new SupplyDepotUpgradeAction();
	static ArrayList buildOptions = new ArrayList();

	@Override
	public final Owner getUnitType() {
		return UnitKind.supplyDepot;
	}

	static {
		buildOptions.add(upgradeAction);
	}

	public SupplyDepot(boolean remote) {
		super(remote);

		this.image = supplyDepotImage;
		this.setImage(this.image, 1);
		this.radius = 20.0F;
		this.heightOffset = this.radius;
		this.maxHealth = 800.0F;
		this.health = this.maxHealth;
		// The footprint is smaller than the factories' (-1 to 0 on each axis), and touchRect
		// copies the same bounds.
		this.bounds.set(-1, -1, 0, 0);
		this.touchRect.set(this.bounds);
	}

	@Override
	public final void writeState(Config out) throws IOException {
		out.writeInt(this.techLevel);
		super.writeState(out);
	}

	@Override
	public final void readState(SaveReader in) throws IOException {
		// Reads the level unconditionally and must match the order used in writeState.
		this.techLevel = in.stream.readInt();
		super.readState(in);
	}

	public static void loadImages() {
		Game game = Game.getInstance();
		supplyDepotImage = game.loader.loadImage(Sprites.supply_depot);
		supplyDepotT2Image = game.loader.loadImage(Sprites.supply_depot_t2);
		supplyDepotImages = ImageUtil.createTeamImages(supplyDepotImage);
		supplyDepotT2Images = ImageUtil.createTeamImages(supplyDepotT2Image);
		supplyDepotDeadImage = game.loader.loadImage(Sprites.supply_depot_dead);
	}

	@Override
	public final boolean onFinished() {
		Game game = Game.getInstance();
		game.world.spawnSmoke(this.posX, this.posY, this.posZ);
		this.image = supplyDepotDeadImage;
		this.pose = 0;
		this.collidable = false;
		Effects.spawn(Effects.smoke, 0.8F, this.posX, this.posY);
		return false;
	}

	@Override
	public final Image getImage() {
		// Any level other than 1 shows the T2 sprite, and a unit with no team uses the last image.
		return this.dead ? supplyDepotDeadImage : (this.team == null ? supplyDepotImages[supplyDepotImages.length - 1]
				: (this.techLevel == 1 ? supplyDepotImages[this.team.getIndex()] : supplyDepotT2Images[this.team.getIndex()]));
	}

	@Override
	public final Image getOverlayImage() {
		return null;
	}

	@Override
	public final void queueItem(BuildQueueItem item) {
		// Any other item, and an upgrade when already at level 2, is ignored and never reaches the
		// superclass queue.
		if (item.unitType.equals(upgradeAction.key) && this.techLevel == 1) {
			this.techLevel = 2;
			this.refresh();
		}
	}

	@Override
	public final void setTechLevel(int techLevel) {
		// Stores the value exactly as given, with no range check and no refresh call.
		this.techLevel = techLevel;
	}

	@Override
	public final String getUpgradeName() {
		return this.techLevel == 1 ? upgradeAction.key : "-1";
	}

	@Override
	public final ArrayList getAttachments() {
		// The same list at every level; SupplyDepotUpgradeAction.isAffordable rejects the upgrade
		// after it is done.
		return buildOptions;
	}
}
