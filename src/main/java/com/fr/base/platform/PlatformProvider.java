/*
 * Role and user lookups by id or name: role and user ids come back as long arrays, while the full
 * role and user lists come as JSON arrays.
 */
package com.fr.base.platform;

import com.fr.json.JSONArray;

/**
 * The platform's user and role directory as the report process sees it.
 */
public interface PlatformProvider {

    long[] getCompanyRolesByUserIdWithAllDepartment(long userId);

    long[] getCustomRolesByUserId(long userId);

    /**
     * Entries {"value": role key, "text": role name}.
     */
    JSONArray getAllRoles();

    /**
     * Entries {"value": user name, "realname": real name}; the flag changes nothing here.
     */
    JSONArray getAllUsers(boolean flag);

    long getUserIdByName(String name);

    long[] getUsersByCompanyRoleId(long roleId);

    long[] getUsersByCustomRoleId(long roleId);
}
