/*
 * Base for popup actions that are queued on an Economy. getQueueIndex casts the unit to Economy
 * and counts the queued entries for this key, so calling it on any other unit throws
 * ClassCastException. getRate defaults to 0.01, and subclasses may override it.
 */
package com.prideto.rts.game.entity.action;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.buildings.Economy;

public abstract class PopupQueueAction extends Action {
    public PopupQueueAction(int key) {
        super(key);
    }

    public PopupQueueAction(String key) {
        super(key);
    }

    @Override
    public final int getQueueIndex(BaseUnit2 unit) {
        return ((Economy)unit).countQueued(this.key, true);
    }

    public float getRate() {
        return 0.01F;
    }

    @Override
    public final boolean isPopup() {
        return true;
    }

    @Override
    public final ActionType getType() {
        return ActionType.popupQueue;
    }
}
