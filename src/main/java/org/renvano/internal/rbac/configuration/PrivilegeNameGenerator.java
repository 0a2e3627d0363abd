package org.renvano.internal.rbac.configuration;

import org.renvano.shaded.org.apache.ignite.internal.util.StringUtils;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Generates the names of privilege entries.
 */
public final class PrivilegeNameGenerator {
    private PrivilegeNameGenerator() {
    }

    /**
     * Generates the name of a privilege entry.
     *
     * @param action Action name.
     * @param on Selector, or {@code null} if none.
     * @return The action when {@code on} is null or blank, else {@code action:on}.
     */
    public static String privilegeName(String action, @Nullable String on) {
        return StringUtils.nullOrBlank(on) ? action : action + ":" + on;
    }
}
