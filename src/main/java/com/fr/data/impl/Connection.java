/*
 * Opens a new JDBC connection from settings the implementation holds.
 */
package com.fr.data.impl;

/**
 * A configured database connection.
 */
public interface Connection {
    public java.sql.Connection createConnection() throws Exception;
}
