package org.renvano.shaded.org.apache.ignite.table.partition;

/**
 * Stand-in for the shaded public API's table partition; no registry serves it.
 */
public interface Partition {
    /** Returns the partition id. */
    long id();
}
