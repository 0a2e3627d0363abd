package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.UUID;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Request to scan the change log of one partition after a lower bound.
 */
public class ContinuousQueryRequest {
    private final int partId;

    private final long lowerBoundTimestamp;

    private final UUID lowerBoundRowId;

    private final int pageSize;

    private final byte eventTypes;

    private final String @Nullable [] columnNames;

    private final boolean skipOldEntries;

    private final int longPollingWaitTimeMs;

    private final @Nullable String remoteFilterSql;

    private final Object @Nullable [] remoteFilterArgs;

    /**
     * Constructor.
     *
     * @param partId Partition id.
     * @param lowerBoundTimestamp Hybrid timestamp of the lower bound, exclusive together with the row id.
     * @param lowerBoundRowId Row id of the lower bound.
     * @param pageSize Maximum number of rows to return.
     * @param eventTypes Event types, encoded by {@link ContinuousQueryUtils#encodeEventTypes}.
     * @param columnNames Columns to return, {@code null} for all.
     * @param skipOldEntries Whether old rows are left out.
     * @param longPollingWaitTimeMs How long the server may wait for new rows, in milliseconds.
     * @param remoteFilterSql Filter as SQL with {@code ?} parameters, {@code null} for none.
     * @param remoteFilterArgs Arguments of the filter.
     */
    public ContinuousQueryRequest(
            int partId,
            long lowerBoundTimestamp,
            UUID lowerBoundRowId,
            int pageSize,
            byte eventTypes,
            String @Nullable [] columnNames,
            boolean skipOldEntries,
            int longPollingWaitTimeMs,
            @Nullable String remoteFilterSql,
            Object @Nullable [] remoteFilterArgs
    ) {
        this.partId = partId;
        this.lowerBoundTimestamp = lowerBoundTimestamp;
        this.lowerBoundRowId = lowerBoundRowId;
        this.pageSize = pageSize;
        this.eventTypes = eventTypes;
        this.columnNames = columnNames;
        this.skipOldEntries = skipOldEntries;
        this.longPollingWaitTimeMs = longPollingWaitTimeMs;
        this.remoteFilterSql = remoteFilterSql;
        this.remoteFilterArgs = remoteFilterArgs;
    }

    /** @return Partition id. */
    public int partId() {
        return partId;
    }

    /** @return Hybrid timestamp of the lower bound. */
    public long lowerBoundTimestamp() {
        return lowerBoundTimestamp;
    }

    /** @return Row id of the lower bound. */
    public UUID lowerBoundRowId() {
        return lowerBoundRowId;
    }

    /** @return Maximum number of rows to return. */
    public int pageSize() {
        return pageSize;
    }

    /** @return Encoded event types. */
    public byte eventTypes() {
        return eventTypes;
    }

    /** @return Columns to return, {@code null} for all. */
    public String @Nullable [] columnNames() {
        return columnNames;
    }

    /** @return Whether old rows are left out. */
    public boolean skipOldEntries() {
        return skipOldEntries;
    }

    /** @return Long polling wait time, in milliseconds. */
    public int longPollingWaitTimeMs() {
        return longPollingWaitTimeMs;
    }

    /** @return Filter SQL, {@code null} for none. */
    public @Nullable String remoteFilterSql() {
        return remoteFilterSql;
    }

    /** @return Filter arguments. */
    public Object @Nullable [] remoteFilterArgs() {
        return remoteFilterArgs;
    }
}
