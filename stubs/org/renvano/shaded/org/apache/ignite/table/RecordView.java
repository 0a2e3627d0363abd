package org.renvano.shaded.org.apache.ignite.table;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.function.Function;

import org.renvano.shaded.org.apache.ignite.lang.AsyncCursor;
import org.renvano.shaded.org.apache.ignite.lang.Cursor;
import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.apache.ignite.table.criteria.CriteriaQueryOptions;
import org.renvano.shaded.org.apache.ignite.tx.Transaction;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded table API's record view (no registry serves it): a table seen as whole records, where a key
 * record holds just the key columns. The async form of each operation has the same meaning as the sync one.
 *
 * @param <R> Record type.
 */
public interface RecordView<R> extends AutoCloseable {
    /** Gets the record of a key, {@code null} when absent. */
    @Nullable R get(@Nullable Transaction tx, R keyRec);

    CompletableFuture<R> getAsync(@Nullable Transaction tx, R keyRec);

    /** Gets the records of keys in the keys' order, {@code null} for an absent one. */
    List<R> getAll(@Nullable Transaction tx, Collection<R> keyRecs);

    CompletableFuture<List<R>> getAllAsync(@Nullable Transaction tx, Collection<R> keyRecs);

    /** Whether a record of the key exists. */
    boolean contains(@Nullable Transaction tx, R key);

    CompletableFuture<Boolean> containsAsync(@Nullable Transaction tx, R key);

    /** Whether records of all keys exist. */
    boolean containsAll(@Nullable Transaction tx, Collection<R> keys);

    CompletableFuture<Boolean> containsAllAsync(@Nullable Transaction tx, Collection<R> keys);

    /** Inserts or replaces a record. */
    void upsert(@Nullable Transaction tx, R rec);

    CompletableFuture<Void> upsertAsync(@Nullable Transaction tx, R rec);

    /** Inserts or replaces records. */
    void upsertAll(@Nullable Transaction tx, Collection<R> recs);

    CompletableFuture<Void> upsertAllAsync(@Nullable Transaction tx, Collection<R> recs);

    /** Inserts or replaces a record, returning the old one. */
    @Nullable R getAndUpsert(@Nullable Transaction tx, R rec);

    CompletableFuture<R> getAndUpsertAsync(@Nullable Transaction tx, R rec);

    /** Inserts a record if its key is absent; whether it did. */
    boolean insert(@Nullable Transaction tx, R rec);

    CompletableFuture<Boolean> insertAsync(@Nullable Transaction tx, R rec);

    /** Inserts records whose keys are absent; returns the skipped ones. */
    List<R> insertAll(@Nullable Transaction tx, Collection<R> recs);

    CompletableFuture<List<R>> insertAllAsync(@Nullable Transaction tx, Collection<R> recs);

    /** Replaces a record if its key exists; whether it did. */
    boolean replace(@Nullable Transaction tx, R rec);

    /** Replaces a record if the stored one equals {@code oldRec}; whether it did. */
    boolean replaceExact(@Nullable Transaction tx, R oldRec, R newRec);

    CompletableFuture<Boolean> replaceAsync(@Nullable Transaction tx, R rec);

    CompletableFuture<Boolean> replaceExactAsync(@Nullable Transaction tx, R oldRec, R newRec);

    /** Replaces a record if its key exists, returning the old one. */
    @Nullable R getAndReplace(@Nullable Transaction tx, R rec);

    CompletableFuture<R> getAndReplaceAsync(@Nullable Transaction tx, R rec);

    /** Deletes the record of a key; whether it did. */
    boolean delete(@Nullable Transaction tx, R keyRec);

    CompletableFuture<Boolean> deleteAsync(@Nullable Transaction tx, R keyRec);

    /** Deletes a record if the stored one equals it; whether it did. */
    boolean deleteExact(@Nullable Transaction tx, R rec);

    CompletableFuture<Boolean> deleteExactAsync(@Nullable Transaction tx, R rec);

    /** Deletes the record of a key, returning it. */
    @Nullable R getAndDelete(@Nullable Transaction tx, R keyRec);

    CompletableFuture<R> getAndDeleteAsync(@Nullable Transaction tx, R keyRec);

    /** Deletes the records of keys; returns the keys not found. */
    List<R> deleteAll(@Nullable Transaction tx, Collection<R> keyRecs);

    /** Deletes every record. */
    void deleteAll(@Nullable Transaction tx);

    CompletableFuture<List<R>> deleteAllAsync(@Nullable Transaction tx, Collection<R> keyRecs);

    CompletableFuture<Void> deleteAllAsync(@Nullable Transaction tx);

    /** Deletes records equal to the stored ones; returns the ones not deleted. */
    List<R> deleteAllExact(@Nullable Transaction tx, Collection<R> recs);

    CompletableFuture<List<R>> deleteAllExactAsync(@Nullable Transaction tx, Collection<R> recs);

    /** Streams records into the table. */
    CompletableFuture<Void> streamData(Flow.Publisher<DataStreamerItem<R>> publisher, @Nullable DataStreamerOptions options);

    /** Streams items to a receiver on the nodes that hold their keys. */
    <E, V, A, R1> CompletableFuture<Void> streamData(
            Flow.Publisher<E> publisher,
            DataStreamerReceiverDescriptor<V, A, R1> receiver,
            Function<E, R> keyFunc,
            Function<E, V> payloadFunc,
            @Nullable A receiverArg,
            @Nullable Flow.Subscriber<R1> resultSubscriber,
            @Nullable DataStreamerOptions options
    );

    /** Subscribes to the table's row events. */
    void queryContinuously(Flow.Subscriber<TableRowEventBatch<R>> subscriber, @Nullable ContinuousQueryOptions options);

    /** Queries records by criteria. */
    Cursor<R> query(@Nullable Transaction tx, @Nullable Criteria criteria, @Nullable String indexName, @Nullable CriteriaQueryOptions opts);

    CompletableFuture<AsyncCursor<R>> queryAsync(
            @Nullable Transaction tx,
            @Nullable Criteria criteria,
            @Nullable String indexName,
            @Nullable CriteriaQueryOptions opts
    );
}
