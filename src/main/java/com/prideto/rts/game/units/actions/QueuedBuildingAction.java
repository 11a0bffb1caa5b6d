/*
 * A queue action that produces one unit kind and takes its title, short name, cost and build rate
 * from that kind's Owner entry each time they are asked for.
 */
package com.prideto.rts.game.units.actions;

import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;

/**
 * Builds a building kind through the build queue, from a tech level on.
 */
public final class QueuedBuildingAction extends PopupQueueAction {

    final Owner unit;
    final int techLevel;

    public QueuedBuildingAction(Owner unit) {
        // Builds the action with a tech level of 1.
        this(unit, 1);
    }

    public QueuedBuildingAction(Owner unit, int techLevel) {
        // The key passed up is "b_" plus the kind's name, so a kind named "tank" gives "b_tank".
        super("b_" + unit.getName());
        this.unit = unit;
        this.techLevel = techLevel;
    }

    @Override
    public final String getTitle() {
        return unit.getDescription();
    }

    @Override
    public final String getShortName() {
        return unit.getDisplayName();
    }

    @Override
    public final int getCost() {
        return unit.getPrice();
    }

    @Override
    public final Owner getUnit() {
        return unit;
    }

    @Override
    public final float getRate() {
        return unit.getBuildSpeed();
    }

    @Override
    public final ActionCategory getCategory() {
        return ActionCategory.queueUnit;
    }

    @Override
    public final boolean canRepeat() {
        // Unique kinds cannot be queued repeatedly, and every other kind can.
        return !unit.isUnique();
    }

    @Override
    public final boolean isUnitBased() {
        return true;
    }
}
