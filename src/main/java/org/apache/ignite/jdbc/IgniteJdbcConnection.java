package org.apache.ignite.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Extension of {@link Connection} for Ignite's extra behavior.
 */
public interface IgniteJdbcConnection extends Connection {

    /**
     * Gets the connection's transaction timeout, in milliseconds.
     *
     * <p>Transaction timeout is set in JDBC settings and behaves similar to {@link Statement#getQueryTimeout()}. It also depends on whether
     * the currently running transaction is ended on expiration.
     *
     * @return Transaction timeout.
     * @throws SQLException If an error occurs.
     */
    long getTransactionTimeout() throws SQLException;

    /**
     * Sets the connection's transaction timeout, in milliseconds.
     *
     * <p>Transaction timeout is set in JDBC settings and behaves similar to {@link Statement#getQueryTimeout()}. It also depends on whether
     * the currently running transaction is ended on expiration.
     *
     * @param timeout Transaction timeout, in milliseconds. {@code null} means to reset the timeout to its default value.
     * @throws SQLException If an error occurs.
     */
    void setTransactionTimeout(@Nullable Long timeout) throws SQLException;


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
