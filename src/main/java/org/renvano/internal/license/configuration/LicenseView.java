package org.renvano.internal.license.configuration;

/**
 * View of {@link LicenseConfiguration}.
 */
public interface LicenseView {
    /**
     * @return Raw content of the license.
     */
    String content();
}
