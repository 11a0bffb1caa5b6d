package com.prideto.rts.entity;

import java.util.ArrayList;

/**
 * The actions a kind offers at one tech level.
 */
public final class BuildList {
    public final ArrayList items = new ArrayList();
}
