package org.renvano.shaded.org.apache.ignite.internal.hlc;

/**
 * Stand-in for the shaded internal hybrid clock timestamp; no registry serves it.
 * A timestamp holds physical milliseconds above 16 logical bits.
 */
public final class HybridTimestamp {
    private final long time;

    private HybridTimestamp(long time) {
        this.time = time;
    }

    /** Wraps a timestamp given in its long form. */
    public static HybridTimestamp hybridTimestamp(long time) {
        return new HybridTimestamp(time);
    }

    /** Returns the long form of the given physical milliseconds with a zero logical part. */
    public static long physicalToLong(long millis) {
        return millis << 16;
    }

    /** Returns the long form. */
    public long longValue() {
        return time;
    }
}
