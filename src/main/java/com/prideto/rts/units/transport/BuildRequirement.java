package com.prideto.rts.units.transport;

/**
 * One builtFrom entry of a unit file: the name of a unit that can build this one.
 */
public class BuildRequirement {
    public String name;
    public int position;
}
