package org.renvano.shaded.org.apache.ignite.tx;

/**
 * Stand-in for the shaded public API's transaction; no registry serves it. Only named in signatures here.
 */
public interface Transaction {
}
