package com.prideto.rts.util;

/**
 * The parts of a frame the profiler times.
 */
public enum ProfileSection {
    total("Total"),
    update("Update"),
    draw("Draw");

    final String label;

    ProfileSection(String label) {
        this.label = label;
    }

    public int index() {
        return ordinal();
    }

    public String label() {
        return label;
    }
}
