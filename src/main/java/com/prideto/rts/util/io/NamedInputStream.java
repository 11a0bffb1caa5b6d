package com.prideto.rts.util.io;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that carries the name of the file it reads, for error messages.
 */
public class NamedInputStream extends FilterInputStream {

    private final String name;

    public NamedInputStream(InputStream in, String name) {
        super(in);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
