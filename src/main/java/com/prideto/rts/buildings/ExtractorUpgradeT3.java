/*
 * Queue action for the second Extractor upgrade, tier 2 to tier 3, priced from
 * UnitKind.extractor's tier-3 price. Extractor.queueItem sets tier 3 when handed an item carrying
 * this action's key.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.ActionCategory;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.text.Strings;

final strictfp class ExtractorUpgradeT3 extends PopupQueueAction
{

    ExtractorUpgradeT3()
    {
        super(103);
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
        return Strings.get("units.extractor.upgrade.descriptionT3");
    }

    @Override
    public final String getShortName()
    {
        return Strings.get("gui.actions.upgradeT3");
    }

    @Override
    public final int getCost()
    {
        return UnitKind.extractor.getPrice(3);
    }

    @Override
    public final float getRate()
    {
        // Lower than the 0.0005 reported by the tier-2 upgrade.
        return 0.0002F;
    }

    @Override
    public final boolean isAffordable(BaseUnit2 unit, boolean bulk)
    {
        Extractor extractor = (Extractor)unit;
        // The cast assumes the unit is an Extractor. It is available only at tier 2 with none
        // already queued, so it appears after the tier-2 upgrade has been applied, not while that
        // is pending; otherwise the parent's affordability check applies.
        return extractor.tier == 2 && extractor.countQueued(key, bulk) <= 0 ? super.isAffordable(unit, bulk) : false;
    }

    @Override
    public final ActionCategory getCategory()
    {
        return ActionCategory.upgrade;
    }
}
