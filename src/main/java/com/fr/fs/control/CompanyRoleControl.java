/*
 * Singleton that answers which users hold a given position by reading the user-position link rows
 * through the shared platform database session. It also hands out the single id used for both the
 * "all departments" and "all posts" pseudo entries.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.UserCompanyRole;
import com.fr.fs.dao.FSDAOManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Positions (a post in a department). Ids -1 are the pseudo entries "all departments" and
 * "all posts" (FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, POST_ALL_NAME).
 */
public class CompanyRoleControl {

    /**
     * One constant serves as both pseudo ids, so the two can't be told apart by value;
     * UserControl.getDepartPostUsers compares a post id against it.
     */
    private static final long ALL_ID = -1L;

    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    public long getDepartmentAllID() {
        return ALL_ID;
    }

    public long getPostAllID() {
        return ALL_ID;
    }

    public Set<Long> getUsersID(long companyRoleId) throws Exception {
        Set<Long> ids = new HashSet<Long>();
        // Each matching UserCompanyRole row adds its user id, and the set drops duplicates; an
        // unknown id gives an empty set, never null.
        for (Object o : FSDAOManager.createSession().listByFieldValue(UserCompanyRole.class, "companyroleid", companyRoleId)) {
            ids.add(((UserCompanyRole) o).getUserid());
        }
        return ids;
    }
}
