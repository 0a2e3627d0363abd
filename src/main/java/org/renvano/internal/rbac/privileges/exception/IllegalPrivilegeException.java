package org.renvano.internal.rbac.privileges.exception;

/**
 * Thrown when a privilege can't be built from the given parts.
 */
public class IllegalPrivilegeException extends RuntimeException {
    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public IllegalPrivilegeException(String message) {
        super(message);
    }
}
