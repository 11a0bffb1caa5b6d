package com.prideto.rts.game.entity.misc;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.systems.RepairSystem;
import com.prideto.rts.game.units.land.LandUnit;
import com.prideto.rts.game.units.water.WaterUnit;
import com.prideto.rts.util.Game;

/**
 * Art shared by units of no single kind.
 */
public final class MiscUnit {

    /** The minimap icons of ground and water units, and the builder's marker. */
    public static void loadResources() {
        Game game = Game.getInstance();
        LandUnit.groundIcons = ImageUtil.createTeamImages(game.loader.loadImage(Sprites.unit_icon_land));
        WaterUnit.waterIcons = ImageUtil.createTeamImages(game.loader.loadImage(Sprites.unit_icon_water));
        RepairSystem.activeImage = game.loader.loadImage(Sprites.builder_active);
        RepairSystem.inactiveImage = game.loader.loadImage(Sprites.builder_inactive);
    }
}
