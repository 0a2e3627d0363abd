/*
 * Keeps rows in per-partition hash maps and appends each change to a per-partition log, which
 * sendContinuousQueryRequest pages through for the continuous query that queryContinuously starts.
 * The data operations run at once under the table's lock and hand back already completed futures,
 * unlike a real table view, whose async calls complete when the cluster answers.
 */
package org.renvano.stubs;

import static java.util.concurrent.CompletableFuture.completedFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.function.Function;
import java.util.function.Predicate;

import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQuery;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryMetrics;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryRequest;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryRequestSender;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResult;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResultStatus;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResultWithSchema;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.RowUpdateInfo;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.Versionable;
import org.renvano.shaded.org.apache.ignite.internal.hlc.HybridTimestamp;
import org.renvano.shaded.org.apache.ignite.lang.AsyncCursor;
import org.renvano.shaded.org.apache.ignite.lang.Cursor;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerItem;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerOptions;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerReceiverDescriptor;
import org.renvano.shaded.org.apache.ignite.table.QualifiedName;
import org.renvano.shaded.org.apache.ignite.table.RecordView;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;
import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.apache.ignite.table.criteria.CriteriaQueryOptions;
import org.renvano.shaded.org.apache.ignite.tx.Transaction;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for a table of the cluster, whose server isn't rebuilt: rows in a map per partition, each change appended to its
 * partition's change log, and the scans of that log that a continuous query sends. Remote filters, column names and long
 * polling are the server's work: the requests carry them and this table doesn't apply them.
 *
 * @param <R> Record type.
 */
public class InMemoryTable<R> implements RecordView<R>, ContinuousQueryRequestSender<R, InMemoryTable.Schema> {
    private final QualifiedName name;

    private final int partitions;

    private final Function<R, ?> keyOf;

    private final List<Map<Object, R>> rows = new ArrayList<>();

    private final List<List<RowUpdateInfo<R>>> logs = new ArrayList<>();

    private final Map<Object, UUID> rowIds = new HashMap<>();

    private final ContinuousQueryMetrics metrics = new ContinuousQueryMetrics();

    private final Schema schema = new Schema();

    private long lastTimestamp;

    private boolean dropped;

    /**
     * Constructor.
     *
     * @param name Table name.
     * @param partitions Number of partitions.
     * @param keyOf Key of a record; records of one key are one row.
     */
    public InMemoryTable(QualifiedName name, int partitions, Function<R, ?> keyOf) {
        this.name = name;
        this.partitions = partitions;
        this.keyOf = keyOf;

        for (int i = 0; i < partitions; i++) {
            rows.add(new HashMap<>());
            logs.add(new ArrayList<>());
        }
    }

    /** @return Counters of the continuous queries of this table. */
    public ContinuousQueryMetrics metrics() {
        return metrics;
    }

    /** @return Future of the latest schema version. */
    public CompletableFuture<Integer> latestSchemaVersion() {
        return completedFuture(schema.version());
    }

    /** Drops the table: every scan ends with {@link ContinuousQueryScanResultStatus#END_OF_LOG_REACHED_TABLE_DROPPED}. */
    public synchronized void drop() {
        dropped = true;
    }

    private int partId(Object key) {
        return Math.floorMod(key.hashCode(), partitions);
    }

    private static void checkNoTransaction(@Nullable Transaction tx) {
        // A non-null transaction is refused here, whereas the real record view runs the operation
        // inside that transaction.
        if (tx != null) {
            throw new UnsupportedOperationException("Transactions are not supported by the in-memory table.");
        }
    }

    private synchronized @Nullable R find(@Nullable Transaction tx, R keyRec) {
        checkNoTransaction(tx);

        Object key = keyOf.apply(keyRec);

        return rows.get(partId(key)).get(key);
    }

    /** Stores a record or, with {@code rec == null}, deletes the row of {@code keyRec}; logs the change; returns the old record. */
    private synchronized @Nullable R write(R keyRec, @Nullable R rec) {
        Object key = keyOf.apply(keyRec);
        Map<Object, R> part = rows.get(partId(key));
        R old = rec == null ? part.remove(key) : part.put(key, rec);

        if (old != null || rec != null) {
            TableRowEventType type = rec == null ? TableRowEventType.REMOVED : old == null ? TableRowEventType.CREATED
                    : TableRowEventType.UPDATED;
            lastTimestamp = Math.max(lastTimestamp + 1, HybridTimestamp.physicalToLong(System.currentTimeMillis()));

            logs.get(partId(key)).add(new RowUpdateInfo<>(rec, old,
                    HybridTimestamp.hybridTimestamp(lastTimestamp), rowIds.computeIfAbsent(key, k -> UUID.randomUUID()), type));
        }

        return old;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized CompletableFuture<ContinuousQueryScanResultWithSchema<R, Schema>> sendContinuousQueryRequest(
            ContinuousQueryRequest req
    ) {
        List<RowUpdateInfo<R>> page = new ArrayList<>();

        for (RowUpdateInfo<R> u : logs.get(req.partId())) {
            if (page.size() == req.pageSize()) {
                break;
            }

            long ts = u.timestamp().longValue();
            boolean after = ts > req.lowerBoundTimestamp() || ts == req.lowerBoundTimestamp() && compareUnsigned(u.rowUuid(),
                    req.lowerBoundRowId()) > 0;

            if (after && (req.eventTypes() & (1 << u.eventType().ordinal())) != 0) {
                page.add(req.skipOldEntries() ? new RowUpdateInfo<>(u.row(), null, u.timestamp(), u.rowUuid(), u.eventType()) : u);
            }
        }

        long safeTime = Math.max(lastTimestamp, HybridTimestamp.physicalToLong(System.currentTimeMillis()));
        ContinuousQueryScanResultStatus status = dropped && page.size() < req.pageSize()
                ? ContinuousQueryScanResultStatus.END_OF_LOG_REACHED_TABLE_DROPPED
                : ContinuousQueryScanResultStatus.OK;

        return completedFuture(new ContinuousQueryScanResultWithSchema<>(new ContinuousQueryScanResult<>(page, safeTime, status), schema));
    }

    /** Applies an operation to each record at once; returns the records it failed on. */
    private synchronized List<R> failed(Collection<R> recs, Predicate<R> op) {
        List<R> res = new ArrayList<>();

        for (R rec : recs) {
            if (!op.test(rec)) {
                res.add(rec);
            }
        }

        return res;
    }

    private static int compareUnsigned(UUID a, UUID b) {
        int cmp = Long.compareUnsigned(a.getMostSignificantBits(), b.getMostSignificantBits());

        return cmp != 0 ? cmp : Long.compareUnsigned(a.getLeastSignificantBits(), b.getLeastSignificantBits());
    }

    /** {@inheritDoc} */
    @Override
    public void queryContinuously(Flow.Subscriber<TableRowEventBatch<R>> subscriber, @Nullable ContinuousQueryOptions options) {
        new ContinuousQuery<R, Schema, R>(subscriber, options, (row, schema) -> row, this, metrics, partitions, name, null).run();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable R get(@Nullable Transaction tx, R keyRec) {
        return find(tx, keyRec);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAsync(@Nullable Transaction tx, R keyRec) {
        return completedFuture(get(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized List<R> getAll(@Nullable Transaction tx, Collection<R> keyRecs) {
        List<R> res = new ArrayList<>();

        for (R keyRec : keyRecs) {
            res.add(find(tx, keyRec));
        }

        return res;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> getAllAsync(@Nullable Transaction tx, Collection<R> keyRecs) {
        return completedFuture(getAll(tx, keyRecs));
    }

    /** {@inheritDoc} */
    @Override
    public boolean contains(@Nullable Transaction tx, R key) {
        return find(tx, key) != null;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> containsAsync(@Nullable Transaction tx, R key) {
        return completedFuture(contains(tx, key));
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsAll(@Nullable Transaction tx, Collection<R> keys) {
        return !getAll(tx, keys).contains(null);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> containsAllAsync(@Nullable Transaction tx, Collection<R> keys) {
        return completedFuture(containsAll(tx, keys));
    }

    /** {@inheritDoc} */
    @Override
    public void upsert(@Nullable Transaction tx, R rec) {
        getAndUpsert(tx, rec);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> upsertAsync(@Nullable Transaction tx, R rec) {
        upsert(tx, rec);
        return completedFuture(null);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void upsertAll(@Nullable Transaction tx, Collection<R> recs) {
        for (R rec : recs) {
            upsert(tx, rec);
        }
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> upsertAllAsync(@Nullable Transaction tx, Collection<R> recs) {
        upsertAll(tx, recs);
        return completedFuture(null);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized @Nullable R getAndUpsert(@Nullable Transaction tx, R rec) {
        checkNoTransaction(tx);
        return write(rec, rec);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndUpsertAsync(@Nullable Transaction tx, R rec) {
        return completedFuture(getAndUpsert(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean insert(@Nullable Transaction tx, R rec) {
        return find(tx, rec) == null && write(rec, rec) == null;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> insertAsync(@Nullable Transaction tx, R rec) {
        return completedFuture(insert(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public List<R> insertAll(@Nullable Transaction tx, Collection<R> recs) {
        return failed(recs, rec -> insert(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> insertAllAsync(@Nullable Transaction tx, Collection<R> recs) {
        return completedFuture(insertAll(tx, recs));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean replace(@Nullable Transaction tx, R rec) {
        return find(tx, rec) != null && write(rec, rec) != null;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean replaceExact(@Nullable Transaction tx, R oldRec, R newRec) {
        return Objects.equals(find(tx, oldRec), oldRec) && write(newRec, newRec) != null;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> replaceAsync(@Nullable Transaction tx, R rec) {
        return completedFuture(replace(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> replaceExactAsync(@Nullable Transaction tx, R oldRec, R newRec) {
        return completedFuture(replaceExact(tx, oldRec, newRec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized @Nullable R getAndReplace(@Nullable Transaction tx, R rec) {
        return find(tx, rec) == null ? null : write(rec, rec);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndReplaceAsync(@Nullable Transaction tx, R rec) {
        return completedFuture(getAndReplace(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public boolean delete(@Nullable Transaction tx, R keyRec) {
        return getAndDelete(tx, keyRec) != null;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> deleteAsync(@Nullable Transaction tx, R keyRec) {
        return completedFuture(delete(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean deleteExact(@Nullable Transaction tx, R rec) {
        return Objects.equals(find(tx, rec), rec) && write(rec, null) != null;
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> deleteExactAsync(@Nullable Transaction tx, R rec) {
        return completedFuture(deleteExact(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized @Nullable R getAndDelete(@Nullable Transaction tx, R keyRec) {
        checkNoTransaction(tx);
        return write(keyRec, null);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndDeleteAsync(@Nullable Transaction tx, R keyRec) {
        return completedFuture(getAndDelete(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public List<R> deleteAll(@Nullable Transaction tx, Collection<R> keyRecs) {
        return failed(keyRecs, keyRec -> delete(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void deleteAll(@Nullable Transaction tx) {
        List<R> all = new ArrayList<>();
        rows.forEach(part -> all.addAll(part.values()));
        deleteAll(tx, all);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> deleteAllAsync(@Nullable Transaction tx, Collection<R> keyRecs) {
        return completedFuture(deleteAll(tx, keyRecs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> deleteAllAsync(@Nullable Transaction tx) {
        deleteAll(tx);
        return completedFuture(null);
    }

    /** {@inheritDoc} */
    @Override
    public List<R> deleteAllExact(@Nullable Transaction tx, Collection<R> recs) {
        return failed(recs, rec -> deleteExact(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> deleteAllExactAsync(@Nullable Transaction tx, Collection<R> recs) {
        return completedFuture(deleteAllExact(tx, recs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> streamData(Flow.Publisher<DataStreamerItem<R>> publisher, @Nullable DataStreamerOptions options) {
        // Throws instead of streaming, whereas the real record view streams the publisher's items
        // into the table.
        throw new UnsupportedOperationException("Data streaming is the server's work.");
    }

    /** {@inheritDoc} */
    @Override
    public <E, V, A, R1> CompletableFuture<Void> streamData(
            Flow.Publisher<E> publisher,
            DataStreamerReceiverDescriptor<V, A, R1> receiver,
            Function<E, R> keyFunc,
            Function<E, V> payloadFunc,
            @Nullable A receiverArg,
            @Nullable Flow.Subscriber<R1> resultSubscriber,
            @Nullable DataStreamerOptions options
    ) {
        throw new UnsupportedOperationException("Data streaming is the server's work.");
    }

    /** {@inheritDoc} */
    @Override
    public Cursor<R> query(@Nullable Transaction tx, @Nullable Criteria criteria, @Nullable String indexName,
            @Nullable CriteriaQueryOptions opts) {
        // Throws for every criteria query, whereas the real record view runs it and returns a
        // cursor over the matching records.
        throw new UnsupportedOperationException("Criteria queries are the server's work.");
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<AsyncCursor<R>> queryAsync(@Nullable Transaction tx, @Nullable Criteria criteria,
            @Nullable String indexName, @Nullable CriteriaQueryOptions opts) {
        throw new UnsupportedOperationException("Criteria queries are the server's work.");
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Nothing to release.
    }

    /** Schema of the table's rows; the stand-in has one version. */
    public static class Schema implements Versionable {
        /** {@inheritDoc} */
        @Override
        public int version() {
            return 1;
        }
    }
}
