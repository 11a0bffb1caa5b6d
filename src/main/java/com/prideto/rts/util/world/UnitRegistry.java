/*
 * Keeps units in insertion order with no duplicates, and hands them out through one reused array
 * so callers can iterate without a new allocation on each call.
 */
package com.prideto.rts.util.world;

import com.prideto.rts.entity.BaseUnit2;

import java.util.ArrayList;

/**
 * An ordered list of units. toArray hands out the backing array, valid up to size().
 */
public final class UnitRegistry {

    final ArrayList<BaseUnit2> units = new ArrayList<BaseUnit2>();
    BaseUnit2[] array = new BaseUnit2[16];

    public void addUnit(BaseUnit2 unit) {
        if (!units.contains(unit)) {
            units.add(unit);
        }
    }

    public void remove(BaseUnit2 unit) {
        units.remove(unit);
    }

    public int size() {
        return units.size();
    }

    public boolean contains(BaseUnit2 unit) {
        return units.contains(unit);
    }

    public void clear() {
        units.clear();
    }

    public BaseUnit2[] toArray() {
        if (array.length < units.size()) {
            // Growing to twice the count leaves room for later calls: 20 units in a 16-slot array
            // get a 40-slot one, and ArrayList.toArray then sets slot 20 to null.
            array = new BaseUnit2[units.size() * 2];
        }
        return units.toArray(array);
    }
}
