/*
 * Fixes the answers for actions that have no unit: no unit, a cost of -1, type and category none,
 * and not unit based. Subclasses cannot change these, but they still supply the title and short
 * name. getQueueIndex returns -1 unless it is overridden, and the inherited description shows the
 * cost as -1.
 */
package com.prideto.rts.game.entity.action;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;

public abstract class NoTargetAction extends Action {
    @Override
    public final Owner getUnit() {
        return null;
    }

    public NoTargetAction(int key) {
        super(key);
    }

    @Override
    public int getQueueIndex(BaseUnit2 unit) {
        return -1;
    }

    @Override
    public final int getCost() {
        return -1;
    }

    @Override
    public final ActionType getType() {
        return ActionType.none;
    }

    @Override
    public final ActionCategory getCategory() {
        return ActionCategory.none;
    }

    @Override
    public final boolean isUnitBased() {
        return false;
    }
}
