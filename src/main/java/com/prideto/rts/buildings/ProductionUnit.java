/*
 * Base for buildings that own a BuildQueue. It creates the queue at construction, forwards queue,
 * cancel, count and rally-point requests to it, and advances it from update only while built and
 * alive. Saving writes queue progress, each item through BuildQueueItem.write and an optional
 * rally point before the parent state. readState reads that layout back and accepts older save
 * versions by reading only the fields each version had. Stopping or dying clears the queue before
 * the parent handles the event, and a selected building of the local player draws a line to its
 * rally point.
 */
package com.prideto.rts.buildings;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;

import java.io.IOException;

public abstract class ProductionUnit extends BaseBuilding
    implements Economy
{

    /**
     * Opaque green, 1.5-wide anti-aliased stroke, set once in the static block and used by
     * drawRallyPoint.
     */
    public static final Paint selectionPaint = new Paint();
    BuildQueue buildQueue;
    Rect queueRectA;
    Rect queueRectB;

    static 
    {
        selectionPaint.setARGB(255, 0, 255, 0);
        selectionPaint.setStrokeWidth(1.5F);
        selectionPaint.setAntiAlias(true);
    }

    public ProductionUnit(boolean loading)
    {
        super(loading);
        // An override of createBuildQueue runs here, inside the ProductionUnit constructor, before
        // the subclass's own field initializers.
        buildQueue = createBuildQueue();
        queueRectA = new Rect();
        queueRectB = new Rect();
    }

    @Override
    public strictfp void writeState(Config writer) throws IOException
    {
        // Field order must mirror readState: progress, item count, each item, rally flag and
        // point, then parent state.
        BuildQueue queue1 = buildQueue;
        writer.writeFloat(queue1.progress);
        writer.writeInt(queue1.items.size());
        for(int i = 0; i < queue1.items.size(); i++)
        {
            BuildQueueItem item = (BuildQueueItem)queue1.items.get(i);
            item.write(writer);
        }

        writer.writeBoolean(queue1.rallyPoint != null);
        if(queue1.rallyPoint != null)
        {
            writer.writeFloat(queue1.rallyPoint.x);
            writer.writeFloat(queue1.rallyPoint.y);
        }
        super.writeState(writer);
    }

    @Override
    public strictfp void readState(SaveReader reader) throws IOException
    {
        BuildQueue queue = buildQueue;
        queue.progress = reader.stream.readFloat();
        int size = reader.stream.readInt();
        // The list is cleared first, so reading into an existing unit replaces its queue rather
        // than appending to it.
        queue.items.clear();
        for(int i = 0; i < size; i++)
        {
            BuildQueueItem item = new BuildQueueItem();
            // Every version starts each item with an int type, quantity and progress. In version
            // 33 and later saves the two int ids are the -1 slots from BuildQueueItem.write and
            // are replaced by the strings read below.
            item.unitType = String.valueOf(reader.stream.readInt());
            item.quantity = reader.stream.readInt();
            item.progress = reader.stream.readFloat();
            // fields below were added in later save versions
            if(reader.version >= 4)
            {
                item.unitIndex = String.valueOf(reader.stream.readInt());
            }
            if(reader.version >= 6)
            {
                item.priority = reader.stream.readInt();
            }
            if(reader.version >= 25)
            {
                item.paused = reader.stream.readBoolean();
            }
            if(reader.version >= 33)
            {
                // These guards follow BuildQueueItem.write's order: a version-33 stream holds
                // type, quantity, progress, index, priority, paused, then the two strings.
                item.unitType = reader.stream.readUTF();
                item.unitIndex = reader.stream.readUTF();
            }
            // Items whose unitIndex Action.isSet rejects are logged and dropped, so a queue can
            // load back shorter than it was written.
            if(Action.isSet(item.unitIndex))
            {
                queue.items.add(item);
            } else
            {
                Game.log("Factory", "buildQueue has uIndex of -1, skipping");
            }
        }

        // Saves below version 5 carry no rally flag, so the current rally point is left unchanged.
        if(reader.version >= 5)
        {
            if(reader.stream.readBoolean())
            {
                // An existing PointF is reused and overwritten in place.
                if(queue.rallyPoint == null)
                {
                    queue.rallyPoint = new PointF();
                }
                queue.rallyPoint.x = reader.stream.readFloat();
                queue.rallyPoint.y = reader.stream.readFloat();
            } else
            {
                queue.rallyPoint = null;
            }
        }
        super.readState(reader);
    }

    public strictfp BuildQueue createBuildQueue()
    {
        return new BuildQueue(this);
    }

    @Override
    public strictfp void queueItem(BuildQueueItem item)
    {
        // Hands the item to the queue to spawn; Extractor and Fabricator override this to apply
        // upgrades instead.
        buildQueue.spawnUnit(item, 0.0F, false);
    }

    public final strictfp int getQueueLength()
    {
        return buildQueue.countQueued("-1", false, true);
    }

    @Override
    public final strictfp int countQueued(String unitName, boolean bulk)
    {
        return buildQueue.countQueued(unitName, bulk, false);
    }

    @Override
    public final strictfp int getQueueCountFor(Owner unitKind)
    {
        return buildQueue.countOf(unitKind);
    }

    @Override
    public final strictfp boolean isQueueEmpty()
    {
        return buildQueue.isEmpty();
    }

    @Override
    public final strictfp void setRallyPoint(PointF point)
    {
        // Stores the given point; null removes the rally point, which writeState then records with
        // a false flag.
        buildQueue.rallyPoint = point;
    }

    @Override
    public final strictfp boolean isQueueFull()
    {
        // Never reports a full queue.
        return false;
    }

    @Override
    public strictfp float getProgress()
    {
        // While unbuilt or with an empty queue, the parent's progress applies instead of the
        // stored one.
        return !isBuilt() || buildQueue.isEmpty() ? super.getProgress() : buildQueue.progress;
    }

    @Override
    public final strictfp String getQueueText(Owner unitKind)
    {
        return buildQueue.getQueueText(unitKind);
    }

    @Override
    public final strictfp void queueUnit(Action action, boolean bulk)
    {
        buildQueue.queue(action, bulk);
    }

    @Override
    public final strictfp void cancelUnit(Action action, boolean bulk)
    {
        buildQueue.cancel(action, bulk);
    }

    @Override
    public final strictfp void dequeueUnit(Action action)
    {
        buildQueue.remove(action);
    }

    @Override
    public strictfp void update(float delta)
    {
        // The parent update always runs first; the queue advances only while built and not dead,
        // and Extractor and Fabricator call this before their own animation and income steps.
        super.update(delta);
        if(!isBuilt() || dead)
        {
            return;
        } else
        {
            buildQueue.update(delta);
            return;
        }
    }

    @Override
    public strictfp boolean draw(float delta)
    {
        return super.draw(delta);
    }

    @Override
    public final strictfp void onStop()
    {
        // The queue is emptied before the parent's stop handling runs.
        buildQueue.clear();
        super.onStop();
    }

    @Override
    public final strictfp void onKilled()
    {
        // The queue is emptied before the parent's kill handling runs.
        buildQueue.clear();
        super.onKilled();
    }

    @Override
    public strictfp boolean canAttack()
    {
        return false;
    }

    @Override
    public strictfp void attack(BaseUnit2 enemy, int damage)
    {
        throw new RuntimeException("Unit cannot shoot");
    }

    @Override
    public strictfp float getRange()
    {
        return 0.0F;
    }

    @Override
    public strictfp float getDamageBonus(int armorType)
    {
        return 0.0F;
    }

    @Override
    public strictfp float getArmorBonus(int damageType)
    {
        return 0.0F;
    }

    @Override
    public strictfp void drawRallyPoint(float delta)
    {
        // line to the rally point, only for the local player's selected building
        if(selected && buildQueue.rallyPoint != null)
        {
            Game game = Game.getInstance();
            if(team == game.playerTeam)
            {
                // Both endpoints are shifted by the camera and truncated to whole pixels before
                // drawing.
                float startX = (int)(posX - game.cameraX);
                float startY = (int)(posY - game.cameraY);
                float endX = (int)(buildQueue.rallyPoint.x - game.cameraX);
                float endY = (int)(buildQueue.rallyPoint.y - game.cameraY);
                game.renderer.drawLine(startX, startY, endX, endY, selectionPaint);
            }
        }
        // The parent's rally-point drawing runs whether or not the line was drawn.
        super.drawRallyPoint(delta);
    }
}
