package org.renvano.internal.rbac.privileges;

/**
 * Action that a privilege allows.
 */
public enum Action {
    /** Reading from a table; takes a table name as selector. */
    READ_FROM_TABLE(true),

    /** Inserting into a table; takes a table name as selector. */
    INSERT_INTO_TABLE(true),

    /** Updating a table; takes a table name as selector. */
    UPDATE_TABLE(true),

    /** Deleting from a table; takes a table name as selector. */
    DELETE_FROM_TABLE(true),

    /** Creating a table; takes no selector. */
    CREATE_TABLE(false),

    /** Dropping a table; takes no selector. */
    DROP_TABLE(false);

    /** Whether the action takes a selector. */
    final boolean takesSelector;

    Action(boolean takesSelector) {
        this.takesSelector = takesSelector;
    }
}
