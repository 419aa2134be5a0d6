package com.fr.fs.privilege.base;

<<<<<<< HEAD
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * Privilege look-ups across users.
 */
public class FSPrivilegeTools {
    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

=======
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
        FULL_PRIVILEGE(1);

        private int level;

        PRIVILEGE_LEVEL(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

>>>>>>> a3
    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
<<<<<<< HEAD
     * The users that may open the folder entry, as {"id": user id (Long), "username": name}.
     */
    public JSONArray getEntryUsers(String entryId) throws Exception {
        JSONArray users = JSONArray.create();
        List all = UserControl.getInstance().findAllUser();
        for (int i = 0; i < all.size(); i++) {
            User user = (User) all.get(i);
            if (UserControl.getInstance().hasEntryPrivilege(user.getId(), 0, Long.parseLong(entryId))) {
                users.put(JSONObject.create().put("id", Long.valueOf(user.getId())).put("username", user.getUsername()));
            }
=======
     * The users granted the entry, as {id: user id (Long)}.
     */
    public JSONArray getEntryUsers(String entryId) throws Exception {
        JSONArray users = new JSONArray();
        for (Object o : FSDAOManager.createSession().listByFieldValue(UserEntryPrivilege.class, "entryid", Long.valueOf(entryId))) {
            JSONObject user = new JSONObject();
            user.put("id", Long.valueOf(((UserEntryPrivilege) o).getUserid()));
            users.put(user);
>>>>>>> a3
        }
        return users;
    }
}
