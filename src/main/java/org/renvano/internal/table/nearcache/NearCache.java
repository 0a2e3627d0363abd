package org.renvano.internal.table.nearcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Flow;
import java.util.function.Function;
import java.util.function.Supplier;

import org.renvano.shaded.org.apache.ignite.table.RecordView;
import org.renvano.shaded.org.apache.ignite.table.TableRowEvent;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Near Cache: keeps loaded values on the client and drops them when they change.
 *
 * @param <K> Key a caller passes.
 * @param <V> Value type.
 * @param <T> Key the entries are kept under.
 */
public class NearCache<K, V, T> implements AutoCloseable {
    private final Function<Collection<K>, CompletableFuture<Map<K, NearCacheValue<V>>>> loader;

    private final Function<K, T> keyMapper;

    /** Kept and loading entries. A load whose entry was dropped meanwhile completes its callers but is not kept. */
    private final Map<T, CompletableFuture<NearCacheValue<V>>> entries = new ConcurrentHashMap<>();

    /** Subscription to the table's changes, {@code null} until subscribed. */
    private volatile Flow.@Nullable Subscription subscription;

    /**
     * Constructor.
     *
     * @param loader Loads the values of keys; a key absent from the result has no value.
     * @param keyMapper Maps a key to the key the entry is kept under.
     */
    public NearCache(Function<Collection<K>, CompletableFuture<Map<K, NearCacheValue<V>>>> loader, Function<K, T> keyMapper) {
        this.loader = loader;
        this.keyMapper = keyMapper;
    }

    /**
     * Creates a Near Cache of a record view, subscribed to the view's continuous query to drop the rows that change.
     *
     * @param view Record view.
     * @param keyMapper Maps a record to the key the entry is kept under.
     * @param latestSchemaVersion Supplier of the table's latest schema version.
     * @return Near Cache.
     */
    public static <R, T> NearCache<R, R, T> forRecordView(
            RecordView<R> view,
            Function<R, T> keyMapper,
            Supplier<CompletableFuture<Integer>> latestSchemaVersion
    ) {
        NearCache<R, R, T> cache = new NearCache<>(keys -> {
            List<R> keyList = new ArrayList<>(keys);

            return view.getAllAsync(null, keyList).thenApply(recs -> {
                Map<R, NearCacheValue<R>> res = new HashMap<>();

                for (int i = 0; i < keyList.size(); i++) {
                    R rec = recs.get(i);
                    res.put(keyList.get(i), rec == null ? new NearCacheValue<>() : new NearCacheValue<>(rec));
                }

                return res;
            });
        }, keyMapper);

        view.queryContinuously(new NearCacheSchemaVersionAwareSubscriber<>(cache.new InvalidatingSubscriber(), latestSchemaVersion), null);

        return cache;
    }

    /**
     * Gets the value of a key, loading it when it isn't kept.
     *
     * @param key Key.
     * @return Future of the value.
     */
    public CompletableFuture<NearCacheValue<V>> getAsync(K key) {
        return getAllAsync(List.of(key)).thenApply(res -> res.get(key));
    }

    /**
     * Gets the values of keys, loading the ones that aren't kept in one call.
     *
     * @param keys Keys.
     * @return Future of the values, in the keys' order.
     */
    public CompletableFuture<Map<K, NearCacheValue<V>>> getAllAsync(Collection<K> keys) {
        Map<K, CompletableFuture<NearCacheValue<V>>> futs = new LinkedHashMap<>();
        Map<K, CompletableFuture<NearCacheValue<V>>> toLoad = new LinkedHashMap<>();

        for (K key : keys) {
            CompletableFuture<NearCacheValue<V>> created = new CompletableFuture<>();
            CompletableFuture<NearCacheValue<V>> fut = entries.putIfAbsent(keyMapper.apply(key), created);

            if (fut == null) {
                fut = created;
                toLoad.put(key, created);
            }

            futs.put(key, fut);
        }

        if (!toLoad.isEmpty()) {
            loader.apply(new ArrayList<>(toLoad.keySet())).whenComplete((loaded, err) -> toLoad.forEach((key, fut) -> {
                if (err != null) {
                    entries.remove(keyMapper.apply(key), fut);
                    fut.completeExceptionally(err);
                } else {
                    fut.complete(loaded.getOrDefault(key, new NearCacheValue<>()));
                }
            }));
        }

        return CompletableFuture.allOf(futs.values().toArray(new CompletableFuture[0])).thenApply(unused -> {
            Map<K, NearCacheValue<V>> res = new LinkedHashMap<>();
            futs.forEach((key, fut) -> res.put(key, fut.join()));
            return res;
        });
    }

    /**
     * Drops the entry of a key.
     *
     * @param key Key.
     * @return Completed future.
     */
    public CompletableFuture<Void> invalidateAsync(K key) {
        entries.remove(keyMapper.apply(key));

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Drops the entries of keys.
     *
     * @param keys Keys.
     * @return Completed future.
     */
    public CompletableFuture<Void> invalidateAllAsync(Collection<K> keys) {
        keys.forEach(this::invalidateAsync);

        return CompletableFuture.completedFuture(null);
    }

    /** Drops every entry. */
    public void invalidateAll() {
        entries.clear();
    }

    /** Cancels the subscription to the table's changes and drops every entry. */
    @Override
    public void close() {
        Flow.Subscription s = subscription;

        if (s != null) {
            s.cancel();
        }

        invalidateAll();
    }

    /** Drops the entry of each changed row; drops everything on error. */
    private class InvalidatingSubscriber implements Flow.Subscriber<TableRowEventBatch<K>> {
        /** {@inheritDoc} */
        @Override
        public void onSubscribe(Flow.Subscription s) {
            subscription = s;
            s.request(Long.MAX_VALUE);
        }

        /** {@inheritDoc} */
        @Override
        public void onNext(TableRowEventBatch<K> batch) {
            for (TableRowEvent<K> event : batch.rows()) {
                invalidateAsync(event.type() == TableRowEventType.REMOVED ? event.oldEntry() : event.entry());
            }
        }

        /** {@inheritDoc} */
        @Override
        public void onError(Throwable throwable) {
            invalidateAll();
        }

        /** {@inheritDoc} */
        @Override
        public void onComplete() {
            // The subscription ends only through close(), which drops the entries itself.
        }
    }
}
