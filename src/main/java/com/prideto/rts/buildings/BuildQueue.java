package com.prideto.rts.buildings;

import android.graphics.PointF;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.PopupQueueAction;
import com.prideto.rts.util.Game;

import java.util.ArrayList;

/**
 * A producer's queue. Orders are paid when queued and refunded when taken back. The first item
 * progresses at its action's rate; a finished one goes to the producer's queueItem, which for a
 * unit comes back here to spawnUnit and makes the unit beside the producer.
 */
public final strictfp class BuildQueue {

    final BaseUnit2 owner;
    public ArrayList items = new ArrayList();
    public PointF rallyPoint;
    /** Progress of the first item, from 0 to 1. */
    public float progress;

    public BuildQueue(BaseUnit2 owner) {
        this.owner = owner;
    }

    /** Pays for one more of the action, unless its rules, the credits or a repeat refuse it. */
    public void queue(Action action, boolean bulk) {
        BuildQueueItem item = find(action.key);
        if (!action.isAffordable(owner, bulk) || (item != null && !action.canRepeat())) {
            return;
        }
        owner.team.addCredits(-action.getCost());
        if (item == null) {
            item = new BuildQueueItem();
            item.unitType = action.key;
            item.unitIndex = action.getUnit() != null ? action.getUnit().getName() : action.key;
            items.add(item);
        }
        item.quantity++;
    }

    /** Takes back one order, or all with bulk, and refunds them. */
    public void cancel(Action action, boolean bulk) {
        BuildQueueItem item = find(action.key);
        if (item == null) {
            return;
        }
        int count = bulk ? item.quantity : 1;
        item.quantity -= count;
        owner.team.addCredits(count * action.getCost());
        if (item.quantity <= 0) {
            items.remove(item);
        }
    }

    /** Removes the action's entry and refunds every order in it. */
    public void remove(Action action) {
        BuildQueueItem item = find(action.key);
        if (item != null) {
            items.remove(item);
            owner.team.addCredits(item.quantity * action.getCost());
        }
    }

    public void clear() {
        items.clear();
        progress = 0;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    BuildQueueItem find(String key) {
        for (int i = 0; i < items.size(); i++) {
            BuildQueueItem item = (BuildQueueItem) items.get(i);
            if (item.unitType.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /** Orders of the key, or of every item when all is set. */
    public int countQueued(String key, boolean bulk, boolean all) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            BuildQueueItem item = (BuildQueueItem) items.get(i);
            if (all || item.unitType.equals(key)) {
                count += item.quantity;
            }
        }
        return count;
    }

    public int countOf(Owner kind) {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            BuildQueueItem item = (BuildQueueItem) items.get(i);
            if (item.unitIndex.equals(kind.getName())) {
                count += item.quantity;
            }
        }
        return count;
    }

    /** The count shown on the kind's button; empty when none is queued. */
    public String getQueueText(Owner kind) {
        int count = countOf(kind);
        return count == 0 ? "" : String.valueOf(count);
    }

    /** The producer's action for the key, or null when it no longer lists it. */
    Action findAction(String key) {
        ArrayList actions = owner.getAttachments();
        for (int i = 0; i < actions.size(); i++) {
            Action action = (Action) actions.get(i);
            if (action.key.equals(key)) {
                return action;
            }
        }
        return null;
    }

    public void update(float delta) {
        BuildQueueItem item = null;
        for (int i = 0; i < items.size() && item == null; i++) {
            if (!((BuildQueueItem) items.get(i)).paused) {
                item = (BuildQueueItem) items.get(i);
            }
        }
        if (item == null) {
            progress = 0;
            return;
        }
        Action action = findAction(item.unitType);
        float rate = action instanceof PopupQueueAction ? ((PopupQueueAction) action).getRate() : 0.01F;
        item.progress += rate * delta;
        if (item.progress >= 1) {
            BuildQueueItem done = new BuildQueueItem();
            done.unitType = item.unitType;
            done.unitIndex = item.unitIndex;
            done.quantity = 1;
            done.progress = 1;
            item.progress = 0;
            item.quantity--;
            if (item.quantity <= 0) {
                items.remove(item);
            }
            ((Economy) owner).queueItem(done);
        }
        progress = items.isEmpty() ? 0 : ((BuildQueueItem) items.get(0)).progress;
    }

    /**
     * Makes the finished item's unit for the producer's team, offset below the producer and to
     * the side it names, and sends it to the rally point when one is set.
     */
    public BaseUnit2 spawnUnit(BuildQueueItem item, float offset, boolean side) {
        Action action = findAction(item.unitType);
        Owner kind = action != null ? action.getUnit() : UnitKind.findByName(item.unitIndex);
        if (kind == null) {
            Game.log("BuildQueue", "no unit kind for " + item.unitType);
            return null;
        }
        BaseUnit2 unit = kind.createUnit();
        unit.setTeam(owner.team);
        unit.posX = owner.posX + (side ? -offset : offset);
        unit.posY = owner.posY + owner.radius + unit.radius + offset;
        Game.getInstance().collision.updateUnit(unit);
        if (rallyPoint != null && unit instanceof BaseUnit) {
            ((BaseUnit) unit).moveTo(rallyPoint.x, rallyPoint.y);
        }
        return unit;
    }
}
