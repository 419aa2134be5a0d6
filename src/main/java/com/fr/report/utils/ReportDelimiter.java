/*
 * Builds role keys as the type, an underscore and the id, and splits them back apart at the first
 * underscore.
 */
package com.fr.report.utils;

/**
 * Text form of role keys in operator strings: role type (1 company role, 2 custom role), the
 * delimiter, then the role id, e.g. "2_7".
 */
public class ReportDelimiter {
    private static final String DELIMITER = "_";

    public static String getDelimiter() {
        return DELIMITER;
    }

    public static String getUserAndRoleString(int roleType, long roleId) {
        return roleType + DELIMITER + roleId;
    }

    public static String getUserAndRoleString(String roleType, long roleId) {
        return roleType + DELIMITER + roleId;
    }

    public static boolean containsRoleDelimiter(String s) {
        return s != null && s.contains(DELIMITER);
    }

    /**
     * Returns the part before the first underscore, so "2_7" gives "2"; for a key with no
     * underscore, substring throws.
     */
    public static String getRoleType(String roleKey) {
        return roleKey.substring(0, roleKey.indexOf(DELIMITER));
    }

    /**
     * Returns the part after the first underscore, so "2_7" gives "7"; a key with no underscore
     * comes back whole, because indexOf gives -1.
     */
    public static String getRoleId(String roleKey) {
        return roleKey.substring(roleKey.indexOf(DELIMITER) + DELIMITER.length());
    }
}
