package com.zy.timetoolsgp.beans;

import java.io.Serializable;

/**
 * Envelope every server answer shares: a success flag and a message. Subclasses add their own
 * data field, each with its own type.
 */
public class NetBaseBean implements Serializable {
    private boolean is_success;
    private String message;

    public boolean isIs_success() {
        return is_success;
    }

    public String getMessage() {
        return message;
    }
}
