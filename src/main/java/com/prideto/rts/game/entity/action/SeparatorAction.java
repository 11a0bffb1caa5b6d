package com.prideto.rts.game.entity.action;

/**
 * A gap between groups of actions in a list; it does nothing.
 */
public final class SeparatorAction extends NoTargetAction {

    public SeparatorAction() {
        super(-1);
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final String getShortName() {
        return "";
    }
}
