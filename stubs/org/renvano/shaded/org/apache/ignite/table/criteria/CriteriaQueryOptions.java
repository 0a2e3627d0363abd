package org.renvano.shaded.org.apache.ignite.table.criteria;

/**
 * Stand-in for the shaded public API's criteria query options; no registry serves it. Only named in signatures here.
 */
public class CriteriaQueryOptions {
}
