package org.renvano.shaded.org.apache.ignite.lang;

/**
 * Stand-in for the shaded public API's query cursor; no registry serves it. Only named in signatures here.
 */
public interface Cursor<T> {
}
