package com.prideto.rts.units.transport;

/**
 * A unit ini file is missing a required key or holds a value of the wrong kind.
 */
public class UnitConfigException extends Exception {

    public UnitConfigException(String message) {
        super(message);
    }
}
