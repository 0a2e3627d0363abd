package org.renvano.shaded.org.apache.ignite.configuration;

import java.util.List;

/**
 * Stand-in for the shaded configuration framework's view of a named list; no registry serves it.
 */
public interface NamedListView<VIEWT> {
    /** Returns the keys of the list in order. */
    List<String> namedListKeys();

    /** Returns the element under the key. */
    VIEWT get(String key);
}
