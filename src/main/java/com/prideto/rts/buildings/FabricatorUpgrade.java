/*
 * Queue action for the single Fabricator upgrade, priced from UnitKind.fabricator's level-2 price.
 * It queues an item carrying this action's key, and Fabricator.queueItem turns that item into
 * setTechLevel(2).
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

final class FabricatorUpgrade extends PopupQueueAction
{

    FabricatorUpgrade()
    {
        super(102);
    }

    @Override
    public final UnitKind getUnit()
    {
        return null;
    }

    @Override
    public final boolean isUnitBased()
    {
        return false;
    }

    @Override
    public final String getTitle()
    {
        return Strings.get("units.fabricator.upgrade.description");
    }

    @Override
    public final String getShortName()
    {
        return Strings.get("units.fabricator.upgrade.name");
    }

    @Override
    public final int getCost()
    {
        return UnitKind.fabricator.getPrice(2);
    }

    @Override
    public final float getRate()
    {
        return 0.0003F;
    }

    @Override
    public final boolean isAffordable(BaseUnit2 unit, boolean bulk)
    {
        Fabricator fabricator = (Fabricator)unit;
        // The cast assumes the unit is a Fabricator. It is available only while the fabricator is
        // not upgraded and nothing with this key is queued, so at most one upgrade can be pending;
        // then the parent's check decides.
        return !fabricator.upgraded && fabricator.countQueued(key, bulk) <= 0 ? super.isAffordable(unit, bulk) : false;
    }

    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.upgrade;
    }
}
