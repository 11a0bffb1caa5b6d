/*
 * A fixed, free action with key "c_2", type reclaimTarget and category action. It has no unit,
 * returns -1 as its queue index and is not unit based. The title and short name read the same
 * string resource. getDescription replaces the base format with its own description resource, so
 * no cost is shown.
 */
package com.prideto.rts.game.entity.action;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.util.text.Strings;

public final class ReclaimAction extends Action {
    @Override
    public final Owner getUnit() {
        return null;
    }

    public ReclaimAction() {
        super("c_2");
    }

    @Override
    public final String getTitle() {
        return Strings.get("gui.actions.reclaimTarget");
    }

    @Override
    public final String getShortName() {
        return Strings.get("gui.actions.reclaimTarget");
    }

    @Override
    public final int getCost() {
        return 0;
    }

    @Override
    public final int getQueueIndex(BaseUnit2 unit) {
        return -1;
    }

    @Override
    public final ActionType getType() {
        return ActionType.reclaimTarget;
    }

    @Override
    public final String getDescription() {
        return Strings.get("gui.actions.reclaimTarget.description");
    }

    @Override
    public final ActionCategory getCategory() {
        return ActionCategory.action;
    }

    @Override
    public final boolean isUnitBased() {
        return false;
    }
}
