/*
 * Declares what a transport unit offers: whether it has cargo slots, loading one unit at a time,
 * and its cargo counts.
 */
package com.prideto.rts.game.units;

import com.prideto.rts.entity.BaseUnit2;

/**
 * A unit that carries other units.
 */
public interface Carrier {
    boolean hasCargoSlots();

    int getCargoCount();

    boolean isUnloading();

    boolean canLoad(BaseUnit2 unit);

    boolean tryLoad(BaseUnit2 unit);

    int getCargoSpace();

    int getMaxCargo();
}
