package org.renvano.shaded.org.apache.ignite.lang;

import java.util.UUID;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded public API's error of a missing table; no registry serves it.
 */
public class TableNotFoundException extends IgniteException {
    /** Creates the error. */
    public TableNotFoundException(UUID traceId, int code, String message, @Nullable Throwable cause) {
        super(traceId, code, message, cause);
    }
}
