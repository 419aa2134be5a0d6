/*
 * Holds the four JDBC settings and opens a new connection from them on every createConnection
 * call; the caller owns each connection and must close it.
 */
package com.fr.data.impl;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver, URL, user and password.
 */
public class JDBCDatabaseConnection implements Connection {
    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        // Loading the driver class lets it register with DriverManager; an unknown driver name
        // throws ClassNotFoundException before any connection is tried.
        Class.forName(driver);
        return DriverManager.getConnection(url, user, password);
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
