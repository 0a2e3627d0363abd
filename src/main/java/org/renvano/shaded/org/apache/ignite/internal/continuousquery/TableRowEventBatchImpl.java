package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.List;
import java.util.UUID;

import org.renvano.shaded.org.apache.ignite.table.TableRowEvent;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventBatch;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Batch of events of one partition's page. The event list and the bound arrays are reused for the next page, so the batch
 * can be read only until it is closed.
 *
 * @param <T> Entry type.
 */
public class TableRowEventBatchImpl<T> implements TableRowEventBatch<T>, AutoCloseable {
    private final List<TableRowEvent<T>> rows;

    private final List<? extends RowUpdateInfo<?>> updates;

    private final UUID[] lowerBoundRowIds;

    private final long[] lowerBoundTimestamps;

    private final int partId;

    private final @Nullable Integer schemaVersion;

    private volatile boolean closed;

    /**
     * Constructor.
     *
     * @param rows Events.
     * @param updates Row changes the events were made of.
     * @param lowerBoundRowIds Row ids of the query's bounds, indexed by partition id.
     * @param lowerBoundTimestamps Timestamps of the query's bounds, indexed by partition id.
     * @param partId Partition of the page.
     * @param schemaVersion Schema version of the rows, {@code null} for an empty batch.
     */
    public TableRowEventBatchImpl(
            List<TableRowEvent<T>> rows,
            List<? extends RowUpdateInfo<?>> updates,
            UUID[] lowerBoundRowIds,
            long[] lowerBoundTimestamps,
            int partId,
            @Nullable Integer schemaVersion
    ) {
        this.rows = rows;
        this.updates = updates;
        this.lowerBoundRowIds = lowerBoundRowIds;
        this.lowerBoundTimestamps = lowerBoundTimestamps;
        this.partId = partId;
        this.schemaVersion = schemaVersion;
    }

    /** {@inheritDoc} */
    @Override
    public List<TableRowEvent<T>> rows() {
        checkOpen();

        return rows;
    }

    /** {@inheritDoc} */
    @Override
    public ContinuousQueryEventWatermark watermark() {
        checkOpen();

        return new ContinuousQueryEventWatermark(lowerBoundRowIds.clone(), lowerBoundTimestamps.clone());
    }

    /**
     * Returns the watermark right after the given row of the batch.
     *
     * @param rowIdx Index of the row in the batch.
     * @param timestamp Timestamp of the row.
     * @return Watermark.
     */
    ContinuousQueryEventWatermark watermark(int rowIdx, long timestamp) {
        ContinuousQueryEventWatermark wm = watermark();

        wm.rowIds()[partId] = updates.get(rowIdx).rowUuid();
        wm.timestamps()[partId] = timestamp;

        return wm;
    }

    /**
     * Returns the schema version of the rows.
     *
     * @return Schema version, {@code null} for an empty batch.
     */
    public @Nullable Integer schemaVersion() {
        return schemaVersion;
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("The batch is closed: read it only inside onNext.");
        }
    }
}
