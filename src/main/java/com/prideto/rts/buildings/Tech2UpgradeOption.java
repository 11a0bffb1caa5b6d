/*
 * Popup action for the experimental factory's Tech 2 upgrade, with a fixed cost of 1500, a rate of
 * 0.0005, the upgrade category and no unit type. isAffordable refuses once the factory is upgraded
 * or while an upgrade is already queued, and otherwise falls back to the inherited check. The cast
 * there means it must only be offered on an ExperimentalLandFactory.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

final strictfp class Tech2UpgradeOption extends PopupQueueAction {

    Tech2UpgradeOption() {
        super(110);
    }

    @Override
    public Owner getUnit() {
        return null;
    }

    @Override
    public boolean isUnitBased() {
        return false;
    }

    @Override
    public String getTitle() {
        return "-Allows factory to build Tech 2 units";
    }

    @Override
    public String getShortName() {
        return Strings.get("gui.actions.upgradeT2");
    }

    @Override
    public int getCost() {
        return 1500;
    }

    @Override
    public float getRate() {
        return 0.0005f;
    }

    @Override
    public boolean isAffordable(BaseUnit2 unit, boolean doTest) {
        ExperimentalLandFactory factory = (ExperimentalLandFactory) unit;
        // only one upgrade, and not while one is already queued
        if (factory.upgraded || factory.countQueued(key, doTest) > 0) {
            return false;
        }

        return super.isAffordable(unit, doTest);
    }

    @Override
    public ActionCategory getCategory() {
        return ActionCategory.upgrade;
    }
}
