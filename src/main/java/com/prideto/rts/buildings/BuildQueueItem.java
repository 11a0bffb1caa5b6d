/*
 * Holds one entry of a production building's build queue and writes it out. The eight fields go
 * out in the order ProductionUnit.readState reads them for save version 33 and later, with the two
 * int id slots ahead of the string ids.
 */
package com.prideto.rts.buildings;

import com.prideto.rts.util.BinaryWritable;
import com.prideto.rts.util.io.Config;

import java.io.IOException;

public final strictfp class BuildQueueItem extends BinaryWritable
{

    public String unitType;
    public String unitIndex;
    public int priority;
    public int quantity;
    public float progress;
    public boolean flag;
    public boolean paused;

    public BuildQueueItem()
    {
        // A new item starts with index "-1"; ProductionUnit.readState keeps a loaded item only
        // when Action.isSet accepts its unitIndex.
        unitIndex = "-1";
    }

    @Override
    public final void write(Config out) throws IOException
    {
        // -1 placeholders stand where older saves stored numeric ids
        out.writeInt(-1);
        out.writeInt(quantity);
        out.writeFloat(progress);
        out.writeInt(-1);
        out.writeInt(priority);
        out.writeBoolean(paused);
        out.writeString(unitType);
        out.writeString(unitIndex);
    }
}
