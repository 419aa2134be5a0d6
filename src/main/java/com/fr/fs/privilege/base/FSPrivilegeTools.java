/*
 * Singleton holding privilege helpers. It defines the template privilege levels and lists, as
 * JSON, the users who hold an entry privilege, read through an FSDAOManager session.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.base.entity.UserEntryPrivilege;
import com.fr.fs.dao.FSDAOManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

public class FSPrivilegeTools {

    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    /**
     * Levels of a template privilege (RoleTemplatePrivilege.getPage()).
     */
    public enum PRIVILEGE_LEVEL {
        /**
         * The single level defined, with value 1.
         */
        FULL_PRIVILEGE(1);

        private int level;

        PRIVILEGE_LEVEL(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
     * The users granted the entry, as {id: user id (Long)}.
     */
    public JSONArray getEntryUsers(String entryId) throws Exception {
        JSONArray users = new JSONArray();
        // entryId must parse as a long, or Long.valueOf throws NumberFormatException. No matching
        // rows give an empty array.
        for (Object o : FSDAOManager.createSession().listByFieldValue(UserEntryPrivilege.class, "entryid", Long.valueOf(entryId))) {
            JSONObject user = new JSONObject();
            // One object per matching UserEntryPrivilege row, so duplicate rows give duplicate
            // ids.
            user.put("id", Long.valueOf(((UserEntryPrivilege) o).getUserid()));
            users.put(user);
        }
        return users;
    }
}
