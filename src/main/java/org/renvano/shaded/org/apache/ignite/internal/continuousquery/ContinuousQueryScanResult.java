package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.List;

/**
 * Page of row changes scanned from one partition.
 *
 * @param <RowT> Row type.
 */
public class ContinuousQueryScanResult<RowT> {
    private final List<? extends RowUpdateInfo<RowT>> rows;

    private final long safeTime;

    private final ContinuousQueryScanResultStatus status;

    /**
     * Constructor.
     *
     * @param rows Row changes, in log order.
     * @param safeTime Hybrid timestamp up to which the partition has no more changes to show.
     * @param status Scan status.
     */
    public ContinuousQueryScanResult(List<? extends RowUpdateInfo<RowT>> rows, long safeTime, ContinuousQueryScanResultStatus status) {
        this.rows = rows;
        this.safeTime = safeTime;
        this.status = status;
    }

    /** @return Row changes, in log order. */
    public List<? extends RowUpdateInfo<RowT>> rows() {
        return rows;
    }

    /** @return Safe time. */
    public long safeTime() {
        return safeTime;
    }

    /** @return Scan status. */
    public ContinuousQueryScanResultStatus status() {
        return status;
    }
}
