/*
 * A unit whose stats and movement layer come from its UnitKind. The constructor copies the kind's
 * health, sets a fixed 20 by 20 frame and picks a draw layer. The layer queries read the kind's
 * movement type on each call. It never attacks, and it draws as a circle in its team colour only
 * while inside the view. Its minimap icon comes from the air, water or ground table, chosen by
 * layer.
 */
package com.prideto.rts.game.units.land;

import android.graphics.Paint;
import android.graphics.RectF;

import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Owner;
import com.prideto.rts.entity.UnitKind;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.game.entity.air.AirUnit;
import com.prideto.rts.game.units.water.WaterUnit;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.graphics.Image;

/**
 * The plain unit of a built-in kind without a class of its own: health, layer and move speed come
 * from its UnitKind entry, and it is drawn as a disc in its team colour.
 */
public final strictfp class LandUnit extends BaseUnit {

    /** Minimap icons of ground units by team colour. */
    public static Image[] groundIcons = new Image[8];
    /**
     * Shared by every LandUnit: draw sets its colour just before each circle, so the colour
     * changes from unit to unit.
     */
    static final Paint bodyPaint = new Paint();

    final UnitKind kind;

    public LandUnit(boolean isPrototype, UnitKind kind) {
        super(isPrototype);
        this.kind = kind;
        this.unitType = kind;
        this.maxHealth = kind.health;
        // A new unit starts at full health.
        this.health = this.maxHealth;
        this.radius = 10;
        this.setWidth(20);
        this.setHeight(20);
        // Air kinds get draw layer 5, so once sorted they are painted over ground and water units
        // on layer 2.
        this.pose = kind.getMovementType() == Layer.AIR ? 5 : 2;
    }

    @Override
    public Owner getUnitType() {
        return kind;
    }

    @Override
    public Layer getMovementLayer() {
        return kind.getMovementType();
    }

    @Override
    public float getMoveSpeed() {
        return kind.moveSpeed;
    }

    @Override
    public boolean isAirborne() {
        return kind.getMovementType() == Layer.AIR;
    }

    @Override
    public boolean isFlying() {
        return isAirborne();
    }

    @Override
    public boolean isOnWater() {
        return kind.getMovementType() == Layer.WATER;
    }

    @Override
    public boolean canAttack() {
        return false;
    }

    @Override
    public Image getMiniMapImage() {
        Layer layer = kind.getMovementType();
        // Air units use the air frames, water units the water icons, and all other units
        // groundIcons, each indexed by team colour.
        Image[] icons = layer == Layer.AIR ? AirUnit.airIconFrames : layer == Layer.WATER ? WaterUnit.waterIcons : groundIcons;
        // A team whose id is -1 gets no icon.
        return team.id == -1 ? null : icons[team.getIndex()];
    }

    @Override
    public boolean draw(float delta) {
        Game game = Game.getInstance();
        RectF bounds = getDrawBounds();
        // Dead units, and units whose bounds miss the view rectangle, return false without
        // drawing.
        if (dead || !RectF.intersects(game.viewRect, bounds)) {
            return false;
        }
        bodyPaint.setColor(ImageUtil.COLORS[team.getIndex()]);
        game.renderer.drawCircle(bounds.centerX(), bounds.centerY(), radius, bodyPaint);
        return true;
    }
}
