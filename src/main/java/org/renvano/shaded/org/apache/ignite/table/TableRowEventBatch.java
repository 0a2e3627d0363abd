package org.renvano.shaded.org.apache.ignite.table;

import java.util.List;

/**
 * Batch of table row events, delivered by a continuous query.
 *
 * @param <T> Entry type.
 */
public interface TableRowEventBatch<T> {
    /**
     * Returns the events of the batch.
     *
     * @return Events.
     */
    List<TableRowEvent<T>> rows();

    /**
     * Returns the watermark to resume a query right after this batch.
     *
     * @return Watermark.
     */
    ContinuousQueryWatermark watermark();
}
