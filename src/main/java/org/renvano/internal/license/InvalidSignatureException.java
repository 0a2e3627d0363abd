package org.renvano.internal.license;

/**
 * Thrown when the signature of a license can't be checked.
 */
public class InvalidSignatureException extends Exception {
    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public InvalidSignatureException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message Error message.
     * @param cause Cause.
     */
    public InvalidSignatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
