/*
 * Checks that a watermark decodes from bytes that hold, for each partition, a row id as two
 * little-endian longs (most significant half first) followed by a little-endian timestamp, and
 * that null bytes give null.
 */
package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class ContinuousQueryEventWatermarkTest {
    @Test
    void readsLittleEndianPartitions() {
        UUID[] ids = {new UUID(1, 2), new UUID(-3, 4)};
        // A negative half and the value 1L << 40 put bits in high bytes, so a wrong byte order or
        // width would show.
        long[] timestamps = {5, 1L << 40};
        // Two partitions of 24 bytes each make the 48 bytes.
        ByteBuffer buf = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < 2; i++) {
            buf.putLong(ids[i].getMostSignificantBits()).putLong(ids[i].getLeastSignificantBits()).putLong(timestamps[i]);
        }

        ContinuousQueryEventWatermark wm = ContinuousQueryEventWatermark.fromBytes(buf.array());

        assertArrayEquals(ids, wm.rowIds());
        assertArrayEquals(timestamps, wm.timestamps());
        assertNull(ContinuousQueryEventWatermark.fromBytes(null));
    }
}
