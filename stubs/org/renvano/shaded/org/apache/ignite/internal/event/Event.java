package org.renvano.shaded.org.apache.ignite.internal.event;

/**
 * Stand-in for the shaded internal event marker; no registry serves it.
 */
public interface Event {
}
