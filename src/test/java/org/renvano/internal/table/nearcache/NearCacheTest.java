/*
 * Tests a near cache that answers reads from a local copy of an in-memory table and refreshes that
 * copy from the table's continuous-query events. The Table subclass holds every continuous-query
 * scan until its gate future completes, so rows written straight to the table stay hidden from the
 * cache until a test opens the gate. It also wraps the cache's subscriber in Fwd, so tests can
 * wait on latches for the first batch, completion or error. The cases cover caching until an event
 * arrives, the record view's bulk-read, contains, delete and unsupported-operation rules, and the
 * subscriber that sorts batches by schema version.
 */
package org.renvano.internal.table.nearcache;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static java.util.concurrent.CompletableFuture.delayedExecutor;
import static java.util.concurrent.CompletableFuture.failedFuture;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Flow;
import java.util.function.IntFunction;
import org.junit.jupiter.api.Test;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryEventWatermark;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryRequest;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResultWithSchema;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.TableRowEventBatchImpl;
import org.renvano.shaded.org.apache.ignite.internal.continuousquery.TableRowEventImpl;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.QualifiedName;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;
import org.renvano.shaded.org.apache.ignite.tx.Transaction;
import org.renvano.stubs.InMemoryTable;

class NearCacheTest {
    private final Table t = new Table();

    /**
     * The cache keys records by id and asks t for its latest schema version, so the view and the
     * cache share one table and one gate.
     */
    private final NearCacheRecordView<Rec, Integer> view = new NearCacheRecordView<>(t,
            NearCache.forRecordView(t, r -> r.id, t::latestSchemaVersion));

    /**
     * Only id is set, so by Rec.equals a key is not equal to the stored record even though both
     * hash the same.
     */
    private static Rec key(int id) {
        return new Rec(id, null);
    }

    /**
     * Reads through the near cache and gives null for a missing row.
     */
    private String v(int id) {
        Rec r = view.get(null, key(id));
        return r == null ? null : r.v;
    }

    @Test
    void cachesUntilTableChangeArrives() throws Exception {
        t.upsert(null, new Rec(1, "a"));
        assertEquals("a", v(1));
        // This write goes straight to the table, and the gate still holds the scan, so the cached
        // "a" is expected to stay.
        t.upsert(null, new Rec(1, "b"));
        assertEquals("a", v(1));

        // A miss for id 2 is read first, to show that a later write made through the view is still
        // seen at once.
        assertNull(v(2));
        view.upsert(null, new Rec(2, "x"));
        assertEquals("x", v(2));

        // Opening the gate lets the scan run; the next latch opens on the first batch, after which
        // the table's "b" must be served.
        t.gate.complete(null);
        assertTrue(t.sub.next.await(10, SECONDS));
        assertEquals("b", v(1));
        view.close();
    }

    @Test
    void rules() throws Exception {
        t.upsertAll(null, List.of(new Rec(1, "a"), new Rec(2, "b")));
        // Results follow the order of the requested keys, with null for an absent key.
        assertEquals(Arrays.asList(new Rec(2, "b"), null, new Rec(1, "a")), view.getAll(null, List.of(key(2), key(3), key(1))));
        // A repeated key gives the same record at each of its positions.
        assertEquals(Arrays.asList(new Rec(1, "a"), null, new Rec(1, "a")), view.getAll(null, List.of(key(1), key(3), key(1))));
        assertTrue(view.contains(null, key(1)));
        assertFalse(view.contains(null, key(3)));
        assertTrue(view.containsAll(null, List.of(key(1), key(2))));
        assertFalse(view.containsAll(null, List.of(key(1), key(3))));
        // A cache whose getAllAsync throws shows that an empty key list answers true without
        // loading anything.
        assertTrue(new NearCacheRecordView<>(t, new NearCache<Rec, Rec, Integer>(null, r -> r.id) {
            @Override
            public CompletableFuture<Map<Rec, NearCacheValue<Rec>>> getAllAsync(Collection<Rec> keys) {
                throw new AssertionError("loaded");
            }
        }).containsAll(null, List.of()));

        assertTrue(view.delete(null, key(1)));
        assertNull(v(1));

        // Any non-null transaction is refused, as are streaming and both query kinds.
        assertThrows(UnsupportedOperationException.class, () -> view.get(new Transaction() {}, key(1)));
        assertThrows(UnsupportedOperationException.class, () -> view.streamData(null, null));
        assertThrows(UnsupportedOperationException.class, () -> view.query(null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> view.queryContinuously(null, null));

        view.close();
        // Closing the view is expected to end the subscription, which opens the done latch in
        // Fwd.onComplete.
        assertTrue(t.sub.done.await(10, SECONDS));
    }

    @Test
    void schemaVersionAwareSubscriber() {
        // With no delegate, Fwd only records the batches it gets.
        Fwd<TableRowEventBatch<Rec>> rec = new Fwd<>(null);
        // The lookup reports 2 as the latest schema version, so only batches of version 2 keep
        // their rows.
        var sub = new NearCacheSchemaVersionAwareSubscriber<>(rec, () -> completedFuture(2));
        UUID[] ids = {new UUID(1, 2)};
        long[] ts = {7};
        // Each batch holds one CREATED row and shares the same row ids and timestamps, so
        // watermarks can be compared across batches.
        IntFunction<TableRowEventBatchImpl<Rec>> batch = v -> new TableRowEventBatchImpl<>(
                List.of(new TableRowEventImpl<>(new Rec(1, "a"), null, null, 0, 7, TableRowEventType.CREATED)), List.of(), ids, ts, 0, v);
        TableRowEventBatchImpl<Rec> latest = batch.apply(2);
        // An empty batch with no schema version.
        TableRowEventBatchImpl<Rec> empty = new TableRowEventBatchImpl<>(List.of(), List.of(), ids, ts, 0, null);

        sub.onNext(latest);
        sub.onNext(batch.apply(1));
        // This lookup throws, so delivering the empty batch proves the lookup isn't asked for a
        // batch without rows.
        new NearCacheSchemaVersionAwareSubscriber<>(rec, () -> {
            throw new AssertionError("asked");
        }).onNext(empty);

        assertSame(latest, rec.got.get(0));
        // The version-1 batch arrives stripped of rows but still carries its watermark of row ids
        // and timestamps.
        assertTrue(rec.got.get(1).rows().isEmpty());
        var wm = (ContinuousQueryEventWatermark) rec.got.get(1).watermark();
        assertArrayEquals(ids, wm.rowIds());
        assertArrayEquals(ts, wm.timestamps());
        assertSame(empty, rec.got.get(2));

        // A lookup that answers later holds the batch back, and the empty batch after it waits its turn.
        Fwd<TableRowEventBatch<Rec>> inOrder = new Fwd<>(null);
        var late = new NearCacheSchemaVersionAwareSubscriber<>(inOrder,
                () -> CompletableFuture.supplyAsync(() -> 2, delayedExecutor(50, MILLISECONDS)));
        late.onNext(latest);
        late.onNext(empty);
        // This is checked straight after the calls, with no wait.
        assertEquals(List.of(latest, empty), inOrder.got);
    }

    @Test
    void dropsChangedRowsWhenSchemaLookupAnswersLaterOrFails() throws Exception {
        // One pass uses a lookup that answers 50 ms later, the other a lookup that fails.
        for (boolean fails : new boolean[] {false, true}) {
            Table table = new Table();
            var cache = NearCache.forRecordView(table, r -> r.id, () -> fails ? failedFuture(new IllegalStateException("lookup"))
                    : table.latestSchemaVersion().thenApplyAsync(v -> v, delayedExecutor(50, MILLISECONDS)));
            table.upsert(null, new Rec(1, "a"));
            assertEquals("a", cache.getAsync(key(1)).get().value().v);
            table.upsert(null, new Rec(1, "b"));

            table.gate.complete(null);
            // A failing lookup is expected to surface as an error to the subscriber; otherwise the
            // pass waits for the first batch.
            assertTrue((fails ? table.sub.err : table.sub.next).await(10, SECONDS));
            // In both passes the stale "a" must no longer be served once the change has gone
            // through.
            assertEquals("b", cache.getAsync(key(1)).get().value().v);
            cache.close();
        }
    }

    static class Rec {
        final int id;
        final String v;

        Rec(int id, String v) {
            this.id = id;
            this.v = v;
        }

        @Override
        public boolean equals(Object o) {
            // Compares id and v, while hashCode uses only id; equal records always share an id, so
            // the two stay consistent.
            return o instanceof Rec && ((Rec) o).id == id && Objects.equals(((Rec) o).v, v);
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /**
     * Records each item and then hands it on; each latch starts at one, so it opens on the first
     * item, the completion or the error.
     */
    static class Fwd<X> implements Flow.Subscriber<X> {
        final Flow.Subscriber<X> d;
        final List<X> got = new ArrayList<>();
        final CountDownLatch next = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch err = new CountDownLatch(1);

        Fwd(Flow.Subscriber<X> d) {
            this.d = d;
        }

        @Override
        public void onSubscribe(Flow.Subscription s) {
            d.onSubscribe(s);
        }

        @Override
        public void onNext(X x) {
            if (d != null) {
                d.onNext(x);
            }
            got.add(x);
            next.countDown();
        }

        @Override
        public void onError(Throwable e) {
            d.onError(e);
            err.countDown();
        }

        @Override
        public void onComplete() {
            d.onComplete();
            done.countDown();
        }
    }

    static class Table extends InMemoryTable<Rec> {
        /** Scans wait for it. */
        final CompletableFuture<Void> gate = new CompletableFuture<>();
        Fwd<TableRowEventBatch<Rec>> sub;

        Table() {
            super(QualifiedName.of("PUBLIC", "T"), 1, r -> r.id);
        }

        @Override
        public CompletableFuture<ContinuousQueryScanResultWithSchema<Rec, Schema>> sendContinuousQueryRequest(ContinuousQueryRequest req) {
            // Every scan request waits for the gate, so no scan result reaches a query before a
            // test completes it.
            return gate.thenCompose(v -> super.sendContinuousQueryRequest(req));
        }

        @Override
        public void queryContinuously(Flow.Subscriber<TableRowEventBatch<Rec>> s, ContinuousQueryOptions opts) {
            // Keeps the wrapper in sub so tests can wait on it; each call replaces it, so sub
            // always refers to the latest subscription.
            super.queryContinuously(sub = new Fwd<>(s), opts);
        }
    }
}
