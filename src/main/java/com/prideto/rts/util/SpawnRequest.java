package com.prideto.rts.util;

import com.prideto.rts.entity.Owner;
import com.prideto.rts.game.ImageUtil;

/**
 * A unit to be made by the game on its next update: its kind, place and team.
 */
public final class SpawnRequest {

    public final UnitSpawner spawner;
    public ImageUtil team;
    public Owner type;
    public float x;
    public float y;

    public SpawnRequest(UnitSpawner spawner) {
        this.spawner = spawner;
    }
}
