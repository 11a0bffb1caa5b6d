package com.prideto.rts.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Number helpers. Angles are in degrees.
 */
public final strictfp class MathUtil {

    static final Random random = new Random();

    /** Moves value towards 0 by step and stops there, from either side. */
    public static float countDown(float value, float step) {
        if (value > 0) {
            return value > step ? value - step : 0;
        }
        return -value > step ? value + step : 0;
    }

    /** Moves value towards target by at most step. */
    public static float moveToward(float value, float target, float step) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(distanceSq(x1, y1, x2, y2));
    }

    public static float distanceSq(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /** The bearing from the first point to the second. */
    public static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static float randomRange(float from, float to) {
        return from + random.nextFloat() * (to - from);
    }

    /** The folder part of a path: "units/tank/tank.ini" gives "units/tank". */
    public static String getFolderPath(String path) {
        int slash = path.lastIndexOf('/');
        return slash == -1 ? "" : path.substring(0, slash);
    }

    /** Opens an asset of the running game, or returns null when it is missing. */
    public static InputStream openStream(String path) {
        try {
            return Game.getInstance().activity.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }
}
