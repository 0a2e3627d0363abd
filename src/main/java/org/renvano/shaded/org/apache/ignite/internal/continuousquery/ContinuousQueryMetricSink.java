package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

/**
 * Metric sink for continuous query execution.
 */
public interface ContinuousQueryMetricSink {

    void continuousQueryRequestsSentAdd(long delta);

    /**
     * Called once per non-empty page with its row count.
     */
    void continuousQueryEventsReceivedAdd(long delta);
}
