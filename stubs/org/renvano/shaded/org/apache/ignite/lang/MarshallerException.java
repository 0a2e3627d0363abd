package org.renvano.shaded.org.apache.ignite.lang;

import java.util.UUID;

/**
 * Stand-in for the shaded public API's error of a failed row mapping; no registry serves it.
 */
public class MarshallerException extends IgniteException {
    /** Creates the error for the given failure, with {@link ErrorGroups.Marshalling#COMMON_ERR}. */
    public MarshallerException(Throwable cause) {
        super(UUID.randomUUID(), ErrorGroups.Marshalling.COMMON_ERR, cause.getMessage(), cause);
    }
}
