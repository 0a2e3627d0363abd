package org.renvano.shaded.org.apache.ignite.lang;

import java.util.UUID;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded public API's base unchecked error; no registry serves it.
 */
public class IgniteException extends RuntimeException implements TraceableException {
    private final UUID traceId;

    private final int code;

    /** Creates an error without a cause. */
    public IgniteException(UUID traceId, int code, String message) {
        this(traceId, code, message, null);
    }

    /** Creates an error with a cause. */
    public IgniteException(UUID traceId, int code, String message, @Nullable Throwable cause) {
        super(message, cause);

        this.traceId = traceId;
        this.code = code;
    }

    /** {@inheritDoc} */
    @Override
    public UUID traceId() {
        return traceId;
    }

    /** {@inheritDoc} */
    @Override
    public int code() {
        return code;
    }
}
