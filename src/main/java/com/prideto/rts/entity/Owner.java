package com.prideto.rts.entity;

import java.util.ArrayList;

/**
 * A kind of unit: a built-in UnitKind or a custom unit read from an ini file.
 */
public interface Owner {
    String getUnitName();

    String getInternalName();

    String getDisplayName();

    String getDescription();

    int getPrice();

    /** The price at a tech level, which upgrades to that level cost. */
    int getPrice(int techLevel);

    float getBuildSpeed();

    int getTechLevel();

    boolean isBuilding();

    boolean isAvailableInDemo();

    boolean isUsedAsBuilder();

    boolean isPlaceOnlyOnResPool();

    Layer getMovementType();

    BaseUnit2 createUnit();

    void initBuildLists();

    /** The actions offered at a tech level from 1 to 3. */
    ArrayList getBuildList(int techLevel);

    default String getName() {
        return getUnitName();
    }

    default boolean isWaterBased() {
        return getMovementType() == Layer.WATER;
    }

    default boolean isUnique() {
        return false;
    }

    /** Stat 0 is the price; any other stat is the tech level. */
    default int getStat(int type) {
        return type == 0 ? getPrice() : getTechLevel();
    }
}
