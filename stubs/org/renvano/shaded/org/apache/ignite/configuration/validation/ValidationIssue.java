package org.renvano.shaded.org.apache.ignite.configuration.validation;

/**
 * Stand-in for the shaded configuration framework's validation issue; no registry serves it.
 */
public class ValidationIssue {
    private final String key;

    private final String message;

    /** Creates an issue of the value under the key. */
    public ValidationIssue(String key, String message) {
        this.key = key;
        this.message = message;
    }

    /** Returns the key of the value. */
    public String key() {
        return key;
    }

    /** Returns the message. */
    public String message() {
        return message;
    }
}
