package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryWatermark;
import org.renvano.shaded.org.apache.ignite.table.TableRowEvent;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Event of one row of a {@link TableRowEventBatchImpl}.
 *
 * @param <T> Entry type.
 */
public class TableRowEventImpl<T> implements TableRowEvent<T> {
    private final @Nullable T entry;

    private final @Nullable T oldEntry;

    private final TableRowEventBatchImpl<T> batch;

    private final int rowIdx;

    private final long timestamp;

    private final TableRowEventType type;

    /**
     * Constructor.
     *
     * @param entry Row after the change.
     * @param oldEntry Row before the change.
     * @param batch Batch of the event.
     * @param rowIdx Index of the event in the batch.
     * @param timestamp Timestamp of the change.
     * @param type Event type.
     */
    public TableRowEventImpl(
            @Nullable T entry,
            @Nullable T oldEntry,
            TableRowEventBatchImpl<T> batch,
            int rowIdx,
            long timestamp,
            TableRowEventType type
    ) {
        this.entry = entry;
        this.oldEntry = oldEntry;
        this.batch = batch;
        this.rowIdx = rowIdx;
        this.timestamp = timestamp;
        this.type = type;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable T entry() {
        return entry;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable T oldEntry() {
        return oldEntry;
    }

    /** {@inheritDoc} */
    @Override
    public TableRowEventType type() {
        return type;
    }

    /** {@inheritDoc} */
    @Override
    public ContinuousQueryWatermark watermark() {
        return batch.watermark(rowIdx, timestamp);
    }
}
