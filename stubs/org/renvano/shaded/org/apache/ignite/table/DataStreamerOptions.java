package org.renvano.shaded.org.apache.ignite.table;

/**
 * Stand-in for the shaded public API's data streamer options; no registry serves it. Only named in signatures here.
 */
public class DataStreamerOptions {
}
