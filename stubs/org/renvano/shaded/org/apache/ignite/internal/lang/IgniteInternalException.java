package org.renvano.shaded.org.apache.ignite.internal.lang;

/**
 * Stand-in for the shaded internal unchecked error with a code; no registry serves it.
 */
public class IgniteInternalException extends RuntimeException {
    private final int code;

    /** Creates the error. */
    public IgniteInternalException(int code, String message) {
        super(message);

        this.code = code;
    }

    /** Returns the error code. */
    public int code() {
        return code;
    }
}
