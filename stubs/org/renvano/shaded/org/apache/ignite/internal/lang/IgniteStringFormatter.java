package org.renvano.shaded.org.apache.ignite.internal.lang;

/**
 * Stand-in for the shaded internal message formatter; no registry serves it.
 */
public final class IgniteStringFormatter {
    private IgniteStringFormatter() {
    }

    /** Fills each {@code {}} of the pattern with the next argument; placeholders past the last argument stay. */
    public static String format(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;

        for (int arg = 0, at; arg < args.length && (at = pattern.indexOf("{}", from)) >= 0; from = at + 2) {
            sb.append(pattern, from, at).append(args[arg++]);
        }

        return sb.append(pattern, from, pattern.length()).toString();
    }
}
