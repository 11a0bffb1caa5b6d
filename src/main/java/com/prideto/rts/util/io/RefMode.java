package com.prideto.rts.util.io;

/**
 * What SaveReader.readUnit does with an id that names no loaded unit.
 */
public enum RefMode {
    /** Log the missing id and return null. */
    warn,
    /** Fail the load with an IOException. */
    error
}
