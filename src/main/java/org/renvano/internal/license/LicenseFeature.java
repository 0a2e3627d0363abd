package org.renvano.internal.license;

/**
 * Features that a license can allow.
 */
public enum LicenseFeature {
    /** Role-based access control. */
    RBAC,

    /** Near cache. */
    NEAR_CACHE,

    /** Continuous query. */
    CONTINUOUS_QUERY
}
