package org.renvano.shaded.org.apache.ignite.table;

/**
 * Stand-in for the shaded public API's data streamer item; no registry serves it. Only named in signatures here.
 */
public interface DataStreamerItem<T> {
}
