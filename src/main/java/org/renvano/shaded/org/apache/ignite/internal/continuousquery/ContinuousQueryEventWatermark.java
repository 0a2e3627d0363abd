/*
 * Holds a per-partition resume position, an array index being a partition id, with a row id and a
 * hybrid timestamp for each; ContinuousQuery checks its length against the table and copies its
 * values into its lower bounds. fromBytes rebuilds one from a little-endian byte array of fixed
 * 24-byte records.
 */
package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.renvano.shaded.org.apache.ignite.table.ContinuousQueryWatermark;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

public class ContinuousQueryEventWatermark implements ContinuousQueryWatermark {
    private static final long serialVersionUID = -4277772354738071254L;

    private final UUID[] rowIds;

    private final long[] timestamps;

    /**
     * The arrays are stored as passed, without copying, and the accessors return those same
     * arrays.
     */
    ContinuousQueryEventWatermark(UUID[] rowIds, long[] timestamps) {
        assert rowIds != null : "rowIds == null";
        assert timestamps != null : "timestamps == null";
        assert rowIds.length == timestamps.length : "rowIds.length=" + rowIds.length + ", timestamps.length=" + timestamps.length;

        this.rowIds = rowIds;
        this.timestamps = timestamps;
    }

    public UUID[] rowIds() {
        return rowIds;
    }

    public long[] timestamps() {
        return timestamps;
    }

    public static ContinuousQueryEventWatermark cqEventWatermark(UUID[] rowIds, long[] timestamps) {
        return new ContinuousQueryEventWatermark(rowIds, timestamps);
    }

    public static @Nullable ContinuousQueryEventWatermark fromBytes(byte @Nullable [] watermarkBytes) {
        if (watermarkBytes == null) {
            return null;
        }

        // Each record is two longs for the UUID (most then least significant bits) followed by a
        // long timestamp, 3 × 8 = 24 bytes. Example: 48 bytes give two partitions. Null input
        // returns null.
        assert watermarkBytes.length % 24 == 0 : "Invalid watermark bytes length: " + watermarkBytes.length;

        int count = watermarkBytes.length / 24;

        UUID[] rowIds = new UUID[count];
        long[] timestamps = new long[count];
        ByteBuffer buf = ByteBuffer.wrap(watermarkBytes).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < count; i++) {
            rowIds[i] = new UUID(buf.getLong(), buf.getLong());
            timestamps[i] = buf.getLong();
        }

        return new ContinuousQueryEventWatermark(rowIds, timestamps);
    }
}
