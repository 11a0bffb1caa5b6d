package com.prideto.rts.util.io;

import com.prideto.rts.entity.BaseUnit2;
import com.prideto.rts.game.ImageUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a save game. Every value goes straight to the data stream in the order it is written,
 * and SaveReader must read it back in the same order.
 */
public class Config {

    /** Written before a section name by beginSection. */
    static final int SECTION_BEGIN = 0x53454342;
    /** Written before a section name by endSection. */
    static final int SECTION_END = 0x53454345;

    public final DataOutputStream stream;

    public Config(OutputStream out) {
        this.stream = new DataOutputStream(out);
    }

    public void writeInt(int value) throws IOException {
        stream.writeInt(value);
    }

    public void writeFloat(float value) throws IOException {
        stream.writeFloat(value);
    }

    public void writeBoolean(boolean value) throws IOException {
        stream.writeBoolean(value);
    }

    public void writeLong(long value) throws IOException {
        stream.writeLong(value);
    }

    /** Only the low 8 bits are written. */
    public void writeByte(int value) throws IOException {
        stream.writeByte(value);
    }

    public void writeString(String value) throws IOException {
        stream.writeUTF(value);
    }

    /**
     * A unit is stored as its object id, or -1 for null. The reader resolves the id against the
     * units it has already created.
     */
    public void writeUnit(BaseUnit2 unit) throws IOException {
        stream.writeInt(unit == null ? -1 : unit.objectId);
    }

    /** A team is stored as its id, or -1 for null. */
    public void writeTeam(ImageUtil team) throws IOException {
        stream.writeInt(team == null ? -1 : team.id);
    }

    /**
     * Writes a marker with the section name, which SaveReader.beginSection checks so a reader
     * that drifted out of step fails at the section it broke in.
     */
    public void beginSection(String name, boolean unused) throws IOException {
        stream.writeInt(SECTION_BEGIN);
        stream.writeUTF(name);
    }

    public void endSection(String name) throws IOException {
        stream.writeInt(SECTION_END);
        stream.writeUTF(name);
    }

    public void flush() throws IOException {
        stream.flush();
    }

    public void close() throws IOException {
        stream.close();
    }
}
