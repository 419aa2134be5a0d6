/*
 * Singleton that reads departments. It collects every user holding any position in a department,
 * and it builds a department's display path by walking parent links up to the root. Both methods
 * use one session for all their loads.
 */
package com.fr.fs.control;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.UserCompanyRole;
import com.fr.fs.dao.FSDAOManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DepartmentControl {

    private static final DepartmentControl INSTANCE = new DepartmentControl();

    public static DepartmentControl getInstance() {
        return INSTANCE;
    }

    /**
     * Users holding any post in the department.
     */
    public Collection<Long> getUserIds(long departmentId) throws Exception {
        DAOSession session = FSDAOManager.createSession();
        Set<Long> ids = new HashSet<Long>();
        // This is a two-level lookup: each position (CompanyRole) of the department, then each
        // user linked to that position. Only positions whose departmentid matches count, so users
        // of child departments are not included.
        for (Object role : session.listByFieldValue(CompanyRole.class, "departmentid", departmentId)) {
            for (Object o : session.listByFieldValue(UserCompanyRole.class, "companyroleid", ((CompanyRole) role).getId())) {
                ids.add(((UserCompanyRole) o).getUserid());
            }
        }
        return ids;
    }

    /**
     * The names from the top department down to this one joined by the separator, e.g. "A,B";
     * null when the department is unknown.
     */
    public String getDepartmentShowName(long departmentId, String separator) throws Exception {
        DAOSession session = FSDAOManager.createSession();
        Department department = (Department) session.load(Department.class, departmentId);
        if (department == null) {
            return null;
        }
        StringBuilder name = new StringBuilder(department.getName());
        Set<Long> seen = new HashSet<Long>();
        // The seen set ends the walk once a department id repeats, and a parent that load can't
        // find ends it too. Example: C has parent B, B has parent A, and the separator is ",": "C"
        // becomes "B,C" and then "A,B,C".
        while (seen.add(department.getId()) && (department = (Department) session.load(Department.class, department.getParentid())) != null) {
            name.insert(0, department.getName() + separator);
        }
        return name.toString();
    }
}
