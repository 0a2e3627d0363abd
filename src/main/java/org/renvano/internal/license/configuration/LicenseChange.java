package org.renvano.internal.license.configuration;

/**
 * Change of {@link LicenseView}.
 */
public interface LicenseChange extends LicenseView {
    /**
     * Sets the raw content of the license.
     *
     * @param content Raw content of the license.
     * @return This change.
     */
    LicenseChange changeContent(String content);
}
