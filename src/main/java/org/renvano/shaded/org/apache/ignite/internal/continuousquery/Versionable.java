package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

/**
 * Object that has a version, such as a table schema.
 */
public interface Versionable {
    /**
     * Returns the version.
     *
     * @return Version.
     */
    int version();
}
