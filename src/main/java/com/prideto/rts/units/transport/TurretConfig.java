package com.prideto.rts.units.transport;

/**
 * One turret of a custom unit, read from a turret_N section. Null boxed fields mean "not set",
 * and the unit-wide value is used instead.
 */
public class TurretConfig {
    /** Offset from the body, or from the parent turret when attachedTo is set. */
    public float x;
    public float y;
    public float idleDir;
    /** -1 means no delay of its own. */
    public float delay = -1;
    public float warmup;
    /** 0-based index of the parent turret, or -1 for the body. */
    public int attachedTo = -1;
    public int slaveTo = -1;
    public boolean canShoot = true;
    /** -1 hides the turret. */
    public int imageIndex = -1;
    /** Sound effect id, or -1 for none. */
    public int shootSound = -1;
    public float shootSoundVolume = 1;
    public float shootFlame;
    public float shootLight;
    public TargetFilter canAttackFlyingUnits;
    public TargetFilter canAttackLandUnits;
    public TargetFilter canAttackUnderwaterUnits;
    public TargetFilter canAttackNotTouchingWaterUnits;
    public TargetFilter canAttackCondition;
    /** Index into the unit's projectiles. */
    public int projectile = 0;
    public Float turnSpeed;
    public Float size;
    /** 1-based index of the turret whose firing resets this one's delay, or null. */
    public Integer linkDelayWithTurret;

    /** "small" or "large" muzzle flash, or null for none. Not read from the file. */
    public String flashSize = null;
    /** Particle spawned at the muzzle, or null for none. Not read from the file. */
    public Integer muzzleParticle = null;
    /** A negative range falls back to the unit's turretRange. Not read from the file. */
    public float range = -1;
    public float speed = 1;
    public int slot = 0;
}
