package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of a continuous query.
 */
public class ContinuousQueryMetrics implements ContinuousQueryMetricSink {
    private final AtomicLong requestsSent = new AtomicLong();

    private final AtomicLong eventsReceived = new AtomicLong();

    /** {@inheritDoc} */
    @Override
    public void continuousQueryRequestsSentAdd(long delta) {
        requestsSent.addAndGet(delta);
    }

    /** {@inheritDoc} */
    @Override
    public void continuousQueryEventsReceivedAdd(long delta) {
        eventsReceived.addAndGet(delta);
    }

    /** @return Number of scan requests sent. */
    public long requestsSent() {
        return requestsSent.get();
    }

    /** @return Number of events received. */
    public long eventsReceived() {
        return eventsReceived.get();
    }
}
