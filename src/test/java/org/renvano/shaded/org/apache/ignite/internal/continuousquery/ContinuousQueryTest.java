/*
 * Tests a continuous query that polls partitions with scan requests and pushes batches of row
 * events to a Flow subscriber. It is driven either by an InMemoryTable, which answers from its own
 * writes, or by the scripted sender in run(), which records each request in reqs and answers it
 * from replies. Once replies is empty, that sender answers with a future that never completes. Rec
 * copies each batch into a Got on a blocking queue, and take() reads these while keeping the last
 * watermark, which a later query can resume from. The cases cover ordering and resuming, demand
 * and cancel, bad options, mapper errors, retries and final statuses, and how the first request is
 * built from the options.
 */
package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static java.util.concurrent.CompletableFuture.failedFuture;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResultStatus.LOWER_BOUND_TOO_OLD;
import static org.renvano.shaded.org.apache.ignite.internal.continuousquery.ContinuousQueryScanResultStatus.OK;
import static org.renvano.shaded.org.apache.ignite.internal.hlc.HybridTimestamp.hybridTimestamp;
import static org.renvano.shaded.org.apache.ignite.table.criteria.Criteria.and;
import static org.renvano.shaded.org.apache.ignite.table.criteria.Criteria.columnValue;
import static org.renvano.shaded.org.apache.ignite.table.criteria.Criteria.equalTo;
import static org.renvano.shaded.org.apache.ignite.table.criteria.Criteria.greaterThan;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Flow;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.renvano.shaded.org.apache.ignite.internal.hlc.HybridTimestamp;
import org.renvano.shaded.org.apache.ignite.lang.ErrorGroups;
import org.renvano.shaded.org.apache.ignite.lang.IgniteException;
import org.renvano.shaded.org.apache.ignite.lang.MarshallerException;
import org.renvano.shaded.org.apache.ignite.lang.TableNotFoundException;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryPhysicalTimeWatermark;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryTransactionWatermark;
import org.renvano.shaded.org.apache.ignite.table.QualifiedName;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.apache.ignite.table.partition.Partition;
import org.renvano.stubs.InMemoryTable;

class ContinuousQueryTest {
    private static final QualifiedName NAME = QualifiedName.of("PUBLIC", "T");

    /**
     * Passed to each scripted query; with no watermark the first request starts one above it, at
     * 1001.
     */
    private static final HybridTimestamp OBS = hybridTimestamp(1000);

    /**
     * Schema of version 1, attached to every scripted reply.
     */
    private static final Versionable V1 = () -> 1;

    private final BlockingQueue<ContinuousQueryRequest> reqs = new LinkedBlockingQueue<>();

    /**
     * Each request takes the next reply in order.
     */
    private final Queue<CompletableFuture<ContinuousQueryScanResultWithSchema<String, Versionable>>> replies =
            new ConcurrentLinkedQueue<>();

    @Test
    void deliversEventsResumesFromWatermarkAndCounts() throws Exception {
        // Rows with the same first character are one key, so "1b" updates "1a" and deleting it
        // removes "1b". Order is asserted only among the "1" rows; the others are checked just for
        // presence.
        InMemoryTable<String> t = new InMemoryTable<>(NAME, 4, r -> r.charAt(0));
        // Unbounded demand, so no further request is needed.
        Rec r = new Rec(Long.MAX_VALUE);
        t.queryContinuously(r, o().build());
        t.upsert(null, "1a");
        t.upsert(null, "1b");
        t.upsert(null, "2a");
        t.delete(null, "1b");
        t.upsert(null, "3a");

        List<String> ev = take(r, 5);
        assertEquals(List.of("CREATED:1a:null", "UPDATED:1b:1a", "REMOVED:null:1b"),
                ev.stream().filter(s -> s.contains(":1")).collect(Collectors.toList()));
        assertTrue(ev.containsAll(List.of("CREATED:2a:null", "CREATED:3a:null")), ev.toString());
        r.sub.cancel();

        t.upsert(null, "1c");
        t.upsert(null, "2b");
        t.upsert(null, "3b");
        Rec r2 = new Rec(Long.MAX_VALUE);
        // Resuming from the watermark of the last batch taken must give only the changes made
        // after it, with old entries such as 2a kept.
        t.queryContinuously(r2, o().watermark(r.last).build());
        assertEquals(Set.of("CREATED:1c:null", "UPDATED:2b:2a", "UPDATED:3b:3a"), Set.copyOf(take(r2, 3)));
        // Counted over both queries: 5 events and then 3. Polling keeps sending requests, so that
        // count is only a lower bound.
        assertEquals(8, t.metrics().eventsReceived());
        assertTrue(t.metrics().requestsSent() >= 8);
        r2.sub.cancel();
    }

    @Test
    void demandCancelAndZeroRequest() throws Exception {
        InMemoryTable<String> t = new InMemoryTable<>(NAME, 1, r -> r);
        Rec r = new Rec(1);
        // With demand 1 and page size 1, the test expects exactly the first row and nothing more
        // until more is requested.
        t.queryContinuously(r, o().pageSize(1).build());
        t.upsert(null, "a");
        t.upsert(null, "b");
        assertEquals(List.of("CREATED:a:null"), take(r, 1));
        assertNull(r.got.poll(200, MILLISECONDS));
        r.sub.request(1);
        assertEquals(List.of("CREATED:b:null"), take(r, 1));

        r.sub.cancel();
        // A second cancel must not signal again: ends stays at 1, and the error future stays open,
        // so that one signal was onComplete.
        r.sub.cancel();
        t.upsert(null, "c");
        // After cancel, neither a new write nor a new request delivers anything.
        r.sub.request(1);
        assertNull(r.got.poll(200, MILLISECONDS));
        assertEquals(1, r.ends.get());
        assertFalse(r.err.isDone());

        Rec r0 = new Rec(1);
        t.queryContinuously(r0, o().build());
        // Zero demand throws to the caller and also reaches the subscriber as an error whose cause
        // is an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> r0.sub.request(0));
        assertInstanceOf(IllegalArgumentException.class, r0.err.get(5, SECONDS).getCause());
    }

    @Test
    void badPartitionsFailingMapperAndDrop() throws Exception {
        InMemoryTable<String> t = new InMemoryTable<>(NAME, 4, r -> r);
        // A partition answering 4 and a null entry are both refused when the query is started.
        for (Set<Partition> p : List.of(Set.<Partition>of(() -> 4), Collections.<Partition>singleton(null))) {
            assertThrows(IllegalArgumentException.class, () -> t.queryContinuously(new Rec(1), o().partitions(p).build()));
        }

        Rec bad = new Rec(1);
        // The mapper always throws; once a row arrives, the subscriber is expected to get a
        // MarshallerException.
        new ContinuousQuery<String, InMemoryTable.Schema, String>(bad, o().build(), (row, s) -> {
            throw new IllegalStateException("x");
        }, t, t.metrics(), 4, NAME, null).run();
        t.upsert(null, "a");
        assertInstanceOf(MarshallerException.class, bad.err.get(5, SECONDS));

        Rec r = new Rec(1);
        t.queryContinuously(r, o().build());
        // Dropping the table under a running query must end it with TableNotFoundException.
        t.drop();
        assertInstanceOf(TableNotFoundException.class, r.err.get(5, SECONDS));
    }

    @Test
    void retriesAndFinalStatuses() throws Exception {
        IgniteException other = new IgniteException(UUID.randomUUID(), ErrorGroups.Table.TABLE_NOT_FOUND_ERR, "other");
        // The timeout is retried, and the second error is then handed on as the same instance, so
        // exactly two requests go out.
        replies.add(failedFuture(new IgniteException(UUID.randomUUID(), ErrorGroups.Replicator.REPLICA_TIMEOUT_ERR, "t")));
        replies.add(failedFuture(other));
        assertSame(other, run(o(), 1).err.get(5, SECONDS));
        assertEquals(2, reqs.size());

        replies.add(res(ContinuousQueryScanResultStatus.END_OF_LOG_REACHED_TABLE_DROPPED, 0));
        replies.add(res(LOWER_BOUND_TOO_OLD, 0));
        // Each of the two partitions ends with a final status; the subscriber gets one error
        // naming both statuses and is ended once.
        Rec r = run(o(), 2);
        String msg = r.err.get(5, SECONDS).getMessage();
        assertTrue(msg.contains("END_OF_LOG_REACHED_TABLE_DROPPED") && msg.contains("LOWER_BOUND_TOO_OLD"), msg);
        assertEquals(1, r.ends.get());

        replies.add(res(LOWER_BOUND_TOO_OLD, 0));
        // A lower bound too old on a single partition alone becomes an internal-error
        // IgniteException that names the status.
        IgniteException e = (IgniteException) run(o(), 1).err.get(5, SECONDS);
        assertEquals(ErrorGroups.Common.INTERNAL_ERR, e.code());
        assertTrue(e.getMessage().contains("LOWER_BOUND_TOO_OLD"), e.getMessage());

        replies.add(res(OK, 5000));
        // One partition answers OK with no rows at safe time 5000, and the other never answers.
        // With empty batches enabled, an empty batch carries 5000 for the first and the start
        // bound 1001 for the second.
        Got g = run(o().enableEmptyBatches(true), 2).got.poll(5, SECONDS);
        assertTrue(g.ev.isEmpty());
        assertArrayEquals(new long[] {5000, 1001}, g.wm.timestamps());
    }

    @Test
    void firstRequest() throws Exception {
        ContinuousQueryRequest req = first(o().remoteFilter(and(columnValue("OLD.SIZE", greaterThan(10)),
                columnValue("CUR.PRICE", equalTo(20)))));
        // No watermark given, so the bound is OBS + 1 = 1000 + 1.
        assertEquals(1001, req.lowerBoundTimestamp());
        assertEquals(new UUID(0, 0), req.lowerBoundRowId());
        assertEquals("OLD.SIZE > ? AND CUR.PRICE = ?", req.remoteFilterSql());
        assertArrayEquals(new Object[] {10, 20}, req.remoteFilterArgs());
        // A simple column name without an OLD or CUR prefix is refused.
        assertThrows(IllegalArgumentException.class, () -> run(o().remoteFilter(columnValue("SIZE", equalTo(1))), 1));

        req = first(o().watermark(new ContinuousQueryPhysicalTimeWatermark(Instant.ofEpochMilli(5))));
        // A physical-time watermark of 5 ms becomes 5 << 16, with a zero logical part.
        assertEquals(5L << 16, req.lowerBoundTimestamp());
        // With the flag set the bound is one above the timestamp (77 to 78); without it the bound
        // stays at 77. Timestamp 0 with the flag set is refused.
        assertEquals(78, first(o().watermark(new ContinuousQueryTransactionWatermark(77, true))).lowerBoundTimestamp());
        assertEquals(77, first(o().watermark(new ContinuousQueryTransactionWatermark(77, false))).lowerBoundTimestamp());
        assertThrows(IllegalStateException.class, () -> run(o().watermark(new ContinuousQueryTransactionWatermark(0, true)), 1));
    }

    private static ContinuousQueryOptions.Builder o() {
        // A short poll interval lets repeated polls happen within the tests' waits.
        return ContinuousQueryOptions.builder().pollIntervalMs(10);
    }

    /**
     * A reply with no rows, the given safe time and status, and schema V1.
     */
    private static CompletableFuture<ContinuousQueryScanResultWithSchema<String, Versionable>> res(ContinuousQueryScanResultStatus st,
            long safeTime) {
        return completedFuture(new ContinuousQueryScanResultWithSchema<>(new ContinuousQueryScanResult<>(List.of(), safeTime, st), V1));
    }

    /** Runs a query with the scripted sender: each request takes the next reply, or one that never comes. */
    private Rec run(ContinuousQueryOptions.Builder b, int parts) {
        Rec r = new Rec(Long.MAX_VALUE);
        new ContinuousQuery<String, Versionable, String>(r, b.build(), (row, s) -> row, req -> {
            reqs.add(req);
            CompletableFuture<ContinuousQueryScanResultWithSchema<String, Versionable>> f = replies.poll();
            // An empty queue yields a future that never completes, which leaves that partition
            // waiting.
            return f == null ? new CompletableFuture<>() : f;
        }, new ContinuousQueryMetrics(), parts, NAME, OBS).run();
        return r;
    }

    /**
     * Runs over a single partition and returns the first request it sent, waiting up to 5 seconds.
     */
    private ContinuousQueryRequest first(ContinuousQueryOptions.Builder b) throws InterruptedException {
        run(b, 1);
        return reqs.poll(5, SECONDS);
    }

    /**
     * Takes whole batches until at least n events are gathered, so a large batch can push the
     * result past n. Each batch's watermark is stored in r.last for resuming.
     */
    private static List<String> take(Rec r, int n) throws InterruptedException {
        List<String> ev = new ArrayList<>();
        while (ev.size() < n) {
            Got g = r.got.poll(5, SECONDS);
            assertNotNull(g, "got " + ev);
            ev.addAll(g.ev);
            r.last = g.wm;
        }
        return ev;
    }

    /**
     * The events of one batch as TYPE:entry:oldEntry strings, together with its watermark.
     */
    private static class Got {
        final List<String> ev = new ArrayList<>();

        ContinuousQueryEventWatermark wm;
    }

    /** Copies each batch inside onNext, since the batch is closed once onNext returns. */
    private static class Rec implements Flow.Subscriber<TableRowEventBatch<String>> {
        final BlockingQueue<Got> got = new LinkedBlockingQueue<>();

        /**
         * Holds the first error the subscriber gets.
         */
        final CompletableFuture<Throwable> err = new CompletableFuture<>();

        /**
         * Counts end signals of both kinds, so tests can check that exactly one came.
         */
        final AtomicInteger ends = new AtomicInteger();

        final long demand;

        /**
         * Volatile because the test thread reads the subscription that onSubscribe stores.
         */
        volatile Flow.Subscription sub;

        /**
         * Watermark of the latest batch that take() read.
         */
        ContinuousQueryEventWatermark last;

        Rec(long demand) {
            this.demand = demand;
        }

        @Override
        public void onSubscribe(Flow.Subscription s) {
            sub = s;
            s.request(demand);
        }

        @Override
        public void onNext(TableRowEventBatch<String> b) {
            Got g = new Got();
            g.wm = (ContinuousQueryEventWatermark) b.watermark();
            b.rows().forEach(e -> g.ev.add(e.type() + ":" + e.entry() + ":" + e.oldEntry()));
            got.add(g);
        }

        @Override
        public void onError(Throwable t) {
            ends.incrementAndGet();
            err.complete(t);
        }

        @Override
        public void onComplete() {
            ends.incrementAndGet();
        }
    }
}
