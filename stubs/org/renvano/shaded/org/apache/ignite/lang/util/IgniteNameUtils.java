package org.renvano.shaded.org.apache.ignite.lang.util;

import java.util.Locale;

/**
 * Stand-in for the shaded public API's identifier parsing; no registry serves it.
 */
public final class IgniteNameUtils {
    private IgniteNameUtils() {
    }

    /**
     * Parses an identifier: a simple name (a letter or {@code _}, then letters, digits or {@code _}) is upper-cased; a
     * {@code "quoted"} one is returned as written without its quotes, {@code ""} standing for {@code "}.
     *
     * @throws IllegalArgumentException If the name is blank or malformed.
     */
    public static String parseIdentifier(String name) {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Identifier must not be blank: " + name);
        }

        if (name.charAt(0) == '"') {
            int end = name.length() - 1;
            String body = end < 2 || name.charAt(end) != '"' ? null : name.substring(1, end);

            if (body == null || body.replace("\"\"", "").indexOf('"') >= 0) {
                throw new IllegalArgumentException("Malformed identifier: " + name);
            }

            return body.replace("\"\"", "\"");
        }

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            if (!(c == '_' || (i == 0 ? Character.isLetter(c) : Character.isLetterOrDigit(c)))) {
                throw new IllegalArgumentException("Malformed identifier: " + name);
            }
        }

        return name.toUpperCase(Locale.ROOT);
    }
}
