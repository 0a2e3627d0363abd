package org.renvano.shaded.org.apache.ignite.internal.configuration;

/**
 * Stand-in for the shaded configuration framework's marker of cluster-wide changes; no registry serves it.
 */
public interface ClusterChange {
}
