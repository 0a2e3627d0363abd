package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

/**
 * Scan result together with the schema of its rows.
 *
 * @param <RowT> Row type.
 * @param <SchemaT> Schema type.
 */
public class ContinuousQueryScanResultWithSchema<RowT, SchemaT> {
    private final ContinuousQueryScanResult<RowT> result;

    private final SchemaT schema;

    /**
     * Constructor.
     *
     * @param result Scan result.
     * @param schema Schema of the rows.
     */
    public ContinuousQueryScanResultWithSchema(ContinuousQueryScanResult<RowT> result, SchemaT schema) {
        this.result = result;
        this.schema = schema;
    }

    /** @return Scan result. */
    public ContinuousQueryScanResult<RowT> result() {
        return result;
    }

    /** @return Schema of the rows. */
    public SchemaT schema() {
        return schema;
    }
}
