/*
 * Singleton over custom roles: it looks a role up by name and collects the user ids linked to a
 * role through the user-custom-role rows. Each call opens its query on FSDAOManager's shared
 * session.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.web.FSConstants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomRoleControl {

    private static final CustomRoleControl INSTANCE = new CustomRoleControl();

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    /**
     * The super role's id is the super admin's user id.
     */
    public long getSuperCustomRoleID() {
        return FSConstants.CUSTOMROLE.SUPER_ROLE_ID;
    }

    /**
     * Null when no role has that name.
     */
    public CustomRole findByCustomRoleName(String name) throws Exception {
        List roles = FSDAOManager.createSession().listByFieldValue(CustomRole.class, "rolename", name);
        // When several roles share a name, the first row the session lists is returned.
        return roles.isEmpty() ? null : (CustomRole) roles.get(0);
    }

    public Set<Long> getUsersID(long customRoleId) throws Exception {
        Set<Long> ids = new HashSet<Long>();
        // Duplicate link rows collapse in the set, and a role with no members gives an empty set
        // rather than null.
        for (Object o : FSDAOManager.createSession().listByFieldValue(UserCustomRole.class, "customroleid", customRoleId)) {
            ids.add(((UserCustomRole) o).getUserid());
        }
        return ids;
    }
}
