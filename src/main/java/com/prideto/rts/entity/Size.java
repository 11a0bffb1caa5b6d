package com.prideto.rts.entity;

/**
 * The size of an explosion.
 */
public enum Size {
    small, large
}
