/*
 * Describes an action that is identified by a string key. Each subclass supplies its cost, names,
 * queue position, type and category. The base class builds a description from those values and
 * checks the cost against the unit's team. An int key is stored as its decimal text.
 */
package com.prideto.rts.game.entity.action;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;

public abstract class Action {
    public String key;

    /**
     * A key counts as unset when it is null or the text "-1", so an action built with the int key
     * -1 has an unset key.
     */
    public static boolean isUnset(String key) {
        return key == null || key.equals("-1");
    }

    public static boolean isSet(String key) {
        return !isUnset(key);
    }

    public Action(int key) {
        this.key = String.valueOf(key);
    }

    public Action(String key) {
        this.key = key;
    }

    public boolean canRepeat() {
        return false;
    }

    /**
     * Both branches check the same getCost() value; multiselect only switches the team check from
     * canAfford to canAffordAll.
     */
    public boolean isAffordable(BaseUnit2 unit, boolean multiselect) {
        if (multiselect) {
            return unit.team.canAffordAll(this.getCost());
        }
        return unit.team.canAfford(this.getCost());
    }

    public boolean isAvailable(BaseUnit2 unit) {
        return true;
    }

    public boolean isPopup() {
        return false;
    }

    public int getSize() {
        return 1;
    }

    /**
     * For example, a short name "Tank", cost 100 and title "Heavy" give "Tank ($100)" and "Heavy"
     * on the next line.
     */
    public String getDescription() {
        return this.getShortName() + " ($" + this.getCost() + ")\n" + this.getTitle();
    }

    public void apply(BaseUnit2 unit) {
        return;
    }

    public abstract int getQueueIndex(BaseUnit2 unit);

    public abstract String getTitle();

    public abstract String getShortName();

    public abstract int getCost();

    public abstract Owner getUnit();

    public abstract ActionType getType();

    public abstract ActionCategory getCategory();

    public abstract boolean isUnitBased();
}
