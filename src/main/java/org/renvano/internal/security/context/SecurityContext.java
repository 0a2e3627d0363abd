package org.renvano.internal.security.context;

import java.util.Set;

import org.renvano.internal.rbac.privileges.Privilege;

/**
 * Security context of a user: the user's name and granted privileges.
 */
public class SecurityContext {
    private final String userName;

    private final Set<Privilege> privileges;

    /**
     * Constructor.
     *
     * @param userName User name.
     * @param privileges Granted privileges.
     */
    public SecurityContext(String userName, Set<Privilege> privileges) {
        this.userName = userName;
        this.privileges = privileges;
    }

    /**
     * @return User name.
     */
    public String userName() {
        return userName;
    }

    /**
     * @return Granted privileges.
     */
    public Set<Privilege> privileges() {
        return privileges;
    }
}
