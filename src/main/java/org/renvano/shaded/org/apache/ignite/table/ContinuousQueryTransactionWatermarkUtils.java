package org.renvano.shaded.org.apache.ignite.table;

/**
 * Utilities of {@link ContinuousQueryTransactionWatermark}.
 */
public final class ContinuousQueryTransactionWatermarkUtils {
    private ContinuousQueryTransactionWatermarkUtils() {
    }

    /**
     * Reads the read timestamp of a watermark.
     *
     * @param watermark Watermark.
     * @return Read timestamp, {@code 0} when there is none.
     */
    public static long readTimestampLong(ContinuousQueryTransactionWatermark watermark) {
        return watermark.readTimestamp;
    }
}
