/*
 * Defines the supply depot's one-time upgrade action. It has a localized name and description,
 * cost 1000 and rate 4.0E-4, sits in the upgrade category and produces no unit. It passes the id
 * 102 to PopupQueueAction.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

final class SupplyDepotUpgradeAction extends PopupQueueAction {
	SupplyDepotUpgradeAction() {
		super(102);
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
		return Strings.get("units.supplyDepot.upgrade.description");
	}

	@Override
	public final String getShortName() {
		return Strings.get("units.supplyDepot.upgrade.name");
	}

	@Override
	public final int getCost() {
		return 1000;
	}

	@Override
	public final float getRate() {
		return 4.0E-4F;
	}

	@Override
	public final boolean isAffordable(BaseUnit2 unit, boolean checkOnly) {
		// The cast means this action may only be checked against a SupplyDepot; any other unit
		// throws ClassCastException.
		SupplyDepot depot = (SupplyDepot) unit;
		// Allowed only at level 1 while countQueued reports 0 or less for this key, which
		// blocks a second queued upgrade. Only then do the superclass checks run.
		return depot.techLevel == 1 && depot.countQueued(key, checkOnly) <= 0 ? super.isAffordable(
				unit, checkOnly) : false;
	}

	@Override
	public final ActionCategory getCategory() {
		return ActionCategory.upgrade;
	}
}
