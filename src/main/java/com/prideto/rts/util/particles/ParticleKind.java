/*
 * Sorts a particle is tagged with; new particles default to custom.
 */
package com.prideto.rts.util.particles;

public enum ParticleKind {
    custom, explosion, flash, trail
}
