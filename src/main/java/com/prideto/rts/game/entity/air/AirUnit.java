/*
 * Shared base for air units. It places them on the AIR movement layer and draws a per-team minimap
 * icon from shared static images. It also runs the fall after death: the unit speeds up downward
 * until posZ reaches 0, explodes once and is marked crashed. After that it sinks to about -10 on a
 * water tile, or stays at 0 on land.
 */
package com.prideto.rts.game.entity.air;

import com.prideto.rts.Sprites;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.entity.BaseUnit;
import com.prideto.rts.entity.Layer;
import com.prideto.rts.entity.Size;
import com.prideto.rts.util.Game;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.graphics.Image;

import java.io.IOException;

public abstract class AirUnit extends BaseUnit {
    public AirUnit(boolean isLocal) {
        super(isLocal);
    }

    public static Image airIconImage = null;
    public static Image[] airIconFrames = new Image[8];

    /**
     * This is boxed so that null means not yet checked. After the crash it is set once from
     * isOnWaterTile and then reused.
     */
    Boolean landing;
    float fallSpeed;
    boolean crashed = false;

    @Override
    public strictfp void writeState(Config config) throws IOException {
        // readState reads these two fields in the same order, before super. Changing one side breaks
        // saved games. landing is not saved, so after loading it is worked out again.
        config.writeFloat(this.fallSpeed);
        config.writeBoolean(this.crashed);
        super.writeState(config);
    }

    @Override
    public strictfp void readState(SaveReader saveReader) throws IOException {
        this.fallSpeed = saveReader.stream.readFloat();
        this.crashed = saveReader.stream.readBoolean();
        super.readState(saveReader);
    }

    @Override
    public final strictfp Image getMiniMapImage() {
        // A unit whose team id is -1 has no icon.
        return this.team.id == -1 ? null : airIconFrames[this.team.getIndex()];
    }

    /**
     * This must run before getMiniMapImage is used, or airIconFrames holds only nulls.
     */
    public static strictfp void loadResources() {
        Game game = Game.getInstance();
        airIconImage = game.loader.loadImage(Sprites.unit_icon_air);
        airIconFrames = ImageUtil.createTeamImages(airIconImage);
    }

    @Override
    public strictfp Layer getMovementLayer() {
        return Layer.AIR;
    }

    @Override
    public strictfp void update(float val) {
        super.update(val);
        if (this.dead) {
            if (this.posZ > 0.0F) {
                // For example, from posZ 20 with fallSpeed 0 and an update of 1, posZ drops by
                // 0.07, 0.14, 0.21 and so on. It reaches 0 after 24 calls and can overshoot below
                // 0.
                this.fallSpeed += 0.07F * val;
                this.posZ -= this.fallSpeed * val;
            } else {
                if (!this.crashed) {
                    // fallSpeed is reset so that sinking in water starts from rest. This branch
                    // runs once, because crashed is then true.
                    this.fallSpeed = 0.0F;
                    this.crashed = true;
                    this.spawnExplosion(Size.small);
                } else {
                    if (this.landing == null) {
                        this.landing = this.isOnWaterTile();
                    }
                    if (this.landing) {
                        // water
                        if (this.posZ > -10.0F) {
                            this.fallSpeed += 0.002F * val;
                            this.posZ -= this.fallSpeed * val;
                        }
                    } else {
                        // On land, any overshoot below 0 from the last falling step is cleared.
                        this.posZ = 0.0F;
                    }
                }
            }
        }
    }
}
