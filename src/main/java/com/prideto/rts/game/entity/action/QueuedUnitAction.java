/*
 * Wraps a unit type as a queueable popup action. The title, short name, cost and build rate are
 * all read from that type. Repeat is allowed only for types that are not unique, and the action is
 * always unit based with category queueUnit.
 */
package com.prideto.rts.game.entity.action;

import com.prideto.rts.entity.Owner;

public final strictfp class QueuedUnitAction extends PopupQueueAction {
    Owner unit;

    public QueuedUnitAction(Owner unittype) {
        // The key is "u_" plus the type's name, so every action for the same type has the same key
        // and is counted together by getQueueIndex.
        super("u_" + unittype.getName());
        this.unit = unittype;
    }

    @Override
    public final String getTitle() {
        return this.unit.getDescription();
    }

    @Override
    public final String getShortName() {
        return this.unit.getDisplayName();
    }

    @Override
    public final int getCost() {
        return this.unit.getPrice();
    }

    @Override
    public final Owner getUnit() {
        return this.unit;
    }

    @Override
    public final float getRate() {
        return this.unit.getBuildSpeed();
    }

    @Override
    public final ActionCategory getCategory() {
        return ActionCategory.queueUnit;
    }

    @Override
    public final boolean canRepeat() {
        return !this.unit.isUnique();
    }

    @Override
    public final boolean isUnitBased() {
        return true;
    }
}
