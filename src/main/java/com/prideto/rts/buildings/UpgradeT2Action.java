/*
 * Defines the sea factory's upgrade to tech level 2, with cost 1500 and rate 5.0E-4, in the
 * upgrade category. Its title is a fixed string, and only its short name comes from a localized
 * key. No unit is produced.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

final strictfp class UpgradeT2Action extends PopupQueueAction {
	UpgradeT2Action() {
		super(110);
	}

	@Override
	public final Owner getUnit() {
		return null;
	}

	@Override
	public final boolean canRepeat() {
		return false;
	}

	@Override
	public final boolean isUnitBased() {
		return false;
	}

	@Override
	public final String getTitle() {
		return "-Allows factory to build Tech 2 units";
	}

	@Override
	public final String getShortName() {
		return Strings.get("gui.actions.upgradeT2");
	}

	@Override
	public final int getCost() {
		return 1500;
	}

	@Override
	public final float getRate() {
		return 5.0E-4F;
	}

	@Override
	public final boolean isAffordable(BaseUnit2 unit, boolean checkOnly) {
		// The cast means this action may only be checked against a SeaFactory, whose frame field
		// holds the tech level.
		SeaFactory factory = (SeaFactory) unit;
		// Allowed only at level 1 while countQueued reports 0 or less for this key. Only then
		// do the superclass checks run.
		return factory.frame == 1 && factory.countQueued(this.key, checkOnly) <= 0 ? super.isAffordable(unit, checkOnly) : false;
	}

	@Override
	public final ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}
}
