package com.prideto.rts.game;

/**
 * How team colours are put into an image: pure green pixels take the team colour, or every
 * coloured pixel has its hue turned by the team's hue.
 */
public enum TeamColorMode {
    pureGreen, hueAdd
}
