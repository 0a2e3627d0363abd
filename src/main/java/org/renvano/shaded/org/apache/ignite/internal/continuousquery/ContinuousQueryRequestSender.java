package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.concurrent.CompletableFuture;

/**
 * Sends scan requests of a continuous query to the node that holds a partition.
 *
 * @param <RowT> Row type.
 * @param <SchemaT> Schema type.
 */
public interface ContinuousQueryRequestSender<RowT, SchemaT> {
    /**
     * Sends a scan request.
     *
     * @param request Request.
     * @return Future of the scanned page with the schema of its rows.
     */
    CompletableFuture<ContinuousQueryScanResultWithSchema<RowT, SchemaT>> sendContinuousQueryRequest(ContinuousQueryRequest request);
}
