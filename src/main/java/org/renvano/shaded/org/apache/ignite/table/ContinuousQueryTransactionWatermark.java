package org.renvano.shaded.org.apache.ignite.table;

/**
 * Watermark that starts a continuous query at a transaction's read timestamp.
 */
public class ContinuousQueryTransactionWatermark implements ContinuousQueryWatermark {
    private static final long serialVersionUID = 1L;

    /** Read timestamp, {@code 0} when there is none. */
    final long readTimestamp;

    private final boolean after;

    /**
     * Constructor.
     *
     * @param readTimestamp Read timestamp of the transaction.
     * @param after Whether the query starts right after the read timestamp rather than at it.
     */
    public ContinuousQueryTransactionWatermark(long readTimestamp, boolean after) {
        this.readTimestamp = readTimestamp;
        this.after = after;
    }

    /**
     * Returns whether the query starts right after the read timestamp.
     *
     * @return Whether the start is exclusive.
     */
    public boolean isAfter() {
        return after;
    }
}
