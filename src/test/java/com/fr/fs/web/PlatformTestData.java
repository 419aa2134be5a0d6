/*
 * Fills a platform environment with a small fixed data set: the tables are created first, then the
 * SQL rows below are inserted, and then an fsconfig.xml with grade authority switched on is
 * written. PlatformServletTest's expectations depend on these exact rows, so changing a row
 * changes what those tests must expect.
 */
package com.fr.fs.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.dao.FSDAOManager;
import com.fr.web.core.db.PlatformXDB;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Statement;

/**
 * An environment folder whose platform database holds users, departments, posts, roles, forged
 * users and privileges (main: fills the folder given, for trying the start by hand).
 */
public class PlatformTestData {

    /**
     * The statements run in this order on freshly created tables. The link tables refer to the
     * user, department, post and role ids inserted above them.
     */
    static final String[] SQL = {
            "INSERT INTO FR_T_USER (ID, USERNAME, PASSWORD, REALNAME, MOBILE, EMAIL) VALUES (-999, 'admin', 'admin', 'Admin', '', 'admin@localhost')",
            "INSERT INTO FR_T_USER (ID, USERNAME, PASSWORD, REALNAME, MOBILE, EMAIL) VALUES (1, 'alice', 'a', 'Alice Wang', '13800000001', 'alice@example.com')",
            "INSERT INTO FR_T_USER (ID, USERNAME, PASSWORD, REALNAME, MOBILE, EMAIL) VALUES (2, 'bob', 'b', 'Bob Li', '', 'bob@example.com')",
            "INSERT INTO FR_T_USER (ID, USERNAME, PASSWORD, REALNAME, MOBILE, EMAIL) VALUES (3, 'carol', 'c', 'Carol Zhang', '', '')",
            "INSERT INTO FR_T_USER (ID, USERNAME, PASSWORD, REALNAME, MOBILE, EMAIL) VALUES (4, 'dave', 'd', 'Dave', '13900000004', '')",
            "INSERT INTO FR_T_DEPARTMENT (ID, NAME, PARENTID) VALUES (1, 'HQ', 0), (2, 'Sales', 1)",
            "INSERT INTO FR_T_POST (ID, NAME) VALUES (1, 'Manager'), (2, 'Clerk')",
            // positions: Sales-Manager, Sales-Clerk, HQ-Manager held by alice, bob, carol
            "INSERT INTO FR_T_COMPANYROLE (ID, DEPARTMENTID, POSTID) VALUES (1, 2, 1), (2, 2, 2), (3, 1, 1)",
            "INSERT INTO FR_T_USER_COMPANYROLE (ID, USERID, COMPANYROLEID) VALUES (1, 1, 1), (2, 2, 2), (3, 3, 3)",
            "INSERT INTO FR_T_CUSTOMROLE (ID, ROLENAME) VALUES (1, 'Auditors'), (2, 'Viewers')",
            "INSERT INTO FR_T_USER_CUSTOMROLE (ID, USERID, CUSTOMROLEID) VALUES (1, 2, 1), (2, 3, 2)",
            // Auditors (bob) may manage users; alice holds the privilege module herself
            "INSERT INTO FR_T_CUSTOMROLE_MODULE_PRIVILEGE (ID, MODULEID, ROLEID) VALUES (1, 3, 1)",
            "INSERT INTO FR_T_FORGED_USER (ID, USERID) VALUES (1, 3), (2, 4)",
            "INSERT INTO FR_T_USER_MODULE_PRIVILEGE (ID, MODULEID, USERID) VALUES (1, 18, 1), (2, 18, 3), (3, 16, 3)",
            "INSERT INTO FR_T_USER_DEPCROLE_PRIVILEGE (ID, USERID, \"TYPE\", DEPORCROLEID) VALUES (1, 3, 1, 2), (2, 3, 2, 1), (3, 1, 1, 2), (4, 2, 1, 2)",
            "INSERT INTO FR_T_USER_ENTRY_PRIVILEGE (ID, USERID, ENTRYTYPE, ENTRYID) VALUES (1, 3, 0, 100)"
    };

    public static void fill(String envPath) throws Exception {
        // This must come first, because createTables and PlatformXDB work on the current
        // environment.
        FRContext.setCurrentEnv(new Env(envPath));
        FSDAOManager.createTables();
        execute(SQL);
        File resources = new File(envPath, "resources");
        resources.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(resources, "fsconfig.xml"));
        // gradeAuthority="true" limits what a manager such as bob may see to his own department.
        out.write("<fsconfig useFS=\"true\"><AuthorizeAttr gradeAuthority=\"true\"/><fstheme name=\"blue\"/></fsconfig>".getBytes("UTF-8"));
        out.close();
    }

    /**
     * Runs every statement on one connection, in order. The first one that fails throws and stops
     * the rest, and the connection is closed either way.
     */
    public static void execute(String... sql) throws Exception {
        Connection conn = PlatformXDB.getDB().createConnection();
        try {
            Statement st = conn.createStatement();
            for (String s : sql) {
                st.execute(s);
            }
        } finally {
            conn.close();
        }
    }

    public static void main(String[] args) throws Exception {
        fill(new File(args[0]).getAbsolutePath());
        // The SHUTDOWN statement ends the database once the rows are written.
        execute("SHUTDOWN");
    }
}
