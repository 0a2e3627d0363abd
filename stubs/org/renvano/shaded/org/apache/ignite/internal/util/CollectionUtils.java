package org.renvano.shaded.org.apache.ignite.internal.util;

import java.util.Collection;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded internal collection helpers; no registry serves it.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Returns the first element in iteration order, or {@code null} when the collection is empty. */
    public static <T> @Nullable T first(Collection<T> col) {
        return col.isEmpty() ? null : col.iterator().next();
    }
}
