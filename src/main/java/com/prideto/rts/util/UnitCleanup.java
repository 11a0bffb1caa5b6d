package com.prideto.rts.util;

import com.prideto.rts.entity.BaseUnit2;

/**
 * Drops the references other units hold to a unit that leaves play.
 */
public final class UnitCleanup {

    public void onUnitRemoved(BaseUnit2 unit) {
        BaseUnit2[] units = BaseUnit2.allUnits.toArray();
        for (int i = 0, n = BaseUnit2.allUnits.size(); i < n; i++) {
            if (units[i].targetUnit == unit) {
                units[i].targetUnit = null;
            }
        }
    }
}
