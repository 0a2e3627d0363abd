/*
 * Wraps a RecordView so that reads go through a near cache and writes go to the underlying view
 * while the cached entries they touch are invalidated. Lookups ask nearCache for NearCacheValue
 * wrappers and turn them into plain records, nulls or booleans. Writes start the delegate call
 * with a null transaction and, through withInvalidation, wait for both that call and the cache
 * invalidation before handing back the delegate's result. Every data method rejects a non-null
 * transaction first, and each blocking method just waits on its async twin. Streaming, continuous
 * and criteria queries are rejected outright, and close releases the cache and then the delegate.
 */
package org.renvano.internal.table.nearcache;

import static java.util.Objects.requireNonNull;
import static org.renvano.shaded.org.apache.ignite.internal.util.CompletableFutures.trueCompletedFuture;
import static org.renvano.shaded.org.apache.ignite.internal.util.ViewUtils.checkCollectionForNulls;
import static org.renvano.shaded.org.apache.ignite.internal.util.ViewUtils.checkKeysForNulls;
import static org.renvano.shaded.org.apache.ignite.internal.util.ViewUtils.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.function.Function;
import java.util.function.Supplier;

import org.renvano.shaded.org.apache.ignite.internal.util.IgniteUtils;
import org.renvano.shaded.org.apache.ignite.lang.AsyncCursor;
import org.renvano.shaded.org.apache.ignite.lang.Cursor;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerItem;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerOptions;
import org.renvano.shaded.org.apache.ignite.table.DataStreamerReceiverDescriptor;
import org.renvano.shaded.org.apache.ignite.table.RecordView;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.criteria.Criteria;
import org.renvano.shaded.org.apache.ignite.table.criteria.CriteriaQueryOptions;
import org.renvano.shaded.org.apache.ignite.tx.Transaction;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * A delegate of the {@link RecordView} that uses a Near Cache to store the data.
 */
public class NearCacheRecordView<R, T> implements RecordView<R> {
    /** The delegate record view that is used to access the data. */
    private final RecordView<R> delegate;

    /** The Near Cache used to store the data. */
    private final NearCache<R, R, T> nearCache;

    /**
     * Constructor.
     *
     * @param delegate The delegate record view.
     * @param nearCache The Near Cache to store the data.
     */
    public NearCacheRecordView(RecordView<R> delegate, NearCache<R, R, T> nearCache) {
        // These checks run only with assertions enabled; otherwise a null argument is stored and
        // fails on first use.
        assert delegate != null;
        assert nearCache != null;

        this.delegate = delegate;
        this.nearCache = nearCache;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable R get(@Nullable Transaction tx, R keyRec) {
        // Blocks on the async variant, so validation, cache lookup and errors follow the same path
        // as getAsync.
        return sync(getAsync(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAsync(@Nullable Transaction tx, R keyRec) {
        // A null key fails at once with NullPointerException, before the cache is consulted.
        requireNonNull(keyRec);

        // The transaction check runs on the calling thread, so a non-null transaction throws here
        // rather than yielding a failed future.
        checkNoExplicitTransaction(tx);

        // An absent row wraps a null value, so both an absent row and a row read as null come back
        // as null.
        return nearCache.getAsync(keyRec).thenApply(NearCacheValue::value);
    }

    /** {@inheritDoc} */
    @Override
    public List<R> getAll(@Nullable Transaction tx, Collection<R> keyRecs) {
        return sync(getAllAsync(tx, keyRecs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> getAllAsync(@Nullable Transaction tx, Collection<R> keyRecs) {
        // Validates both the collection and its elements before any cache work starts.
        checkCollectionForNulls(keyRecs, "keyRecs", "key");

        checkNoExplicitTransaction(tx);

        // One element is added per input key in its order, so a repeated key gets its value again.
        return nearCache.getAllAsync(keyRecs).thenApply(result -> {
            // Presized to the input count, since the loop adds exactly one element per key.
            var ret = new ArrayList<R>(keyRecs.size());
            for (R keyRec : keyRecs) {
                // Relies on the cache result holding an entry for every requested key; a missing
                // entry would make the next line throw.
                NearCacheValue<R> nearCacheVal = result.get(keyRec);
                // Absent rows become null so the list stays positionally aligned with the keys.
                ret.add(nearCacheVal.exists() ? nearCacheVal.value() : null);
            }
            return ret;
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean contains(@Nullable Transaction tx, R key) {
        return sync(containsAsync(tx, key));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> containsAsync(@Nullable Transaction tx, R key) {
        requireNonNull(key);

        checkNoExplicitTransaction(tx);

        // Uses the exists flag rather than the value, so a cached entry whose value is null still
        // counts as present.
        return this.nearCache.getAsync(key).thenApply(NearCacheValue::exists);
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsAll(@Nullable Transaction tx, Collection<R> keys) {
        return sync(containsAllAsync(tx, keys));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> containsAllAsync(@Nullable Transaction tx, Collection<R> keys) {
        checkKeysForNulls(keys);

        checkNoExplicitTransaction(tx);

        // An empty key set is answered true without a cache call, matching "all of none are
        // present".
        if (keys.isEmpty()) {
            return trueCompletedFuture();
        }

        // Walks the returned map rather than the input keys, so a key listed twice is checked
        // once; for keys {a, b} with b absent the loop meets b and yields false.
        return nearCache.getAllAsync(keys).thenApply(result -> {
            for (var entry : result.entrySet()) {
                NearCacheValue<R> nearCacheVal = entry.getValue();
                if (!nearCacheVal.exists()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** {@inheritDoc} */
    @Override
    public void upsert(@Nullable Transaction tx, R rec) {
        sync(upsertAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> upsertAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        // The record itself is handed to the cache as the key to invalidate, and the delegate
        // always receives a null transaction.
        return withInvalidation(rec, () -> this.delegate.upsertAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public void upsertAll(@Nullable Transaction tx, Collection<R> recs) {
        sync(upsertAllAsync(tx, recs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> upsertAllAsync(@Nullable Transaction tx, Collection<R> recs) {
        checkCollectionForNulls(recs, "recs", "rec");

        checkNoExplicitTransaction(tx);

        // All records in the batch are invalidated together, as one collection, in parallel with
        // the delegate write.
        return withInvalidation(recs, () -> this.delegate.upsertAllAsync(null, recs));
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable R getAndUpsert(@Nullable Transaction tx, R rec) {
        return sync(getAndUpsertAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndUpsertAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        // The returned previous value comes from the delegate, not the cache, so it reflects the
        // stored row.
        return withInvalidation(rec, () -> this.delegate.getAndUpsertAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public boolean insert(@Nullable Transaction tx, R rec) {
        return sync(insertAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> insertAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        // Invalidation is requested even when the insert reports false because the row already
        // existed.
        return withInvalidation(rec, () -> this.delegate.insertAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public List<R> insertAll(@Nullable Transaction tx, Collection<R> recs) {
        return sync(insertAllAsync(tx, recs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> insertAllAsync(@Nullable Transaction tx, Collection<R> recs) {
        checkCollectionForNulls(recs, "recs", "rec");

        checkNoExplicitTransaction(tx);

        // The whole input batch is invalidated, not only the records the delegate reports back.
        return withInvalidation(recs, () -> this.delegate.insertAllAsync(null, recs));
    }

    /** {@inheritDoc} */
    @Override
    public boolean replace(@Nullable Transaction tx, R rec) {
        return sync(replaceAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public boolean replaceExact(@Nullable Transaction tx, R oldRec, R newRec) {
        return sync(replaceExactAsync(tx, oldRec, newRec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> replaceAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        return withInvalidation(rec, () -> this.delegate.replaceAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> replaceExactAsync(@Nullable Transaction tx, R oldRec, R newRec) {
        requireNonNull(oldRec);
        requireNonNull(newRec);

        checkNoExplicitTransaction(tx);

        // Only oldRec is passed for invalidation; newRec goes to the delegate alone.
        return withInvalidation(oldRec, () -> this.delegate.replaceExactAsync(null, oldRec, newRec));
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable R getAndReplace(@Nullable Transaction tx, R rec) {
        return sync(getAndReplaceAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndReplaceAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        return withInvalidation(rec, () -> delegate.getAndReplaceAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public boolean delete(@Nullable Transaction tx, R keyRec) {
        return sync(deleteAsync(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> deleteAsync(@Nullable Transaction tx, R keyRec) {
        requireNonNull(keyRec);

        checkNoExplicitTransaction(tx);

        // A key-only record is enough here, since invalidation and deletion both work from the
        // key.
        return withInvalidation(keyRec, () -> this.delegate.deleteAsync(null, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public boolean deleteExact(@Nullable Transaction tx, R rec) {
        return sync(deleteExactAsync(tx, rec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Boolean> deleteExactAsync(@Nullable Transaction tx, R rec) {
        requireNonNull(rec);

        checkNoExplicitTransaction(tx);

        // Invalidation happens whether or not the exact match succeeds, so a false result still
        // drops the cached entry.
        return withInvalidation(rec, () -> this.delegate.deleteExactAsync(null, rec));
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable R getAndDelete(@Nullable Transaction tx, R keyRec) {
        return sync(getAndDeleteAsync(tx, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<R> getAndDeleteAsync(@Nullable Transaction tx, R keyRec) {
        requireNonNull(keyRec);

        checkNoExplicitTransaction(tx);

        return withInvalidation(keyRec, () -> this.delegate.getAndDeleteAsync(null, keyRec));
    }

    /** {@inheritDoc} */
    @Override
    public List<R> deleteAll(@Nullable Transaction tx, Collection<R> keyRecs) {
        return sync(deleteAllAsync(tx, keyRecs));
    }

    /** {@inheritDoc} */
    @Override
    public void deleteAll(@Nullable Transaction tx) {
        sync(deleteAllAsync(tx));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> deleteAllAsync(@Nullable Transaction tx, Collection<R> keyRecs) {
        // Only the collection reference is checked here; elements are passed on to the cache and
        // delegate as given.
        requireNonNull(keyRecs);

        checkNoExplicitTransaction(tx);

        return withInvalidation(keyRecs, () -> this.delegate.deleteAllAsync(null, keyRecs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> deleteAllAsync(@Nullable Transaction tx) {
        checkNoExplicitTransaction(tx);

        // The whole cache is cleared synchronously before the delete is started, and the returned
        // future is the delegate's alone.
        nearCache.invalidateAll();
        return this.delegate.deleteAllAsync(null);
    }

    /** {@inheritDoc} */
    @Override
    public List<R> deleteAllExact(@Nullable Transaction tx, Collection<R> recs) {
        return sync(deleteAllExactAsync(tx, recs));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<List<R>> deleteAllExactAsync(@Nullable Transaction tx, Collection<R> recs) {
        requireNonNull(recs);

        checkNoExplicitTransaction(tx);

        // Every input record is invalidated regardless of which ones the delegate deletes.
        return withInvalidation(recs, () -> this.delegate.deleteAllExactAsync(null, recs));
    }

    // The methods below are not supported.

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> streamData(Flow.Publisher<DataStreamerItem<R>> publisher, @Nullable DataStreamerOptions options)  {
        // Throws on the calling thread instead of returning a failed future.
        throw new UnsupportedOperationException("Data Streamer with Near Cache is not supported.");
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
        // The receiver-based stream is rejected the same way, before any argument is inspected.
        throw new UnsupportedOperationException("Data Streamer with Near Cache is not supported.");
    }

    /** {@inheritDoc} */
    @Override
    public void queryContinuously(
            Flow.Subscriber<TableRowEventBatch<R>> subscriber,
            @Nullable ContinuousQueryOptions options
    ) {
        // No subscription is made and the subscriber gets no callback; the exception is the only
        // signal.
        throw new UnsupportedOperationException("Continuous Query with Near Cache is not supported.");
    }

    /** {@inheritDoc} */
    @Override
    public Cursor<R> query(
            @Nullable Transaction tx,
            @Nullable Criteria criteria,
            @Nullable String indexName,
            @Nullable CriteriaQueryOptions opts
    ) {
        // Rejected even with a null transaction, since criteria results would bypass the cache.
        throw new UnsupportedOperationException("Criteria Query with Near Cache is not supported.");
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<AsyncCursor<R>> queryAsync(
            @Nullable Transaction tx,
            @Nullable Criteria criteria,
            @Nullable String indexName,
            @Nullable CriteriaQueryOptions opts
    ) {
        // Throws synchronously rather than completing the returned future exceptionally.
        throw new UnsupportedOperationException("Criteria Query with Near Cache is not supported.");
    }

    /**
     * Checks that the transaction is {@code null}, because explicit transactions are not supported.
     *
     * @param tx The transaction to check.
     * @throws UnsupportedOperationException If the transaction is not {@code null}.
     */
    private static void checkNoExplicitTransaction(@Nullable Transaction tx) {
        // Any transaction object, whatever its state, is refused; only null passes.
        if (tx != null) {
            throw new UnsupportedOperationException("Explicit transactions are not supported on views with Near Cache.");
        }
    }

    /**
     * Executes the delegate method and invalidates the Near Cache based on the provided key.
     *
     * @param key The key to invalidate the Near Cache.
     * @param delegate The delegate method to execute.
     * @return The result of the delegate method.
     * @param <T> The type of the result.
     */
    private <T> CompletableFuture<T> withInvalidation(R key, Supplier<CompletableFuture<T>> delegate) {
        // The delegate call is started first, so the write is already in flight when the
        // invalidation is requested and the two run concurrently.
        var valueFuture = delegate.get();
        // allOf completes only after both futures do, and fails if either fails, so a failed
        // invalidation fails the call even when the write succeeded; thenCompose then yields the
        // delegate's own result, for example true from insertAsync once both are done.
        return CompletableFuture.allOf(nearCache.invalidateAsync(key), valueFuture)
                .thenCompose(ignored -> valueFuture);
    }

    /**
     * Executes the delegate method and invalidates the Near Cache based on the provided keys.
     *
     * @param keys The keys to invalidate the Near Cache.
     * @param delegate The delegate method to execute.
     * @return The result of the delegate method.
     * @param <T> The type of the result.
     */
    private <T> CompletableFuture<T> withInvalidation(Collection<R> keys, Supplier<CompletableFuture<T>> delegate) {
        // Same pairing as the single-key form, but with one batched invalidation covering every
        // key in the collection.
        var valueFuture = delegate.get();
        return CompletableFuture.allOf(nearCache.invalidateAllAsync(keys), valueFuture)
                .thenCompose(ignored -> valueFuture);
    }

    @Override
    public void close() throws Exception {
        // The cache is passed first, so it is closed before the delegate view.
        IgniteUtils.closeAll(nearCache, delegate);
    }
}
