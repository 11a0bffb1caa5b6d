package com.prideto.rts.util.io;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.ImageUtil;
import com.prideto.rts.util.Game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads a save game written by Config. Plain values are read through stream; units, teams and
 * section markers through the methods here.
 */
public class SaveReader {

    public final DataInputStream stream;

    /** The save format version, set by the game before unit states are read. */
    public int version;

    /** Units of the save by object id, filled by the game before unit states are read. */
    public HashMap<Integer, BaseUnit2> units = new HashMap<Integer, BaseUnit2>();

    public SaveReader(InputStream in) {
        this.stream = new DataInputStream(in);
    }

    /**
     * Reads a unit written by Config.writeUnit. -1 gives null. An id with no unit in units is
     * logged and gives null under RefMode.warn, and throws under RefMode.error.
     */
    public BaseUnit2 readUnit(RefMode mode) throws IOException {
        int id = stream.readInt();
        if (id == -1) {
            return null;
        }
        BaseUnit2 unit = units.get(id);
        if (unit == null) {
            if (mode == RefMode.warn) {
                Game.log("SaveReader", "Unit reference not found: " + id);
                return null;
            }
            throw new IOException("Unit reference not found: " + id);
        }
        return unit;
    }

    /** Reads a team written by Config.writeTeam. -1 gives null. */
    public ImageUtil readTeam() throws IOException {
        int id = stream.readInt();
        if (id == -1) {
            return null;
        }
        return ImageUtil.findById(id);
    }

    public void beginSection(String name, boolean unused) throws IOException {
        checkMarker(Config.SECTION_BEGIN, "start", name);
    }

    public void endSection(String name) throws IOException {
        checkMarker(Config.SECTION_END, "end", name);
    }

    private void checkMarker(int expected, String which, String name) throws IOException {
        int marker = stream.readInt();
        if (marker != expected) {
            throw new IOException("Save data out of step at " + which + " of section: " + name);
        }
        String found = stream.readUTF();
        if (!name.equals(found)) {
            throw new IOException("Expected " + which + " of section: " + name + " but found: " + found);
        }
    }
}
