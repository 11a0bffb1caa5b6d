package com.prideto.rts.game.units.types;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.entity.action.Action;
import com.prideto.rts.game.entity.action.NoTargetAction;
import com.prideto.rts.util.render.Loader;
import com.prideto.rts.util.text.Strings;

/**
 * A transport's load and unload actions, and setting a unit down beside its transport.
 */
public final class CargoHelper {

    public static final Action LOAD = new CargoAction(5, "gui.actions.load");
    public static final Action UNLOAD = new CargoAction(6, "gui.actions.unload");

    static final class CargoAction extends NoTargetAction {
        final String text;

        CargoAction(int key, String text) {
            super(key);
            this.text = text;
        }

        @Override
        public String getTitle() {
            return Strings.get(text);
        }

        @Override
        public String getShortName() {
            return Strings.get(text);
        }
    }

    /**
     * Puts the unit on the given side of the carrier; refused where a unit that is not
     * water based would stand on water or off the map.
     */
    public static boolean deploy(BaseUnit2 carrier, BaseUnit2 unit, boolean side) {
        float offset = carrier.radius + unit.radius + 4;
        float x = carrier.posX + (side ? -offset : offset);
        float y = carrier.posY;
        boolean waterUnit = unit instanceof BaseUnit && ((BaseUnit) unit).isOnWater();
        if (waterUnit ? !Loader.isWater(x, y) : !Loader.isLand(x, y)) {
            return false;
        }
        unit.builder = null;
        unit.posX = x;
        unit.posY = y;
        return true;
    }
}
