/*
 * Describes the build-nuke popup queue action, which costs 9000 at rate 3.0E-4. It takes its title
 * and short name from localized string keys and passes the id 143 to PopupQueueAction.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

/**
 * Queue action that produces no unit, since getUnit is null, and cannot repeat. isAffordable adds
 * nothing to the superclass check.
 */
final class NukeBuildAction extends PopupQueueAction {
	NukeBuildAction() {
		super(143);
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
		return Strings.get("gui.actions.buildNuke.description");
	}

	@Override
	public final String getShortName() {
		return Strings.get("gui.actions.buildNuke");
	}

	@Override
	public final int getCost() {
		return 9000;
	}

	@Override
	public final float getRate() {
		return 3.0E-4F;
	}

	@Override
	public final boolean isAffordable(BaseUnit2 unit, boolean checkOnly) {
		return super.isAffordable(unit, checkOnly);
	}

	@Override
	public final ActionCategory getCategory() {
		return ActionCategory.queueUnit;
	}
}
