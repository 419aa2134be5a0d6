/*
 * Returns the report, module and department/custom-role grants of the forged user given by "id",
 * limited to the grants the caller may see. The caller needs privilege module rights.
 * getForgedUserPrivileges merges three lists. Each list keeps a grant only when the caller's ID
 * equals getSuperCustomRoleID() or the caller holds a matching grant.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.AbstractModulePrivilege;
import com.fr.fs.base.entity.UserDepAndCRolePrivilege;
import com.fr.fs.base.entity.UserModulePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetForgedUserAuthAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId,
                FSConstants.MODULEID.PRIVILEGE)) {
            throw new NoPrivilegeException();
        }
        // A missing "id" reaches Long.valueOf(null), which throws NumberFormatException.
        String forgedid = WebUtils.getHTTPRequestParameter(req, "id");

        JSONObject privileges = getForgedUserPrivileges(Long.valueOf(forgedid), userId);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(privileges.toString());
        writer.flush();
        writer.close();
    }

    public JSONObject getForgedUserPrivileges(long authForgedUserId, long userId) throws Exception {
        JSONObject res = JSONObject.create();
        // Appending "" turns the lists into their String form, so "reports" and "modules" hold
        // text while "depandcroles" holds the list itself.
        res.put("reports", getAllEntryPrivilege(authForgedUserId, userId) + "");
        res.put("modules", getAllModulePrivilege(authForgedUserId, userId) + "");
        res.put("depandcroles", getAllDepAndCRolePrivilege(authForgedUserId, userId));
        return res;
    }

    private List getAllEntryPrivilege(long authForgedUserId, long userId) throws Exception {
        List<JSONObject> ja = new LinkedList<JSONObject>();
        Set<EntryTypeAndID> entryTypeAndIDSet = UserControl.getInstance().getForgedUserEntryPrivilege(authForgedUserId);
        // The caller's own report grants are fetched with the same forged-user lookup, using the
        // caller's ID. They are matched through Set.contains, which relies on EntryTypeAndID
        // equality.
        Set<EntryTypeAndID> myEntryTypeAndIDSet = UserControl.getInstance().getForgedUserEntryPrivilege(userId);
        for (EntryTypeAndID now : entryTypeAndIDSet) {
            // As with modules, the super custom role id sees every report grant. Everyone else
            // sees only reports they hold themselves.
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || myEntryTypeAndIDSet.contains(now)) {
                ja.add(now.toJSONObject());
            }
        }
        return ja;
    }

    private List getAllModulePrivilege(long authForgedUserId, long userId) throws Exception {
        List<JSONObject> ja = new LinkedList<JSONObject>();
        Set<UserModulePrivilege> ulps = UserControl.getInstance().getForgedUserModulePrivilege(authForgedUserId);
        // The caller's module privileges come from getAllModulePrivileges, and only the module ID
        // of each is compared later.
        Set<AbstractModulePrivilege> myModulePrivileges = UserControl.getInstance().getAllModulePrivileges(userId);
        for (UserModulePrivilege ulp : ulps) {
            if (userId == CustomRoleControl.getInstance().getSuperCustomRoleID()
                    || hasModulePrivilege(myModulePrivileges, ulp)) {
                ja.add(ulp.toJSONObject());
            }
        }
        return ja;
    }

    /**
     * Returns true when any of the caller's privileges has the same module ID. An empty set
     * returns false.
     */
    private boolean hasModulePrivilege(Set<AbstractModulePrivilege> myModulePrivileges, UserModulePrivilege ulp) {
        boolean hasBrother = false;
        for (AbstractModulePrivilege amp : myModulePrivileges) {
            if (amp.getModuleid() == ulp.getModuleid()) {
                hasBrother = true;
                break;
            }
        }
        return hasBrother;
    }

    private List<String> getAllDepAndCRolePrivilege(long authforgedUserId, long userId) throws Exception {
        List<String> ja = new LinkedList<String>();
        Set<UserDepAndCRolePrivilege> poads = UserControl.getInstance().getForgedUserRolePrivilege(authforgedUserId);
        List<String> poadIds = new ArrayList<String>();
        for (UserDepAndCRolePrivilege mylp : poads) {
            // Each grant becomes a key made of its type followed by its ID, for example type 1 and
            // ID 42 give "142".
            poadIds.add(mylp.getType() + "" + mylp.getDeporcroleid());
        }

        JSONArray joda = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
        List<String> myPoads = new LinkedList<String>();
        int l = joda.length();
        for (int i = 0; i < l; i++) {
            JSONObject jo = joda.getJSONObject(i);
            // Caller entries that carry "departmentid" get the prefix "1" plus that ID. All others
            // get the prefix "2" plus "id". This mirrors the type prefix of the forged user's keys
            // so the two can be compared as strings.
            if (jo.has("departmentid")) {
                myPoads.add("1" + jo.getLong("departmentid"));
            } else {
                myPoads.add("2" + jo.getLong("id"));
            }
        }
        for (String poad : poadIds) {
            // The super custom role ID keeps every key. Any other caller keeps only the keys that
            // also appear among its own.
            if (userId != CustomRoleControl.getInstance().getSuperCustomRoleID()
                    && !myPoads.contains(poad)) {
                continue;
            }
            ja.add(poad);
        }
        return ja;
    }

    @Override
    public String getCMD() {
        // This command name routes requests to this action.
        return "auth_getforgeduserauth";
    }
}
