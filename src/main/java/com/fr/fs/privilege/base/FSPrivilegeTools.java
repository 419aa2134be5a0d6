package com.fr.fs.privilege.base;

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

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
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
        }
        return users;
    }
}
