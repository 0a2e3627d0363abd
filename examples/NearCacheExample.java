/*
 * Builds an in-memory table keyed by item id, prints every change to it through one continuous
 * query, and reads rows through a near-cached record view whose entries are kept under item.id.
 * Main writes two rows and reads them through the view. It then writes straight to the table and
 * polls until the cached value changes, and finally writes through the view. The printer's
 * subscription lives in a one-element array so that the anonymous subscriber can store it and main
 * can cancel it after the view is closed.
 */
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Flow;

import org.renvano.internal.table.nearcache.NearCache;
import org.renvano.internal.table.nearcache.NearCacheRecordView;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryOptions;
import org.renvano.shaded.org.apache.ignite.table.QualifiedName;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.stubs.InMemoryTable;

/** A near-cached record view over the in-memory stand-in table, and a continuous query that prints the table's changes. */
public class NearCacheExample {
    /** A row: the key {@code id} and a name; a key-only record has no name. */
    static class Item {
        final int id;
        final String name;

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && ((Item) o).id == id && Objects.equals(((Item) o).name, name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name);
        }

        @Override
        public String toString() {
            return id + "=" + name;
        }
    }

    public static void main(String[] args) throws Exception {
        InMemoryTable<Item> table = new InMemoryTable<>(QualifiedName.of("PUBLIC", "ITEMS"), 4, item -> item.id);
        // The anonymous subscriber can only capture effectively final locals, so it writes its
        // subscription into this array slot instead of a variable.
        Flow.Subscription[] printer = new Flow.Subscription[1];

        table.queryContinuously(new Flow.Subscriber<TableRowEventBatch<Item>>() {
            public void onSubscribe(Flow.Subscription s) {
                printer[0] = s;
                // Long.MAX_VALUE is the Flow convention for unbounded demand, so the table never
                // holds events back waiting for more requests.
                s.request(Long.MAX_VALUE);
            }

            public void onNext(TableRowEventBatch<Item> batch) {
                batch.rows().forEach(e -> System.out.println("  event " + e.type() + ": " + e.oldEntry() + " -> " + e.entry()));
            }

            public void onError(Throwable t) {
                t.printStackTrace();
            }

            public void onComplete() {
            }
        }, ContinuousQueryOptions.builder().pollIntervalMs(100).build());

        table.upsertAll(null, List.of(new Item(1, "apple"), new Item(2, "pear")));

        try (var view = new NearCacheRecordView<>(table, NearCache.forRecordView(table, item -> item.id, table::latestSchemaVersion))) {
            Thread.sleep(300); // Lets the near cache's continuous query make its first poll; it then polls once a second.
            // The name is null, but the near cache keys entries by item.id, so this record finds
            // the cached row 1.
            Item key = new Item(1, null);
            System.out.println("near cache reads " + view.getAll(null, List.of(key, new Item(2, null), new Item(3, null))));

            table.upsert(null, new Item(1, "apricot"));
            // This write bypasses the view, so the near cache may still hold "apple" until its
            // continuous query delivers the change and the entry is dropped.
            System.out.println("right after a write straight to the table, near cache reads " + view.get(null, key));

            // Waits at most 50 × 100 ms = 5 s and stops as soon as a read no longer returns
            // "apple", that is once the dropped entry has been reloaded from the table.
            for (int i = 0; i < 50 && view.get(null, key).name.equals("apple"); i++) {
                Thread.sleep(100);
            }
            System.out.println("once its continuous query delivered that write, near cache reads " + view.get(null, key));

            view.upsert(null, new Item(2, "plum"));
            System.out.println("right after a write through the view, near cache reads " + view.get(null, new Item(2, null)));
            Thread.sleep(300); // Lets the printing query deliver the last events.
        }

        printer[0].cancel();
    }
}
