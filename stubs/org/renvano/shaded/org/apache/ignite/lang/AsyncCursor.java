package org.renvano.shaded.org.apache.ignite.lang;

/**
 * Stand-in for the shaded public API's asynchronous query cursor; no registry serves it. Only named in signatures here.
 */
public interface AsyncCursor<T> {
}
