package org.renvano.internal.rbac.configuration;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Configuration view of a privilege.
 */
public interface PrivilegeView {
    /**
     * @return Name of the action.
     */
    String action();

    /**
     * @return Selector the privilege is limited to, or {@code null} if none.
     */
    @Nullable String on();
}
