package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.UUID;

import org.renvano.shaded.org.apache.ignite.internal.hlc.HybridTimestamp;
import org.renvano.shaded.org.apache.ignite.table.TableRowEventType;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * One change of a row, as the partition's change log keeps it.
 *
 * @param <RowT> Row type.
 */
public class RowUpdateInfo<RowT> {
    private final @Nullable RowT row;

    private final @Nullable RowT oldRow;

    private final HybridTimestamp timestamp;

    private final UUID rowUuid;

    private final TableRowEventType eventType;

    /**
     * Constructor.
     *
     * @param row Row after the change, {@code null} for a removal.
     * @param oldRow Row before the change, {@code null} when there is none.
     * @param timestamp Commit timestamp.
     * @param rowUuid Row id.
     * @param eventType Event type.
     */
    public RowUpdateInfo(@Nullable RowT row, @Nullable RowT oldRow, HybridTimestamp timestamp, UUID rowUuid, TableRowEventType eventType) {
        this.row = row;
        this.oldRow = oldRow;
        this.timestamp = timestamp;
        this.rowUuid = rowUuid;
        this.eventType = eventType;
    }

    /** @return Row after the change. */
    public @Nullable RowT row() {
        return row;
    }

    /** @return Row before the change. */
    public @Nullable RowT oldRow() {
        return oldRow;
    }

    /** @return Commit timestamp. */
    public HybridTimestamp timestamp() {
        return timestamp;
    }

    /** @return Row id. */
    public UUID rowUuid() {
        return rowUuid;
    }

    /** @return Event type. */
    public TableRowEventType eventType() {
        return eventType;
    }
}
