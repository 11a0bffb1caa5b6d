package com.prideto.rts.units.transport;

/**
 * One canBuild entry of a unit file: a unit (or "setRally") this unit can build.
 */
public class BuildOption {
    public String name;
    public int position;
    public int techLevel;
    /** Build the target as a building action even when it is not a building. */
    public boolean forceNano;
}
