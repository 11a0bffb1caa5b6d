package com.prideto.rts.util.effects;

import com.prideto.rts.util.Game;

import java.util.ArrayList;

/**
 * Stand-in for the device's sound output: the game's sound effects by id. Playing one records it
 * (the count and the last one played, with its volume); no audio is produced here.
 */
public final class Effects {

    public static final int EXPLOSION = 0;
    public static final int SHOT_FLASH = 1;
    public static final int SPARK = 2;
    public static final int buildingDestroyed = 3;
    public static final int smoke = 4;

    /** Names of the built-in effects, then of the sounds loaded by name, by id. */
    public final ArrayList<String> names = new ArrayList<String>();
    public int playCount;
    public int lastPlayed = -1;
    public float lastVolume;

    public Effects() {
        names.add("explosion");
        names.add("shotFlash");
        names.add("spark");
        names.add("buildingDestroyed");
        names.add("smoke");
    }

    /** Plays the effect at a world point; -1 plays nothing. */
    public static void spawn(int id, float volume, float x, float y) {
        Game game = Game.getInstance();
        if (id >= 0 && game != null) {
            game.effects.play(id, volume);
        }
    }

    public void play(int id, float volume) {
        playCount++;
        lastPlayed = id;
        lastVolume = volume;
    }

    /** Registers a sound by name and returns its id; the same name gives the same id. */
    public int load(String name) {
        int id = names.indexOf(name);
        if (id == -1) {
            names.add(name);
            id = names.size() - 1;
        }
        return id;
    }
}
