package org.renvano.shaded.org.apache.ignite.table;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Change of one table row, delivered by a continuous query.
 *
 * @param <T> Entry type.
 */
public interface TableRowEvent<T> {
    /**
     * Returns the row after the change.
     *
     * @return Row after the change, {@code null} for a removal.
     */
    @Nullable T entry();

    /**
     * Returns the row before the change.
     *
     * @return Row before the change, {@code null} for a creation or when old entries are skipped.
     */
    @Nullable T oldEntry();

    /**
     * Returns the event type.
     *
     * @return Event type.
     */
    TableRowEventType type();

    /**
     * Returns the watermark to resume a query right after this event.
     *
     * @return Watermark.
     */
    ContinuousQueryWatermark watermark();
}
