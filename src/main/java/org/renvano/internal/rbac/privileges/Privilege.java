package org.renvano.internal.rbac.privileges;

import java.util.Objects;

import org.renvano.internal.rbac.privileges.exception.IllegalPrivilegeException;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Privilege: an action, optionally limited to a selector (a table name). Without a selector it covers every one.
 */
public class Privilege {
    private final Action action;

    private final @Nullable String selector;

    private Privilege(Action action, @Nullable String selector) {
        this.action = action;
        this.selector = selector;
    }

    /**
     * Makes a privilege of the given action without a selector.
     *
     * @param action Action.
     * @return Privilege.
     */
    public static Privilege fromAction(Action action) {
        return new Privilege(action, null);
    }

    /**
     * @return New builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return Action.
     */
    public Action action() {
        return action;
    }

    /**
     * @return Selector, or {@code null} if none.
     */
    public @Nullable String selector() {
        return selector;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Privilege)) {
            return false;
        }

        Privilege other = (Privilege) o;

        return action == other.action && Objects.equals(selector, other.selector);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return Objects.hash(action, selector);
    }

    /**
     * Builder of {@link Privilege}.
     */
    public static class Builder {
        private @Nullable Action action;

        private @Nullable String selector;

        /**
         * Sets the action.
         *
         * @param action Action.
         * @return This builder.
         */
        public Builder action(Action action) {
            this.action = action;

            return this;
        }

        /**
         * Sets the selector.
         *
         * @param selector Selector.
         * @return This builder.
         */
        public Builder selector(String selector) {
            this.selector = selector;

            return this;
        }

        /**
         * Builds the privilege.
         *
         * @return Privilege.
         * @throws IllegalPrivilegeException If no action was set, or a selector was given to an action that takes none.
         */
        public Privilege build() {
            if (action == null) {
                throw new IllegalPrivilegeException("Privilege action is not set");
            }

            if (selector != null && !action.takesSelector) {
                throw new IllegalPrivilegeException("Action " + action + " doesn't take a selector");
            }

            return new Privilege(action, selector);
        }
    }
}
