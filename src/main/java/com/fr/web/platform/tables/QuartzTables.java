/*
 * Builds the scheduler job store schema in the platform database. It creates each QRTZ_ table that
 * the database metadata does not list, then makes sure each lock name has a row in QRTZ_LOCKS. The
 * order of TABLES matters, because later tables carry foreign keys to earlier ones. Everything
 * runs in one method on the caller's connection, which commits once at the end when auto-commit is
 * off, and any SQL error is logged and ends the run.
 */
package com.fr.web.platform.tables;

import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the Quartz 1.8 JDBC job store tables (prefix QRTZ_) and their lock rows when missing,
 * after Quartz 1.8.6's tables_hsqldb.sql (binary columns as LONGVARBINARY).
 */
public class QuartzTables {

    /**
     * Prepended to the names in TABLES and to the LOCKS table in the statements below. The foreign
     * key clauses spell QRTZ_ out in full, so changing this alone leaves them pointing at the old
     * names.
     */
    private static final String PREFIX = "QRTZ_";

    /**
     * Each entry is {name without prefix, column and key list}. Parents come before children:
     * JOB_DETAILS before JOB_LISTENERS and TRIGGERS, and TRIGGERS before SIMPLE_TRIGGERS,
     * CRON_TRIGGERS, BLOB_TRIGGERS and TRIGGER_LISTENERS, because a foreign key needs its
     * referenced table to exist. The column text goes into CREATE TABLE as it stands, so the
     * connected database must accept types such as LONGVARBINARY and BOOLEAN.
     */
    private static final String[][] TABLES = new String[][]{
            {"JOB_DETAILS", "JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, DESCRIPTION VARCHAR(250),"
                    + " JOB_CLASS_NAME VARCHAR(250) NOT NULL, IS_DURABLE BOOLEAN NOT NULL, IS_VOLATILE BOOLEAN NOT NULL,"
                    + " IS_STATEFUL BOOLEAN NOT NULL, REQUESTS_RECOVERY BOOLEAN NOT NULL, JOB_DATA LONGVARBINARY,"
                    + " PRIMARY KEY (JOB_NAME, JOB_GROUP)"},
            {"JOB_LISTENERS", "JOB_NAME VARCHAR(200) NOT NULL, JOB_GROUP VARCHAR(200) NOT NULL, JOB_LISTENER VARCHAR(200) NOT NULL,"
                    + " PRIMARY KEY (JOB_NAME, JOB_GROUP, JOB_LISTENER),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS(JOB_NAME, JOB_GROUP)"},
            {"TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, JOB_NAME VARCHAR(200) NOT NULL,"
                    + " JOB_GROUP VARCHAR(200) NOT NULL, IS_VOLATILE BOOLEAN NOT NULL, DESCRIPTION VARCHAR(250),"
                    + " NEXT_FIRE_TIME NUMERIC(13), PREV_FIRE_TIME NUMERIC(13), PRIORITY INTEGER, TRIGGER_STATE VARCHAR(16) NOT NULL,"
                    + " TRIGGER_TYPE VARCHAR(8) NOT NULL, START_TIME NUMERIC(13) NOT NULL, END_TIME NUMERIC(13),"
                    + " CALENDAR_NAME VARCHAR(200), MISFIRE_INSTR NUMERIC(2), JOB_DATA LONGVARBINARY,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES QRTZ_JOB_DETAILS(JOB_NAME, JOB_GROUP)"},
            {"SIMPLE_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " REPEAT_COUNT NUMERIC(7) NOT NULL, REPEAT_INTERVAL NUMERIC(12) NOT NULL, TIMES_TRIGGERED NUMERIC(10) NOT NULL,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME, TRIGGER_GROUP)"},
            {"CRON_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " CRON_EXPRESSION VARCHAR(120) NOT NULL, TIME_ZONE_ID VARCHAR(80),"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME, TRIGGER_GROUP)"},
            {"BLOB_TRIGGERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL, BLOB_DATA LONGVARBINARY,"
                    + " PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME, TRIGGER_GROUP)"},
            {"TRIGGER_LISTENERS", "TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " TRIGGER_LISTENER VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER),"
                    + " FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES QRTZ_TRIGGERS(TRIGGER_NAME, TRIGGER_GROUP)"},
            {"CALENDARS", "CALENDAR_NAME VARCHAR(200) NOT NULL, CALENDAR LONGVARBINARY NOT NULL, PRIMARY KEY (CALENDAR_NAME)"},
            {"PAUSED_TRIGGER_GRPS", "TRIGGER_GROUP VARCHAR(200) NOT NULL, PRIMARY KEY (TRIGGER_GROUP)"},
            {"FIRED_TRIGGERS", "ENTRY_ID VARCHAR(95) NOT NULL, TRIGGER_NAME VARCHAR(200) NOT NULL, TRIGGER_GROUP VARCHAR(200) NOT NULL,"
                    + " IS_VOLATILE BOOLEAN NOT NULL, INSTANCE_NAME VARCHAR(200) NOT NULL, FIRED_TIME NUMERIC(13) NOT NULL,"
                    + " PRIORITY INTEGER NOT NULL, STATE VARCHAR(16) NOT NULL, JOB_NAME VARCHAR(200), JOB_GROUP VARCHAR(200),"
                    + " IS_STATEFUL BOOLEAN, REQUESTS_RECOVERY BOOLEAN, PRIMARY KEY (ENTRY_ID)"},
            {"SCHEDULER_STATE", "INSTANCE_NAME VARCHAR(200) NOT NULL, LAST_CHECKIN_TIME NUMERIC(13) NOT NULL,"
                    + " CHECKIN_INTERVAL NUMERIC(13) NOT NULL, PRIMARY KEY (INSTANCE_NAME)"},
            {"LOCKS", "LOCK_NAME VARCHAR(40) NOT NULL, PRIMARY KEY (LOCK_NAME)"}
    };

    /**
     * Each name gets one row in QRTZ_LOCKS. insertLock skips names already present, so running
     * again adds no duplicates.
     */
    private static final String[] LOCKS = new String[]{
            "TRIGGER_ACCESS", "JOB_ACCESS", "CALENDAR_ACCESS", "STATE_ACCESS", "MISFIRE_ACCESS"
    };

    /**
     * Does nothing without a connection (the platform database could not be opened).
     */
    public void generatorModuleTables(Connection conn) {
        // A null connection returns before any work, so nothing is logged either.
        if (conn == null) {
            return;
        }
        try {
            for (String[] table : TABLES) {
                // An existing table is left as it is even if its columns differ, so a second run
                // on the same database creates nothing.
                if (!exists(conn, PREFIX + table[0])) {
                    Statement st = conn.createStatement();
                    try {
                        // For example, the first entry gives CREATE TABLE QRTZ_JOB_DETAILS
                        // (JOB_NAME VARCHAR(200) NOT NULL, ...).
                        st.executeUpdate("CREATE TABLE " + PREFIX + table[0] + " (" + table[1] + ")");
                    } finally {
                        st.close();
                    }
                }
            }
            // Runs after the table loop because the rows go into QRTZ_LOCKS, the last table
            // created.
            for (String lock : LOCKS) {
                insertLock(conn, lock);
            }
            // With auto-commit on, each statement is already committed. Otherwise the lock inserts
            // are committed together here.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (SQLException e) {
            // The error is logged and swallowed. Tables created before it remain, later tables and
            // locks are skipped, and no rollback is issued here.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static boolean exists(Connection conn, String table) throws SQLException {
        // The table name is a JDBC pattern in which '_' matches any single character, and catalog
        // and schema are not restricted; any returned row counts as the table existing.
        ResultSet rs = conn.getMetaData().getTables(null, null, table, null);
        try {
            return rs.next();
        } finally {
            // Closed in finally so the metadata result set is released even when next() throws.
            rs.close();
        }
    }

    private static void insertLock(Connection conn, String lock) throws SQLException {
        // Counts the rows for this name first, so a second run does not hit the primary key on
        // LOCK_NAME.
        PreparedStatement query = conn.prepareStatement("SELECT COUNT(*) FROM " + PREFIX + "LOCKS WHERE LOCK_NAME = ?");
        try {
            query.setString(1, lock);
            ResultSet rs = query.executeQuery();
            // COUNT(*) returns exactly one row, so next() is not checked. The result set is closed
            // along with its statement.
            rs.next();
            if (rs.getInt(1) > 0) {
                return;
            }
        } finally {
            // The query is closed before the insert is prepared, and also on the early return.
            query.close();
        }
        PreparedStatement insert = conn.prepareStatement("INSERT INTO " + PREFIX + "LOCKS (LOCK_NAME) VALUES (?)");
        try {
            insert.setString(1, lock);
            insert.executeUpdate();
        } finally {
            insert.close();
        }
    }
}
