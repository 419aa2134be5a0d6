/*
 * Maps a stored integer code to a template run mode and back; parse turns any unknown code into
 * PAGE, so parse(7) gives PAGE.
 */
package com.fr.fs.web;

/**
 * How a scheduled template is run and shown. PAGE (0) is the default.
 */
public enum ShowType {
    PAGE(0), WRITE(1), VIEW(2), FORM(3);

    private int type;

    ShowType(int type) {
        this.type = type;
    }

    public int toInt() {
        return type;
    }

    public static ShowType parse(int type) {
        for (ShowType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return PAGE;
    }
}
