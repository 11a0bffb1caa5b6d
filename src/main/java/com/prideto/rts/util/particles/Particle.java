package com.prideto.rts.util.particles;

/**
 * One particle: position, speed, colour, size and remaining life.
 */
public final class Particle {
    public float x, y, z;
    public float xSpeed, ySpeed, zSpeed;
    public float life = 30;
    public int color = 0xFFFFFFFF;
    public float size = 2;
    public ParticleKind kind = ParticleKind.custom;
}
