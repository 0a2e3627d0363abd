package org.renvano.shaded.org.apache.ignite.internal.lang;

import java.util.UUID;

import org.renvano.shaded.org.apache.ignite.lang.ErrorGroups;
import org.renvano.shaded.org.apache.ignite.lang.IgniteException;

/**
 * Stand-in for the shaded internal mapping of errors to public ones; no registry serves it.
 */
public final class IgniteExceptionMapperUtil {
    private IgniteExceptionMapperUtil() {
    }

    /**
     * Maps an error to a public one: an {@link IgniteException} stays as it is, an {@link IgniteInternalException} keeps its code
     * and message, anything else becomes an {@link ErrorGroups.Common#INTERNAL_ERR} with the original as cause.
     */
    public static Throwable mapToPublicException(Throwable t) {
        if (t instanceof IgniteException) {
            return t;
        }

        if (t instanceof IgniteInternalException) {
            return new IgniteException(UUID.randomUUID(), ((IgniteInternalException) t).code(), t.getMessage());
        }

        return new IgniteException(UUID.randomUUID(), ErrorGroups.Common.INTERNAL_ERR, t.getMessage(), t);
    }
}
