/*
 * Gives Hibernate JDBC connections from a DataSource that the application puts in a per-thread
 * holder. The constructor reads that holder only once. The holder must therefore be filled on the
 * same thread, before Hibernate creates the provider. Setting the holder later has no effect on an
 * existing instance. Each connection request then goes straight to the captured DataSource.
 */
package com.telvoria.cfgroovy.hibernate

import java.sql.Connection
import org.hibernate.connection.ConnectionProvider

/**
 * A ConnectionProvider that uses an existing DataSource instance, rather than
 * a JDBC connect string, so the JDBC connections are handled exactly as in
 * the rest of the application.
 *
 * This class works as follows:<ul>
 * <li> A ThreadLocal is populated with the DataSource instance that the
 * framework is using.</li>
 * <li> When Hibernate is configured it instantiates *a* ConnectionProvider -
 * this class.</li>
 * <li> When this class is instantiated, it acquires the DataSource instance
 * from the ThreadLocal. If none is available, it fails.</li>
 * <li> When a Connection is requested, dataSource.getConnection() is invoked
 * and the result returned.  That's it.</li>
 * </ul>
 *
 * Configuration is simple - simply supply Hibernate with the
 * "connection.provider_class" key (as usual) and set its value to
 * "com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider" (as usual):
 *
 * <code>
 * // config/HibernateConfig.groovy
 * hibernate = {
 *   connection {
 *     provider_class = 'com.telvoria.cfgroovy.hibernate.DataSourceConnectionProvider' 
 *   }
 * }
 * </code>
 *
 * With this ConnectionProvider the application's connection to the database
 * is managed in one place, and the same mechanisms are used for both
 * Hibernate and the rest of the application.
 */
class DataSourceConnectionProvider implements ConnectionProvider {

    /**
     * Static, so every instance shares it, but each thread sees only the value it set itself.
     */
    static ThreadLocal dataSourceHolder = new ThreadLocal()

    def dataSource

    DataSourceConnectionProvider() {
        dataSource = dataSourceHolder.get()
        // Failing here makes a missing DataSource show up during Hibernate setup rather than at
        // the first query.
        if (!dataSource) {
            throw new IllegalStateException(
              "The dataSourceHolder was empty - it MUST contain a " +
              "DataSource instance to use")
        }
    }

    /**
     * The DataSource stays open because the application, not this provider, owns it.
     */
    void close() {
        // pass, nothing to do
    }

    void closeConnection(Connection conn) {
        // Closing goes through the connection itself, so any pooling stays in the DataSource's
        // hands.
        conn.close()
    }

    void configure(Properties props) {
        // don't need to pull anything from the configuration, we're carrying
        // the connection info around
    }

    Connection getConnection() {
        dataSource.getConnection()
    }

    boolean supportsAggressiveRelease() {
        // False tells Hibernate not to release connections after each statement.
        false
    }

}
