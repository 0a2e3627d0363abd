package org.renvano.shaded.org.apache.ignite.internal.util;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded internal string helpers; no registry serves it.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether the string is {@code null}, empty or only whitespace. */
    public static boolean nullOrBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }
}
