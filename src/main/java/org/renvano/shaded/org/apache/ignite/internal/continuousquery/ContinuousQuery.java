/*
 * Streams row change events from a set of table partitions to a Flow subscriber as batches. run
 * gives the subscriber a Subscription and starts one polling chain per selected partition. Each
 * chain sends a request from that partition's lower bound (a timestamp plus a row id) and handles
 * the reply under subscriberLock. It then moves the bound forward and schedules the next request,
 * either at once or through the delayed executor. Delivery is gated by the demand counted in
 * requested. Polling ends on cancel, on a delivered error, or when every partition reports a
 * non-OK status, which is turned into an error.
 */
package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Flow;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;

import org.renvano.shaded.org.apache.ignite.internal.hlc.HybridTimestamp;
import org.renvano.shaded.org.apache.ignite.internal.lang.IgniteExceptionMapperUtil;
import org.renvano.shaded.org.apache.ignite.internal.lang.IgniteStringFormatter;
import org.renvano.shaded.org.apache.ignite.internal.logger.IgniteLogger;
import org.renvano.shaded.org.apache.ignite.internal.logger.Loggers;
import org.renvano.shaded.org.apache.ignite.internal.table.criteria.SqlSerializer;
import org.renvano.shaded.org.apache.ignite.internal.util.ExceptionUtils;
import org.renvano.shaded.org.apache.ignite.lang.ErrorGroups;
import org.renvano.shaded.org.apache.ignite.lang.IgniteException;
import org.renvano.shaded.org.apache.ignite.lang.MarshallerException;
import org.renvano.shaded.org.apache.ignite.lang.TableNotFoundException;
import org.renvano.shaded.org.apache.ignite.lang.TraceableException;
import org.renvano.shaded.org.apache.ignite.lang.util.IgniteNameUtils;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryPhysicalTimeWatermark;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryTransactionWatermark;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryTransactionWatermarkUtils;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryWatermark;
import org.renvano.shaded.org.apache.ignite.table.QualifiedName;
import org.renvano.shaded.org.apache.ignite.table.TableRowEvent;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.apache.ignite.table.partition.Partition;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Continuous query subscription control.
 */
public class ContinuousQuery<RowT, SchemaT extends Versionable, EntryT> {

    /**
     * Error codes that make iteratePartition send the same partition request again after the poll
     * delay instead of failing the query; isRetriable matches them against the unwrapped cause's
     * code.
     */
    private static final Set<Integer> RETRIABLE_ERROR_CODES = Set.of(
            ErrorGroups.Common.NODE_STOPPING_ERR,
            ErrorGroups.Replicator.REPLICA_TIMEOUT_ERR,
            ErrorGroups.Replicator.REPLICA_UNAVAILABLE_ERR,
            ErrorGroups.Replicator.REPLICA_STOPPING_ERR,
            ErrorGroups.Replicator.REPLICA_ABSENT_ERR,
            ErrorGroups.Replicator.GROUP_OVERLOADED_ERR,
            ErrorGroups.Replicator.GROUP_UNAVAILABLE_ERR
    );

    private final IgniteLogger log = Loggers.forClass(ContinuousQuery.class);

    private final Flow.Subscriber<TableRowEventBatch<EntryT>> subscriber;

    private final ContinuousQueryOptions options;

    private final QualifiedName tableName;

    /**
     * Event types from the options, encoded into one byte once and sent unchanged with every
     * request.
     */
    private final byte eventTypes;

    /**
     * Parsed identifiers of the requested columns, or null when the options name no columns.
     */
    private final String[] columnNames;

    private final BiFunction<RowT, SchemaT, EntryT> mapper;

    private final ContinuousQueryRequestSender<RowT, SchemaT> requestSender;

    /**
     * Outstanding subscriber demand. request adds to it and each non-empty batch takes one off, so
     * it counts batches, not rows.
     */
    private final AtomicLong requested = new AtomicLong(0);

    /**
     * Partition ids to poll. Position in this array is the partIndex used by statuses, while the
     * lower-bound arrays are indexed by the partition id itself.
     */
    private final int[] partitionSet;

    /**
     * Per partition id, the row id part of the next request's lower bound; entries of partitions
     * not in partitionSet stay null.
     */
    private final UUID[] lowerBoundRowIds;

    /**
     * Per partition id, the hybrid timestamp paired with lowerBoundRowIds. Both arrays are handed
     * to every batch the subscriber receives.
     */
    private final long[] lowerBoundTimestamps;

    /**
     * One status per partIndex. A partition is no longer polled once its status leaves OK, and the
     * query finishes when none is OK.
     */
    private final ContinuousQueryScanResultStatus[] statuses;

    /**
     * Runs delayed polls and postponed deliveries after pollIntervalMs; request calls flush on it
     * when demand rises from zero.
     */
    private final FlushableDelayedExecutor delayedExecutor;

    private final ContinuousQueryMetricSink metrics;

    /**
     * Set once, by cancel or onError. Handlers check it so that nothing further reaches the
     * subscriber after a terminal signal.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    // Reused between batches of events sent to the subscriber. Guarded by subscriberLock.
    private final ArrayList<TableRowEvent<EntryT>> batchRows;

    // Serializes calls to the subscriber. See inSubscriberLock method.
    private final ReentrantLock subscriberLock = new ReentrantLock();

    // Reschedules actions when subscriberLock is already held by the current thread. See inSubscriberLock method.
    private final Executor lockRetryExecutor;

    /**
     * SQL text and arguments built once from the remote filter criteria and sent with every
     * request; both stay null when no filter is set.
     */
    @Nullable
    private final String remoteFilterSql;

    private final Object @Nullable [] remoteFilterArgs;

    /**
     * Resolves the options and partition set and computes each selected partition's starting
     * bound, then builds the executors and the remote filter. Nothing is sent until run is called.
     */
    public ContinuousQuery(
            Flow.Subscriber<TableRowEventBatch<EntryT>> subscriber,
            @Nullable ContinuousQueryOptions options,
            BiFunction<RowT, SchemaT, EntryT> mapper,
            ContinuousQueryRequestSender<RowT, SchemaT> requestSender,
            ContinuousQueryMetricSink metrics,
            int partitions,
            QualifiedName tableName,
            @Nullable HybridTimestamp observableTimestamp
    ) {
        assert subscriber != null : "Subscriber != null";
        assert mapper != null : "Mapper != null";
        assert requestSender != null : "Request sender != null";

        this.subscriber = subscriber;
        // A null options argument falls back to ContinuousQueryOptions.DEFAULT, so this.options is
        // used from here on, never the parameter.
        this.options = options == null ? ContinuousQueryOptions.DEFAULT : options;
        this.tableName = tableName;
        this.eventTypes = ContinuousQueryUtils.encodeEventTypes(this.options.eventTypes());
        this.mapper = mapper;
        this.requestSender = requestSender;
        this.metrics = metrics;

        // Throws IllegalArgumentException for a null, out-of-range or oversized partition set,
        // before any other state is built.
        this.partitionSet = initPartitionSet(partitions, this.options.partitions());
        this.columnNames = parsedColumnNames(this.options.columnNames());

        // Sized by the table's partition count rather than by partitionSet, because these arrays
        // are indexed by partition id.
        this.lowerBoundRowIds = new UUID[partitions];
        this.lowerBoundTimestamps = new long[partitions];
        this.statuses = new ContinuousQueryScanResultStatus[partitionSet.length];
        Arrays.fill(statuses, ContinuousQueryScanResultStatus.OK);

        batchRows = new ArrayList<>(this.options.pageSize());

        ContinuousQueryWatermark watermark = this.options.watermark();

        // An event watermark resumes from stored positions and must hold one row id and one
        // timestamp per table partition. Only the selected partitions need a row id. Example: 4
        // table partitions with partitions {1, 3} need arrays of length 4 with rowIds[1] and
        // rowIds[3] non-null; rowIds[0] may be null.
        if (watermark instanceof ContinuousQueryEventWatermark) {
            ContinuousQueryEventWatermark wm = (ContinuousQueryEventWatermark) watermark;
            Objects.requireNonNull(wm.rowIds());
            Objects.requireNonNull(wm.timestamps());

            if (wm.rowIds().length != partitions) {
                throw new IllegalArgumentException("Partition count mismatch in rowIds: expected=" + partitions
                        + ", actual=" + wm.rowIds().length);
            }
            if (wm.timestamps().length != partitions) {
                throw new IllegalArgumentException("Partition count mismatch in timestamps: expected=" + partitions
                        + ", actual=" + wm.timestamps().length);
            }

            for (int partId : partitionSet) {
                UUID rowId = wm.rowIds()[partId];
                long ts = wm.timestamps()[partId];

                if (rowId == null) {
                    throw new IllegalArgumentException("Continuous query watermark is incomplete, partition " + partId
                            + " is missing. Make sure to use the same set of partitions"
                            + " in ContinuousQueryOptions.partitions to resume the query.");
                }

                lowerBoundRowIds[partId] = rowId;
                lowerBoundTimestamps[partId] = ts;
            }
        } else {
            // Any other watermark, or none, starts every selected partition at the same timestamp
            // from getStartHybridTs, paired with this zeroed row id.
            UUID lowestRowId = new UUID(0, 0);

            long startHybridTs = getStartHybridTs(observableTimestamp, watermark);

            for (int partId : partitionSet) {
                lowerBoundRowIds[partId] = lowestRowId;
                lowerBoundTimestamps[partId] = startHybridTs;
            }
        }

        this.delayedExecutor = new FlushableDelayedExecutor(this.options.pollIntervalMs(), TimeUnit.MILLISECONDS,
                this.options.executor());

        // inSubscriberLock reschedules reentrant calls here, about 1 ms later on the options
        // executor, so they run after the current holder has released the lock.
        this.lockRetryExecutor = CompletableFuture.delayedExecutor(1, TimeUnit.MILLISECONDS, this.options.executor());

        Criteria remoteFilter = this.options.remoteFilter();
        if (remoteFilter != null) {
            // The serializer is built so that simple column names in the filter fail with the
            // given message; the filter's columns must be qualified, as in the example text.
            SqlSerializer serializer = new SqlSerializer.Builder()
                    .qualifiedColumnError(null)
                    .simpleColumnError("Qualified column names are required for continuous query remote filter."
                            + " For example: 'OLD.SIZE > 10 AND CUR.PRICE = 20'")
                    .build();

            serializer.visit(remoteFilter, null);
            remoteFilterSql = serializer.toString();
            remoteFilterArgs = serializer.getArguments();
        } else {
            remoteFilterSql = null;
            remoteFilterArgs = null;
        }
    }

    /**
     * Start querying. {@link ContinuousQuery#subscriber} receives events until the subscription is cancelled or an error occurs.
     */
    public void run() {
        Flow.Subscription subscription = new Flow.Subscription() {
            @Override
            public void request(long demand) {
                // Non-positive demand sends an error to the subscriber under the lock and also
                // throws to the caller.
                if (demand <= 0) {
                    inSubscriberLock(() -> onError(new IllegalArgumentException("Demand must be positive")));

                    throw new IllegalArgumentException("Demand must be positive");
                }

                // Only the step from zero demand to positive calls flush, so postponed deliveries
                // and delayed polls can run without waiting out the poll interval.
                long oldRequested = requested.getAndAdd(demand);
                if (oldRequested == 0) {
                    delayedExecutor.flush();
                }
            }

            @Override
            public void cancel() {
                // compareAndSet on the flag shared with onError means onComplete is sent at most
                // once and never after onError.
                if (stopped.compareAndSet(false, true)) {
                    inSubscriberLock(subscriber::onComplete);
                }
            }
        };

        // onSubscribe runs under the lock before polling starts, so the subscriber sees it before
        // any onNext or onError.
        inSubscriberLock(() -> subscriber.onSubscribe(subscription));
        options.executor().execute(this::beginIterate);
    }

    /**
     * Starts one independent request chain per selected partition; each chain schedules its own
     * next step, so this loop runs only once.
     */
    private void beginIterate() {
        for (int partIndex = 0; partIndex < partitionSet.length; partIndex++) {
            iteratePartition(partIndex);
        }
    }

    /**
     * A chain ends here once its partition has a final status or the query has stopped.
     */
    private void iteratePartition(int partIndex) {
        if (statuses[partIndex] != ContinuousQueryScanResultStatus.OK || stopped.get()) {
            return;
        }

        int partId = partitionSet[partIndex];

        ContinuousQueryRequest req = new ContinuousQueryRequest(partId, lowerBoundTimestamps[partId], lowerBoundRowIds[partId],
                options.pageSize(), eventTypes, columnNames, options.skipOldEntries(), options.longPollingWaitTimeMs(),
                remoteFilterSql, remoteFilterArgs);

        CompletableFuture<ContinuousQueryScanResultWithSchema<RowT, SchemaT>> fut = requestSender.sendContinuousQueryRequest(req);
        metrics.continuousQueryRequestsSentAdd(1);

        // The reply is handled on the options executor and under subscriberLock, so replies from
        // different partitions never reach the subscriber, batchRows or the bound arrays at the
        // same time.
        fut.whenCompleteAsync((v, e) -> inSubscriberLock(() -> {
            if (e != null) {
                // A retriable error re-runs this partition after the poll delay with unchanged
                // bounds. Any other error, or any error after stopping, goes to onError, which
                // ignores it if the query has already stopped.
                if (stopped.get() || !isRetriable(e)) { // Unsubscribe overrides any other logic.
                    onError(e);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Retrying continuous query partition request [partId={}]", e, partId);
                    }

                    delayedExecutor.execute(() -> iteratePartition(partIndex));
                }
                return;
            }

            handleCqResSafe(partIndex, v);
        }), options.executor());
    }

    /**
     * Any failure while handling a reply, such as a MarshallerException from map or an exception
     * thrown by onNext, is passed to onError and stops the whole query.
     */
    private void handleCqResSafe(int partIndex, ContinuousQueryScanResultWithSchema<RowT, SchemaT> cqRes) {
        assert subscriberLock.isHeldByCurrentThread();

        try {
            handleCqRes(partIndex, cqRes);
        } catch (Throwable t) {
            onError(t);
        }
    }

    /**
     * Called only under subscriberLock. It delivers the reply's rows or moves the bound forward to
     * the safe time, records a final status, and schedules this partition's next step.
     */
    private void handleCqRes(int partIndex, ContinuousQueryScanResultWithSchema<RowT, SchemaT> cqRes) throws Exception {
        assert subscriberLock.isHeldByCurrentThread();

        if (stopped.get()) {
            return;
        }

        int partId = partitionSet[partIndex];
        if (!cqRes.result().rows().isEmpty()) {
            // Demand is taken before the batch is built. If it is zero, nothing is taken and this
            // same reply is handled again after the delay. No new request for the partition goes
            // out until it is delivered.
            long oldRequested = requested.getAndUpdate(x -> x > 0 ? x - 1 : x); // Atomically decrement while > 0.

            if (oldRequested == 0) {
                delayedExecutor.execute(() -> inSubscriberLock(() -> handleCqResSafe(partIndex, cqRes)));
                return;
            }

            List<? extends RowUpdateInfo<RowT>> rows = cqRes.result().rows();
            int schemaVersion = cqRes.schema().version();

            metrics.continuousQueryEventsReceivedAdd(rows.size());

            // The shared list is cleared and refilled for every batch, which is only done under
            // the lock.
            batchRows.clear();
            try (TableRowEventBatchImpl<EntryT> batch = new TableRowEventBatchImpl<>(batchRows, rows, lowerBoundRowIds,
                    lowerBoundTimestamps, partId, schemaVersion)) {
                for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
                    RowUpdateInfo<RowT> row = rows.get(rowIdx);

                    EntryT entry = map(row.row(), cqRes.schema());
                    EntryT oldEntry = map(row.oldRow(), cqRes.schema());

                    // Advance the lower bound to this row.
                    lowerBoundTimestamps[partId] = row.timestamp().longValue();
                    lowerBoundRowIds[partId] = row.rowUuid();

                    batchRows.add(new TableRowEventImpl<>(entry, oldEntry, batch, rowIdx,
                            row.timestamp().longValue(), row.eventType()));
                }

                // The bound arrays are already at the last row when the subscriber receives the
                // batch.
                subscriber.onNext(batch);
            } finally {
                // Advance past the whole page even if an exception was thrown.
                RowUpdateInfo<RowT> lastRow = rows.get(rows.size() - 1);

                // Because this sits in finally, a failing mapper or subscriber still moves the
                // bound past the page, so the same rows are not fetched again.
                lowerBoundTimestamps[partId] = lastRow.timestamp().longValue();
                lowerBoundRowIds[partId] = lastRow.rowUuid();
            }
        } else if (cqRes.result().safeTime() > lowerBoundTimestamps[partId]) {
            lowerBoundTimestamps[partId] = cqRes.result().safeTime();
            lowerBoundRowIds[partId] = new UUID(0, 0);

            // Empty batches carry only the moved bounds and a null schema version, and they do not
            // use up demand.
            if (options.enableEmptyBatches()) {
                try (TableRowEventBatchImpl<EntryT> batch = new TableRowEventBatchImpl<>(List.of(), List.of(), lowerBoundRowIds,
                        lowerBoundTimestamps, partId, null)) {
                    subscriber.onNext(batch);
                }
            }
        }

        // A non-OK status is recorded only after that reply's rows were delivered. The partition
        // is then not polled again, and whichever reply finishes the last partition calls
        // completeSubscription.
        if (cqRes.result().status() != ContinuousQueryScanResultStatus.OK) {
            statuses[partIndex] = cqRes.result().status();
            if (allPartitionsCompleted()) {
                completeSubscription();
            }

            return;
        }

        // A full page suggests more data waiting, so the next request goes out at once while
        // demand remains; otherwise it waits for the poll interval or a flush. Example: pageSize
        // 100 with 100 rows and requested 3 polls at once; 40 rows waits.
        boolean probablyHasMore = cqRes.result().rows().size() >= options.pageSize();
        boolean noDelay = probablyHasMore && requested.get() > 0;

        Executor executor = noDelay ? options.executor() : delayedExecutor;
        executor.execute(() -> iteratePartition(partIndex));
    }

    private boolean allPartitionsCompleted() {
        for (ContinuousQueryScanResultStatus status : statuses) {
            if (status == ContinuousQueryScanResultStatus.OK) {
                return false;
            }
        }

        return true;
    }

    /**
     * The first caller to set stopped delivers the only terminal signal. Later errors and cancel
     * are dropped. The cause is unwrapped and mapped to a public exception before delivery.
     */
    private void onError(Throwable t) {
        assert subscriberLock.isHeldByCurrentThread();

        if (!stopped.compareAndSet(false, true)) {
            return;
        }

        subscriber.onError(IgniteExceptionMapperUtil.mapToPublicException(ExceptionUtils.unwrapCause(t)));
    }

    private static boolean isRetriable(Throwable t) {
        Throwable cause = ExceptionUtils.unwrapCause(t);
        return cause instanceof TraceableException && RETRIABLE_ERROR_CODES.contains(((TraceableException) cause).code());
    }

    /**
     * Every path ends in onError, even when all partitions finished for the same reason. A single
     * table-dropped reason becomes a TableNotFoundException, any other single reason an internal
     * error naming it, and mixed reasons an internal error plus a log line listing each
     * partition's status.
     */
    private void completeSubscription() {
        assert subscriberLock.isHeldByCurrentThread();

        if (stopped.get()) {
            return;
        }

        // The EnumSet drops duplicates, so reasons.size() counts distinct statuses, not
        // partitions.
        EnumSet<ContinuousQueryScanResultStatus> reasons = EnumSet.copyOf(Arrays.asList(statuses));

        assert !reasons.isEmpty();

        if (reasons.size() == 1) {
            ContinuousQueryScanResultStatus singularReason = reasons.iterator().next();

            if (singularReason == ContinuousQueryScanResultStatus.END_OF_LOG_REACHED_TABLE_DROPPED) {
                String msg = IgniteStringFormatter.format("Continuous query terminated because table {} was concurrently dropped",
                        tableName.toCanonicalForm());

                onError(new TableNotFoundException(UUID.randomUUID(), ErrorGroups.Table.TABLE_NOT_FOUND_ERR, msg, null));
            } else {
                String msg = "Continuous query terminated because of " + singularReason;
                onError(new IgniteException(UUID.randomUUID(), ErrorGroups.Common.INTERNAL_ERR, msg));
            }
        } else {
            String errMsg = IgniteStringFormatter.format(
                    "Continuous query terminated because of multiple reasons ({}). Check details in the logs", reasons);
            onError(new IgniteException(UUID.randomUUID(), ErrorGroups.Common.INTERNAL_ERR, errMsg));

            StringBuilder sb = new StringBuilder(
                    "Continuous query for table {} has been terminated because partitions scan were unsuccessful:");

            for (int i = 0; i < partitionSet.length; i++) {
                sb.append("part_").append(partitionSet[i]).append(" - ").append(statuses[i]).append("; ");
            }

            log.error(sb.toString(), tableName.toCanonicalForm());
        }
    }

    /**
     * A null row, such as an absent old row, maps to null without calling the mapper. Any mapper
     * failure is rethrown as a MarshallerException.
     */
    private @Nullable EntryT map(@Nullable RowT row, SchemaT schema) {
        try {
            return row == null ? null : mapper.apply(row, schema);
        } catch (Throwable t) {
            throw t instanceof MarshallerException ? (MarshallerException) t : new MarshallerException(t);
        }
    }

    /**
     * Each name goes through IgniteNameUtils.parseIdentifier, in the set's iteration order; a null
     * set gives null, meaning no column list is sent.
     */
    private static String @Nullable [] parsedColumnNames(@Nullable Set<String> names) {
        if (names == null) {
            return null;
        }

        String[] res = new String[names.size()];

        int idx = 0;
        for (String name : names) {
            res[idx++] = IgniteNameUtils.parseIdentifier(name);
        }

        return res;
    }

    /**
     * With no partition option, every id from 0 to partitions - 1 is polled. Otherwise the set's
     * iteration order is kept, and null entries, out-of-range ids or more entries than partitions
     * are rejected. Example: partitions 4 and set {2, 5} fails on 5.
     */
    private static int[] initPartitionSet(int partitions, @Nullable Set<Partition> optsPartitions) {
        if (optsPartitions == null) {
            int[] fullPartitionSet = new int[partitions];

            for (int i = 0; i < partitions; i++) {
                fullPartitionSet[i] = i;
            }

            return fullPartitionSet;
        }

        if (optsPartitions.size() > partitions) {
            throw new IllegalArgumentException("Partition set cannot contain more partitions than the table has: tablePartitions="
                    + partitions + ", ContinuousQueryOptions.partitions().size()=" + optsPartitions.size());
        }

        int[] partitionSet = new int[optsPartitions.size()];

        int idx = 0;

        for (Partition partition : optsPartitions) {
            int partId = getPartitionId(partition);
            if (partId < 0 || partId >= partitions) {
                throw new IllegalArgumentException("Invalid partition id: " + partId + ". Must be in range [0, " + (partitions - 1) + "]");
            }

            partitionSet[idx++] = partId;
        }

        return partitionSet;
    }

    private static int getPartitionId(Partition partition) {
        if (partition == null) {
            throw new IllegalArgumentException("Partition in ContinuousQueryOptions.partitions cannot be null");
        }

        // toIntExact throws ArithmeticException for an id outside the int range.
        return Math.toIntExact(partition.id());
    }

    /**
     * A physical-time watermark converts its start instant; a transaction watermark uses its read
     * timestamp, plus one when isAfter; other watermark types are rejected. With no watermark, the
     * start is one past a non-zero observable timestamp, else the current wall clock. Example:
     * observable 500 starts at 501.
     */
    private static long getStartHybridTs(@Nullable HybridTimestamp observableTimestamp, @Nullable ContinuousQueryWatermark watermark) {
        if (watermark instanceof ContinuousQueryPhysicalTimeWatermark) {
            long epochMilli = ((ContinuousQueryPhysicalTimeWatermark) watermark).startTime().toEpochMilli();

            return HybridTimestamp.physicalToLong(epochMilli);
        } else if (watermark instanceof ContinuousQueryTransactionWatermark) {
            ContinuousQueryTransactionWatermark txWm = (ContinuousQueryTransactionWatermark) watermark;
            long readTs = ContinuousQueryTransactionWatermarkUtils.readTimestampLong(txWm);

            // A zero read timestamp is rejected rather than used as a start point.
            if (readTs == 0L) {
                throw new IllegalStateException(
                        "Unexpected transaction watermark with null read timestamp: " + watermark);
            }

            // Exclusive start begins right after the read timestamp.
            return txWm.isAfter() ? readTs + 1 : readTs;
        } else if (watermark != null) {
            throw new IllegalArgumentException("Unsupported watermark type: " + watermark.getClass());
        }

        if (observableTimestamp != null && observableTimestamp.longValue() != 0L) {
            return observableTimestamp.longValue() + 1L;
        }

        return HybridTimestamp.physicalToLong(System.currentTimeMillis());
    }

    /**
     * Ensures {@code action} is called with {@code subscriberLock} being held. Unless it is already the case, in which case the action
     * is rescheduled to another executor.
     */
    private void inSubscriberLock(Runnable action) {
        // A ReentrantLock would let the same thread in again. A call made from inside a locked
        // action, for example request calling onError during onNext, is therefore deferred instead
        // of running nested inside another subscriber call.
        if (subscriberLock.isHeldByCurrentThread()) {
            lockRetryExecutor.execute(() -> inSubscriberLock(action));
            return;
        }

        subscriberLock.lock();
        try {
            action.run();
        } finally {
            subscriberLock.unlock();
        }
    }
}
