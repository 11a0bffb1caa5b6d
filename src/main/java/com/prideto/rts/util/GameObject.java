package com.prideto.rts.util;

import android.graphics.Paint;

import com.prideto.rts.util.graphics.Image;
import com.prideto.rts.util.io.Config;
import com.prideto.rts.util.io.SaveReader;
import com.prideto.rts.util.render.Loader;

import java.io.IOException;

/**
 * Anything placed in the world: where it is, how big its frame is and what it shows.
 */
public abstract strictfp class GameObject {

    static int nextObjectId = 1;

    /** Names this object in saves; prototypes keep 0. */
    public int objectId;
    public float posX;
    public float posY;
    public float posZ;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public Image image;
    public Paint paint = new Paint();
    /** Draw layer: 0 for wrecks, 5 for air; lower layers are drawn first. */
    public int pose = 2;

    protected GameObject(boolean isPrototype) {
        if (!isPrototype) {
            objectId = nextObjectId++;
        }
    }

    public void writeState(Config out) throws IOException {
        out.writeFloat(posX);
        out.writeFloat(posY);
        out.writeFloat(posZ);
        out.writeInt(pose);
    }

    public void readState(SaveReader in) throws IOException {
        posX = in.stream.readFloat();
        posY = in.stream.readFloat();
        posZ = in.stream.readFloat();
        pose = in.stream.readInt();
    }

    public void onDestroy() {
    }

    public void update(float delta) {
    }

    public boolean canUpdate(float delta) {
        return true;
    }

    public boolean draw(float delta) {
        return false;
    }

    public void updateAnimation(float delta) {
    }

    public void drawSelection(float delta) {
    }

    public void drawHealthBars(float delta) {
    }

    public void updateDamageEffects(float delta) {
    }

    public boolean drawMiniIcon() {
        return false;
    }

    public boolean isSelectableBy(Game game) {
        return false;
    }

    public boolean isFlying() {
        return false;
    }

    public boolean isAirborne() {
        return false;
    }

    public boolean isBelowGround() {
        return posZ <= -1.0F;
    }

    public boolean isBuilding() {
        return false;
    }

    /** Targets on water pass a turret's not-touching-water condition. */
    public boolean isTouchingWater() {
        return Loader.isWater(posX, posY);
    }

    public void setWidth(int width) {
        this.width = width;
        this.halfWidth = width / 2;
    }

    public void setHeight(int height) {
        this.height = height;
        this.halfHeight = height / 2;
    }

    public void setImage(Image image) {
        setImage(image, 1);
    }

    /** Shows the image as a strip of the given number of frames side by side. */
    public void setImage(Image image, int frames) {
        this.image = image;
        if (image != null) {
            setWidth(image.width / frames);
            setHeight(image.height);
        }
    }
}
