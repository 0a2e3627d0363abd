package org.renvano.internal.license;

/**
 * Edition of the product that a license is issued for.
 */
public enum Edition {
    /** Standard edition. */
    STANDARD,

    /** Enterprise edition. */
    ENTERPRISE
}
