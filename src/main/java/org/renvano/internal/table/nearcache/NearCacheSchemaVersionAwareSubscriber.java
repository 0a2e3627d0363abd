package org.renvano.internal.table.nearcache;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.function.Supplier;

import org.renvano.shaded.org.apache.ignite.internal.continuousquery.TableRowEventBatchImpl;
import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryWatermark;
import org.renvano.shaded.org.apache.ignite.table.TableRowEvent;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;

/**
 * Subscriber that checks if the schema version of the incoming event batch is the same as
 * the latest schema version. If the schema versions are different, the subscriber sends an empty batch with the watermark.
 */
public class NearCacheSchemaVersionAwareSubscriber<T> implements Flow.Subscriber<TableRowEventBatch<T>> {
    private final Flow.Subscriber<TableRowEventBatch<T>> subscriber;
    private final Supplier<CompletableFuture<Integer>> latestSchemaVersionSupplier;

    /**
     * Constructor.
     *
     * @param subscriber The subscriber.
     * @param latestSchemaVersionSupplier The supplier of the latest schema version.
     */
    public NearCacheSchemaVersionAwareSubscriber(
            Flow.Subscriber<TableRowEventBatch<T>> subscriber,
            Supplier<CompletableFuture<Integer>> latestSchemaVersionSupplier
    ) {
        this.subscriber = subscriber;
        this.latestSchemaVersionSupplier = latestSchemaVersionSupplier;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        subscriber.onSubscribe(subscription);
    }

    @Override
    public void onNext(TableRowEventBatch<T> item) {
        // Empty batches carry only a watermark, so they are forwarded at once without a schema
        // lookup.
        if (item.rows().isEmpty()) {
            subscriber.onNext(item);
            return;
        }

        // The lookup is awaited, so the batch is forwarded on this thread before onNext returns: it
        // can be read only until then, and batches reach the subscriber in order. A failed lookup
        // is thrown to the query, which ends it with onError.
        Integer latestSchemaVersion = latestSchemaVersionSupplier.get().join();

        // Assumes every non-empty batch is a TableRowEventBatchImpl; any other implementation
        // throws ClassCastException, which reaches the query as well.
        Integer batchSchemaVersion = ((TableRowEventBatchImpl) item).schemaVersion();
        if (Objects.equals(batchSchemaVersion, latestSchemaVersion)) {
            subscriber.onNext(item);
        } else {
            // On a version mismatch the rows are discarded but the watermark is kept, so the
            // subscriber still advances its position.
            subscriber.onNext(new TableRowEventBatch<T>() {
                @Override
                public List<TableRowEvent<T>> rows() {
                    return Collections.emptyList();
                }

                @Override
                public ContinuousQueryWatermark watermark() {
                    return item.watermark();
                }
            });
        }
    }

    @Override
    public void onError(Throwable throwable) {
        subscriber.onError(throwable);
    }

    @Override
    public void onComplete() {
        subscriber.onComplete();
    }
}
