package org.renvano.shaded.org.apache.ignite.table;

import java.time.Instant;

/**
 * Watermark that starts a continuous query at a point of physical time.
 */
public class ContinuousQueryPhysicalTimeWatermark implements ContinuousQueryWatermark {
    private static final long serialVersionUID = 1L;

    private final Instant startTime;

    /**
     * Constructor.
     *
     * @param startTime Start time.
     */
    public ContinuousQueryPhysicalTimeWatermark(Instant startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the start time.
     *
     * @return Start time.
     */
    public Instant startTime() {
        return startTime;
    }
}
