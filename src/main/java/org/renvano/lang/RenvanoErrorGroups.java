package org.renvano.lang;

/**
 * Error codes of this code's own groups. A code holds its group number in the high 16 bits and its error number in the
 * low 16, as the shaded error groups do.
 */
public final class RenvanoErrorGroups {
    private RenvanoErrorGroups() {
    }

    private static int code(int group, int error) {
        return group << 16 | error;
    }

    /** License errors (group 1000). */
    public static final class License {
        /** The license doesn't allow a feature in use. */
        public static final int MISSING_REQUIRED_FEATURES = code(1000, 1);

        private License() {
        }
    }
}
