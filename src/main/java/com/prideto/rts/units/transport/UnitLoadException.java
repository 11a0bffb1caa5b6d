package com.prideto.rts.units.transport;

/**
 * A save names a custom unit that is not loaded here, or whose checksum differs. The detail
 * holds extra information, such as both checksums, and may be empty.
 */
public class UnitLoadException extends Exception {

    private final String detail;

    public UnitLoadException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
