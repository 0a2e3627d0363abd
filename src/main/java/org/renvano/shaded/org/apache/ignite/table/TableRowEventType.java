package org.renvano.shaded.org.apache.ignite.table;

/**
 * Type of a table row event.
 */
public enum TableRowEventType {
    /** A row was created. */
    CREATED,

    /** A row was updated. */
    UPDATED,

    /** A row was removed. */
    REMOVED
}
