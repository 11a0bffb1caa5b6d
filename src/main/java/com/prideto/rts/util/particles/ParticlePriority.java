package com.prideto.rts.util.particles;

/**
 * Lower priorities are refused first when many particles are alive.
 */
public enum ParticlePriority {
    verylow, low, normal, high
}
