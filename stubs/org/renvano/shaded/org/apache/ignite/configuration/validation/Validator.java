package org.renvano.shaded.org.apache.ignite.configuration.validation;

import java.lang.annotation.Annotation;

/**
 * Stand-in for the shaded configuration framework's validator of annotated values; no registry serves it.
 */
public interface Validator<A extends Annotation, VIEWT> {
    /** Validates the new value of the context, adding an issue to it for each problem found. */
    void validate(A annotation, ValidationContext<VIEWT> ctx);
}
