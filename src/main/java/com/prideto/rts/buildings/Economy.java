package com.prideto.rts.buildings;

import android.graphics.PointF;

import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.Action;

/**
 * A unit that produces through a build queue.
 */
public interface Economy {
    void queueUnit(Action action, boolean bulk);

    void cancelUnit(Action action, boolean bulk);

    void dequeueUnit(Action action);

    /** How many of the item with this key are queued. */
    int countQueued(String name, boolean bulk);

    int getQueueCountFor(Owner kind);

    boolean isQueueEmpty();

    boolean isQueueFull();

    void setRallyPoint(PointF point);

    /** Progress of the item being built, from 0 to 1. */
    float getProgress();

    String getQueueText(Owner kind);

    /** Takes a finished item of the queue. */
    void queueItem(BuildQueueItem item);
}
