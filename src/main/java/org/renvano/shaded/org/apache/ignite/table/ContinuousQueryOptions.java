package org.renvano.shaded.org.apache.ignite.table;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.apache.ignite.table.partition.Partition;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Options of a continuous query.
 */
public class ContinuousQueryOptions {
    /** Default options. */
    public static final ContinuousQueryOptions DEFAULT = builder().build();

    private final int pageSize;

    private final int pollIntervalMs;

    private final Executor executor;

    private final Set<TableRowEventType> eventTypes;

    private final @Nullable Set<Partition> partitions;

    private final @Nullable Set<String> columnNames;

    private final @Nullable ContinuousQueryWatermark watermark;

    private final @Nullable Criteria remoteFilter;

    private final boolean skipOldEntries;

    private final int longPollingWaitTimeMs;

    private final boolean enableEmptyBatches;

    private ContinuousQueryOptions(Builder b) {
        pageSize = b.pageSize;
        pollIntervalMs = b.pollIntervalMs;
        executor = b.executor;
        eventTypes = b.eventTypes;
        partitions = b.partitions;
        columnNames = b.columnNames;
        watermark = b.watermark;
        remoteFilter = b.remoteFilter;
        skipOldEntries = b.skipOldEntries;
        longPollingWaitTimeMs = b.longPollingWaitTimeMs;
        enableEmptyBatches = b.enableEmptyBatches;
    }

    /**
     * Creates a builder.
     *
     * @return Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /** @return Maximum number of events in one batch. */
    public int pageSize() {
        return pageSize;
    }

    /** @return Interval between polls of a partition, in milliseconds. */
    public int pollIntervalMs() {
        return pollIntervalMs;
    }

    /** @return Executor of the query's work and of the subscriber's calls. */
    public Executor executor() {
        return executor;
    }

    /** @return Event types to deliver. */
    public Set<TableRowEventType> eventTypes() {
        return eventTypes;
    }

    /** @return Partitions to query, {@code null} for all. */
    public @Nullable Set<Partition> partitions() {
        return partitions;
    }

    /** @return Columns to deliver, {@code null} for all. */
    public @Nullable Set<String> columnNames() {
        return columnNames;
    }

    /** @return Watermark to start from, {@code null} to start from now. */
    public @Nullable ContinuousQueryWatermark watermark() {
        return watermark;
    }

    /** @return Filter applied by the server, {@code null} for none. */
    public @Nullable Criteria remoteFilter() {
        return remoteFilter;
    }

    /** @return Whether old entries are left out of the events. */
    public boolean skipOldEntries() {
        return skipOldEntries;
    }

    /** @return How long the server may wait for new rows before answering, in milliseconds. */
    public int longPollingWaitTimeMs() {
        return longPollingWaitTimeMs;
    }

    /** @return Whether batches without events are delivered when the watermark moves. */
    public boolean enableEmptyBatches() {
        return enableEmptyBatches;
    }

    /**
     * Builder of {@link ContinuousQueryOptions}.
     */
    public static class Builder {
        private int pageSize = 1000;

        private int pollIntervalMs = 1000;

        private Executor executor = ForkJoinPool.commonPool();

        private Set<TableRowEventType> eventTypes = EnumSet.allOf(TableRowEventType.class);

        private @Nullable Set<Partition> partitions;

        private @Nullable Set<String> columnNames;

        private @Nullable ContinuousQueryWatermark watermark;

        private @Nullable Criteria remoteFilter;

        private boolean skipOldEntries;

        private int longPollingWaitTimeMs;

        private boolean enableEmptyBatches;

        /** Sets {@link ContinuousQueryOptions#pageSize()}. @return This builder. */
        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#pollIntervalMs()}. @return This builder. */
        public Builder pollIntervalMs(int pollIntervalMs) {
            this.pollIntervalMs = pollIntervalMs;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#executor()}. @return This builder. */
        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#eventTypes()}. @return This builder. */
        public Builder eventTypes(Set<TableRowEventType> eventTypes) {
            this.eventTypes = eventTypes;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#partitions()}. @return This builder. */
        public Builder partitions(@Nullable Set<Partition> partitions) {
            this.partitions = partitions;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#columnNames()}. @return This builder. */
        public Builder columnNames(@Nullable Set<String> columnNames) {
            this.columnNames = columnNames;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#watermark()}. @return This builder. */
        public Builder watermark(@Nullable ContinuousQueryWatermark watermark) {
            this.watermark = watermark;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#remoteFilter()}. @return This builder. */
        public Builder remoteFilter(@Nullable Criteria remoteFilter) {
            this.remoteFilter = remoteFilter;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#skipOldEntries()}. @return This builder. */
        public Builder skipOldEntries(boolean skipOldEntries) {
            this.skipOldEntries = skipOldEntries;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#longPollingWaitTimeMs()}. @return This builder. */
        public Builder longPollingWaitTimeMs(int longPollingWaitTimeMs) {
            this.longPollingWaitTimeMs = longPollingWaitTimeMs;
            return this;
        }

        /** Sets {@link ContinuousQueryOptions#enableEmptyBatches()}. @return This builder. */
        public Builder enableEmptyBatches(boolean enableEmptyBatches) {
            this.enableEmptyBatches = enableEmptyBatches;
            return this;
        }

        /**
         * Builds the options.
         *
         * @return Options.
         */
        public ContinuousQueryOptions build() {
            return new ContinuousQueryOptions(this);
        }
    }
}
