/*
 * A stop command that needs no target and shows a localized title. Applying it clears the unit's
 * moving flag and then calls the unit's onStop hook.
 */
package com.prideto.rts.game.units.actions;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.entity.action.NoTargetAction;
import com.prideto.rts.util.text.Strings;

/**
 * Stops the unit: it halts and its factory queue is emptied.
 */
public final class StopAction extends NoTargetAction {

    public StopAction() {
        super(1);
    }

    @Override
    public final String getTitle() {
        return Strings.get("gui.actions.stop");
    }

    @Override
    public final String getShortName() {
        return Strings.get("gui.actions.stop");
    }

    /**
     * Casts to BaseUnit, so the unit passed in must be one or a ClassCastException follows. Moving
     * is cleared before onStop runs.
     */
    @Override
    public final void apply(BaseUnit2 unit) {
        ((BaseUnit) unit).moving = false;
        ((BaseUnit) unit).onStop();
    }
}
