package org.renvano.internal.license.configuration;

/**
 * View of the configuration extension that holds the license.
 */
public interface LicenseExtensionView {
    /**
     * @return License configuration view.
     */
    LicenseView license();
}
