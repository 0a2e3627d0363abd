package org.renvano.internal.license.configuration;

import org.renvano.shaded.org.apache.ignite.configuration.ConfigurationTree;
import org.renvano.shaded.org.apache.ignite.configuration.ConfigurationValue;

/**
 * Configuration of the native cluster license.
 */
public interface LicenseConfiguration extends ConfigurationTree<LicenseView, LicenseChange> {
    /**
     * @return Raw content of the license.
     */
    ConfigurationValue<String> content();

    /**
     * Direct interface to the tree.
     *
     * {@inheritDoc}
     */
    @Override
    LicenseConfiguration directProxy();
}
