package org.renvano.shaded.org.apache.ignite.configuration;

/**
 * Stand-in for the shaded configuration framework's configuration node; no registry serves it.
 */
public interface ConfigurationTree<VIEWT, CHANGET> {
    /** Returns a proxy that reads the node's latest values directly. */
    ConfigurationTree<VIEWT, CHANGET> directProxy();
}
