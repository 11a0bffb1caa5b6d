package com.prideto.rts.game.units.actions;

import com.prideto.rts.game.entity.action.NoTargetAction;
import com.prideto.rts.util.text.Strings;

/**
 * Lets the player pick where produced units go (the producer's setRallyPoint).
 */
public final class SetRallyAction extends NoTargetAction {

    public SetRallyAction() {
        super(4);
    }

    @Override
    public final String getTitle() {
        return Strings.get("gui.actions.setRally");
    }

    @Override
    public final String getShortName() {
        return Strings.get("gui.actions.setRally");
    }
}
