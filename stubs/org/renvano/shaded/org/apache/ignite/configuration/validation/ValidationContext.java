package org.renvano.shaded.org.apache.ignite.configuration.validation;

/**
 * Stand-in for the shaded configuration framework's validation context; no registry serves it.
 */
public interface ValidationContext<VIEWT> {
    /** Returns the key of the value being validated. */
    String currentKey();

    /** Returns the new value. */
    VIEWT getNewValue();

    /** Reports an issue. */
    void addIssue(ValidationIssue issue);
}
