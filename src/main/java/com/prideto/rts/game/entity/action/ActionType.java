package com.prideto.rts.game.entity.action;

/**
 * How an action is carried out: at once, through the build queue, or on a target.
 */
public enum ActionType {
    none, popupQueue, reclaimTarget, repairTarget
}
