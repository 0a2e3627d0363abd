package org.renvano.internal.license.configuration;

import java.util.function.Consumer;

import org.renvano.shaded.org.apache.ignite.internal.configuration.ClusterChange;

/**
 * Change of {@link LicenseExtensionView}.
 */
public interface LicenseExtensionChange extends LicenseExtensionView, ClusterChange {
    /**
     * Creates {@link LicenseChange} node under the current {@link LicenseExtensionChange}.
     *
     * @return {@link LicenseChange} instance.
     */
    LicenseChange changeLicense();

    /**
     * Applies changes from {@code change} parameter to configuration node associated with
     * current {@link LicenseExtensionChange}.
     *
     * @param change License change closure.
     * @return {@link LicenseExtensionChange} instance.
     */
    LicenseExtensionChange changeLicense(Consumer<LicenseChange> change);
}
