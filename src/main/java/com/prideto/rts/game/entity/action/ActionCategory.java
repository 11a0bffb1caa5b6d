package com.prideto.rts.game.entity.action;

/**
 * The group an action is listed under.
 */
public enum ActionCategory {
    none, action, queueUnit, upgrade
}
