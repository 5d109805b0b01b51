package com.peltabex.android;

/**
 * Checked failure of an SDK operation (data store reads, action creation).
 */
public class PeltabexException extends Exception {

    public PeltabexException(String message) {
        super(message);
    }

    public PeltabexException(String message, Throwable cause) {
        super(message, cause);
    }
}
