package com.prideto.rts.util.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's texts, read from one properties file in the assets.
 */
public final class Strings {

    static Properties texts = new Properties();
    /** Raised on every load, so cached translations know to refresh. */
    public static int languageIndex = 0;

    public static void load(InputStream in) throws IOException {
        Properties loaded = new Properties();
        loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        texts = loaded;
        languageIndex++;
    }

    /** A missing key comes back as the key itself. */
    public static String get(String key) {
        return texts.getProperty(key, key);
    }

    public static String get(String key, String fallback) {
        return texts.getProperty(key, fallback);
    }
}
