package org.renvano.shaded.org.apache.ignite.configuration;

/**
 * Stand-in for the shaded configuration framework's configuration leaf; no registry serves it. Only named in signatures here.
 */
public interface ConfigurationValue<T> {
}
