package org.renvano.shaded.org.apache.ignite.internal.util;

/**
 * Stand-in for the shaded internal general helpers; no registry serves it.
 */
public final class IgniteUtils {
    private IgniteUtils() {
    }

    /** Closes each non-null resource in order; the first failure is thrown with the later ones suppressed. */
    public static void closeAll(AutoCloseable... closeables) throws Exception {
        Exception first = null;

        for (AutoCloseable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                if (first == null) {
                    first = e;
                } else {
                    first.addSuppressed(e);
                }
            }
        }

        if (first != null) {
            throw first;
        }
    }
}
