package com.prideto.rts.units.transport;

import android.graphics.Color;

/**
 * One projectile of a custom unit, read from a projectile_N section. The -1 defaults mean "not
 * set", which keeps the projectile's own default.
 */
public class ProjectileConfig {
    public int directDamage = 0;
    public int areaDamage = 0;
    public int areaRadius = 0;
    public float deflectionPower;
    public boolean targetGround;
    public int life = 100;
    public float speed = 3;
    public short frame;
    public boolean instant;
    public boolean ballistic;
    public boolean trailEffect;
    public boolean largeHitEffect;
    public float ballisticDelayMoveHeight = -1;
    public float ballisticHeight = -1;
    public float targetSpeed = 3;
    public boolean autoTargetingOnDeadTarget;
    public int color = Color.argb(255, 230, 230, 50);
    public float drawSize = -1;

    // Not read from the file.
    public float flightTime = 60;
    public float trailSpacing = 5;
    public boolean predictive = false;
    public boolean hitsAir = true;
}
