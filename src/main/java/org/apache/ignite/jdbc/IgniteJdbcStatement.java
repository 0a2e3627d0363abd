package org.apache.ignite.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Extension of {@link Statement} for Ignite's extra behavior.
 */
public interface IgniteJdbcStatement extends Statement {

    /**
     * Gets the memory quota block size for query execution.
     *
     * @return Quota block size.
     * @throws SQLException If an error happens.
     */
    @Nullable Long getMemoryQuotaBlockSize() throws SQLException;

    /**
     * Sets the block size for memory quota for query execution.
     *
     * @param blockSize Blocks size or {@code null} to reset the properties to their default value.
     * @throws SQLException If an error happens.
     */
    void setMemoryQuotaBlockSize(@Nullable Long blockSize) throws SQLException;


    /**
     * Check if the query is allowed to be executed locally on any replica.
     *
     * <p>This enables reducing the number of TX wait requests for read-only queries. The default value is {@code null} which means the property will not be specified and the value on the server side will be used.
     *
     * @return if query is allowed to be executed locally.
     * @throws SQLException If an error occurs.
     */
    @Nullable
    Boolean isAllowFollowerReads() throws SQLException;

    /**
     * Set execution preference for query to be executed locally.
     *
     * @param allow Indicates if local only execution allowed.
     * @throws SQLException If an error occurs.
     */
    void setAllowFollowerReads(@Nullable Boolean allow) throws SQLException;
}
