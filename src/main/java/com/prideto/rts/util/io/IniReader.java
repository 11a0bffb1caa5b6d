package com.prideto.rts.util.io;

import com.prideto.rts.units.transport.UnitConfigException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Reads an ini file: "[section]" headers, then "key: value" or "key=value" lines. Lines starting
 * with '#' or ';' are comments. Keys and values are trimmed, and a repeated key keeps its last
 * value. Section and key names are case-sensitive.
 *
 * The whole stream is read by the constructor; the stream itself is left open for the caller.
 */
public class IniReader {

    private final String path;
    private final int checksum;
    private HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

    /**
     * path names the file in error messages. A line that is neither a header, a comment nor a
     * key-value pair throws an IOException naming the line and path.
     */
    public IniReader(InputStream in, String path) throws IOException {
        this.path = path;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        byte[] data = bytes.toByteArray();

        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        checksum = (int) crc.getValue();

        parse(new String(data, StandardCharsets.UTF_8));
    }

    private void parse(String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        HashMap<String, String> current = section("");
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            if (lineNumber == 1 && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[")) {
                if (!line.endsWith("]")) {
                    throw new IOException("Unclosed section header on line " + lineNumber + " of " + path);
                }
                current = section(line.substring(1, line.length() - 1).trim());
                continue;
            }
            int colon = line.indexOf(':');
            int equals = line.indexOf('=');
            int split = colon == -1 ? equals : (equals == -1 ? colon : Math.min(colon, equals));
            if (split <= 0) {
                throw new IOException("Expected 'key: value' on line " + lineNumber + " of " + path);
            }
            current.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
        }
    }

    private HashMap<String, String> section(String name) {
        HashMap<String, String> keys = sections.get(name);
        if (keys == null) {
            keys = new HashMap<String, String>();
            sections.put(name, keys);
        }
        return keys;
    }

    /** The raw value, or null when the section or key is absent. */
    private String value(String section, String key) {
        HashMap<String, String> keys = sections.get(section);
        return keys == null ? null : keys.get(key);
    }

    private UnitConfigException missing(String section, String key) {
        return new UnitConfigException("Missing required key: [" + section + "] " + key + " in " + path);
    }

    private UnitConfigException badValue(String section, String key, String value, String expected) {
        return new UnitConfigException("Bad value for [" + section + "] " + key + " in " + path + ": '" + value
                + "' is not " + expected);
    }

    private int parseInt(String section, String key, String value) throws UnitConfigException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw badValue(section, key, value, "an integer");
        }
    }

    private float parseFloat(String section, String key, String value) throws UnitConfigException {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw badValue(section, key, value, "a number");
        }
    }

    private boolean parseBoolean(String section, String key, String value) throws UnitConfigException {
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        throw badValue(section, key, value, "true or false");
    }

    public String getString(String section, String key) throws UnitConfigException {
        String value = value(section, key);
        if (value == null) {
            throw missing(section, key);
        }
        return value;
    }

    public String getString(String section, String key, String defaultValue) {
        String value = value(section, key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String section, String key, int defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : parseInt(section, key, value);
    }

    /** Like getInt with an int default, but a null default can tell an absent key apart. */
    public Integer getInt(String section, String key, Integer defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : Integer.valueOf(parseInt(section, key, value));
    }

    public int getRequiredInt(String section, String key) throws UnitConfigException {
        return parseInt(section, key, getString(section, key));
    }

    public short getShort(String section, String key, short defaultValue) throws UnitConfigException {
        String value = value(section, key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Short.parseShort(value);
        } catch (NumberFormatException e) {
            throw badValue(section, key, value, "a short integer");
        }
    }

    public float getFloat(String section, String key, float defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : parseFloat(section, key, value);
    }

    /** Like getFloat with a float default, but a null default can tell an absent key apart. */
    public Float getFloat(String section, String key, Float defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : Float.valueOf(parseFloat(section, key, value));
    }

    public float getRequiredFloat(String section, String key) throws UnitConfigException {
        return parseFloat(section, key, getString(section, key));
    }

    public boolean getBoolean(String section, String key) throws UnitConfigException {
        return parseBoolean(section, key, getString(section, key));
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : parseBoolean(section, key, value);
    }

    /** Like getBoolean with a boolean default, but a null default can tell an absent key apart. */
    public Boolean getBoolean(String section, String key, Boolean defaultValue) throws UnitConfigException {
        String value = value(section, key);
        return value == null ? defaultValue : Boolean.valueOf(parseBoolean(section, key, value));
    }

    /**
     * A colour written as #RRGGBB (made opaque) or #AARRGGBB, returned as an ARGB int.
     */
    public int getColor(String section, String key, int defaultValue) throws UnitConfigException {
        String value = value(section, key);
        if (value == null) {
            return defaultValue;
        }
        String hex = value.startsWith("#") ? value.substring(1) : "";
        if (hex.length() != 6 && hex.length() != 8) {
            throw badValue(section, key, value, "a colour like #RRGGBB or #AARRGGBB");
        }
        int color = 0;
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                throw badValue(section, key, value, "a colour like #RRGGBB or #AARRGGBB");
            }
            color = (color << 4) | digit;
        }
        if (hex.length() == 6) {
            color |= 0xFF000000;
        }
        return color;
    }

    /** CRC32 of the file's bytes, so two copies of a unit file can be compared. */
    public int getChecksum() {
        return checksum;
    }

    /** Drops the parsed values. The stream given to the constructor is not closed here. */
    public void close() {
        sections = new HashMap<String, HashMap<String, String>>();
    }
}
