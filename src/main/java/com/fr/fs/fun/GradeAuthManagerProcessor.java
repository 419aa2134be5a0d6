/*
 * Single-method plugin contract that maps a manager's user id to a list of users.
 */
package com.fr.fs.fun;

import com.fr.fs.base.entity.User;

import java.util.List;

/**
 * Plugin point (key "GradeAuthManagerProcessor"): the users a manager may pick.
 */
public interface GradeAuthManagerProcessor {

    List<User> getAuthUser(long userId);
}
