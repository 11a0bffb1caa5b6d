package com.prideto.rts.entity;

import com.prideto.rts.game.entity.systems.RepairSystem;

/**
 * A unit that repairs others through the repair system: its range, rate and what it may repair.
 */
public interface Targetable {
    RepairSystem getRepairQueue();

    int getRepairRange();

    float getRepairRate();

    boolean canRepair(BaseUnit2 unit);
}
