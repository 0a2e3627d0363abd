package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

/**
 * Status of a partition scan of a continuous query.
 */
public enum ContinuousQueryScanResultStatus {
    /** The scan may go on. */
    OK,

    /** The end of the change log was reached because the table was dropped. */
    END_OF_LOG_REACHED_TABLE_DROPPED,

    /** The lower bound lies before the history the partition keeps. */
    LOWER_BOUND_TOO_OLD
}
