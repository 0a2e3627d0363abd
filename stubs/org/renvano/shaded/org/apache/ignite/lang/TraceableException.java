package org.renvano.shaded.org.apache.ignite.lang;

import java.util.UUID;

/**
 * Stand-in for the shaded public API's traceable error; no registry serves it.
 */
public interface TraceableException {
    /** Returns the trace id of the error. */
    UUID traceId();

    /** Returns the error code: group number in the high 16 bits, error number in the low 16. */
    int code();
}
