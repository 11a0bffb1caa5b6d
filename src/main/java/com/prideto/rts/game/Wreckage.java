package com.prideto.rts.game;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.util.Game;

/**
 * What a destroyed unit leaves on the ground.
 */
public final class Wreckage {

    public static void spawn(BaseUnit2 unit) {
        Game.getInstance().world.spawnSmoke(unit.posX, unit.posY, unit.posZ);
    }
}
