package com.prideto.rts.util.particles;

import android.graphics.Color;

/**
 * Looks shared by particles of the same sort.
 */
public final class ParticleStyles {

    /** Grey smoke that rises slowly and lasts. */
    public static void applySmoke(Particle p) {
        p.color = Color.argb(150, 90, 90, 90);
        p.size = 4;
        p.life = 60;
        p.zSpeed = 0.3f;
    }

    /** A short-lived yellow spark. */
    public static void applySpark(Particle p) {
        p.color = Color.argb(255, 255, 220, 60);
        p.size = 1.5f;
        p.life = 12;
        p.zSpeed = 0.6f;
    }
}
