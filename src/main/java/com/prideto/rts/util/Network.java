package com.prideto.rts.util;

/**
 * Stand-in for the multiplayer connection: this build plays offline, so online stays false unless
 * a caller sets it.
 */
public final class Network {
    public boolean online = false;
}
