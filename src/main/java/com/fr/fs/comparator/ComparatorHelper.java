/*
 * Static comparators for user JSON objects, users, user relations and result folders. The text
 * ones use String.compareTo, so order follows character codes, not a locale.
 */
package com.fr.fs.comparator;

import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserRelation;
import com.fr.json.JSONObject;

import java.io.File;
import java.util.Comparator;

/**
 * The orders the platform lists things in.
 */
public class ComparatorHelper {

    /**
     * User JSON objects by real name, then user name.
     */
    public static final Comparator<Object> JSON_USER_RU_COMPARATOR = new Comparator<Object>() {
        public int compare(Object a, Object b) {
            // Each argument must be a JSONObject, or the cast throws ClassCastException; a missing
            // realname or username counts as "".
            JSONObject ja = (JSONObject) a;
            JSONObject jb = (JSONObject) b;
            int result = ja.optString("realname", "").compareTo(jb.optString("realname", ""));
            return result != 0 ? result : ja.optString("username", "").compareTo(jb.optString("username", ""));
        }
    };

    public static final Comparator<User> USER_USERNAME_COMPARATOR = new Comparator<User>() {
        public int compare(User a, User b) {
            return text(a.getUsername()).compareTo(text(b.getUsername()));
        }
    };

    public static final Comparator<User> USER_REALNAME_COMPARATOR = new Comparator<User>() {
        public int compare(User a, User b) {
            return text(a.getRealname()).compareTo(text(b.getRealname()));
        }
    };

    public static final Comparator<UserRelation> USER_DEPART_COMPARATOR = new Comparator<UserRelation>() {
        public int compare(UserRelation a, UserRelation b) {
            return text(a.getJob()).compareTo(text(b.getJob()));
        }
    };

    public static final Comparator<UserRelation> USER_ROLE_COMPARATOR = new Comparator<UserRelation>() {
        public int compare(UserRelation a, UserRelation b) {
            return text(a.getRole()).compareTo(text(b.getRole()));
        }
    };

    /**
     * Result folders (task/date/time/...) newest first.
     */
    public static final Comparator<File> RESULT_FILE_COMPARATOR = new Comparator<File>() {
        public int compare(File a, File b) {
            // Swapping the arguments reverses the plain text order of the whole path, so "r/2"
            // sorts before "r/1".
            return b.getPath().compareTo(a.getPath());
        }
    };

    /**
     * Mapping null to "" puts users or relations without the value first in ascending order.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
