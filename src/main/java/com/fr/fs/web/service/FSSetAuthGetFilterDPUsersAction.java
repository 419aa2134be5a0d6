/*
 * Lists the users the caller may see on the privilege settings page and marks each one that
 * belongs to a chosen department and post, or to a named custom role. actionCMD requires user or
 * privilege module rights. It then reads the request parameters and builds a department-scope set
 * and the add and delete ID sets from them. Next it calls filterCompanyUser or filterCustomUser to
 * fill a shared JSON array, which it sorts and writes out. Both filters read findAllUser, or the
 * grade-auth processor's list when the plugin manager returns one. A user gets "inDepart" true
 * when it is a member or in the add list, and not in the delete list.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.GradeAuthManagerProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按照岗位查询用户 并得每个用户是否岗位人员
 *
 */
public class FSSetAuthGetFilterDPUsersAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        // The caller passes if it holds either the user module or the privilege module; only
        // lacking both is rejected.
        if (!UserControl.getInstance().hasModulePrivilege(userId,
                FSConstants.MODULEID.USER)
                && !UserControl.getInstance().hasModulePrivilege(userId, FSConstants.MODULEID.PRIVILEGE)) {
            throw new NoPrivilegeException();
        }
        JSONArray jaUser = new JSONArray();
        // Each parameter is null when absent, and these nulls choose the branch below: departid
        // and postid select the company filter, and roleName selects the custom role filter.
        String strDepartid = WebUtils.getHTTPRequestParameter(req, "departid");
        String strPostid = WebUtils.getHTTPRequestParameter(req, "postid");
        String strKeyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        String customRoleName = WebUtils.getHTTPRequestParameter(req, "roleName");
        String strAddlist = WebUtils.getHTTPRequestParameter(req, "addlist");
        String strDellist = WebUtils.getHTTPRequestParameter(req, "dellist");
        String sDepart = WebUtils.getHTTPRequestParameter(req, "depart");

        Set<Long> relateDepartIds = new HashSet<Long>();
        // "depart" is a JSON array of department chains, and only the last element of each chain
        // is used. For [["1","5"],["-3"]] the set gets the users of department 5 plus
        // getNoJRoleUsers(). A JSON value that is not an array leaves the set empty, and a
        // non-numeric last element makes Long.parseLong throw.
        if (sDepart != null) {
            Object sDepartObject = JSONUtils.jsonDecode(sDepart);
            if (sDepartObject instanceof JSONArray) {
                JSONArray departArray = (JSONArray) sDepartObject;
                for (int i = 0; i < departArray.length(); i++) {
                    JSONArray departChain = (JSONArray) departArray.get(i);
                    String departId = departChain.optString(departChain.length() - 1);
                    if (ComparatorUtils.equals(departId, "-3")) {
                        relateDepartIds.addAll(UserControl.getInstance().getNoJRoleUsers());
                    } else {
                        relateDepartIds.addAll(DepartmentControl.getInstance().getUserIds(Long.parseLong(departId)));
                    }
                }
            }
        }

        // Both lists are comma-separated IDs, for example "3,7" gives {3, 7}. A non-numeric or
        // empty entry such as "3,,7" makes Long.valueOf throw and aborts the request. An ID in the
        // delete list is never marked, even if it is also added or already a member.
        Set<Long> addList = new HashSet<Long>();
        Set<Long> delList = new HashSet<Long>();
        if (StringUtils.isNotEmpty(strAddlist)) {
            String[] ids = strAddlist.split(",");
            for (String id : ids) {
                addList.add(Long.valueOf(id));
            }
        }
        if (StringUtils.isNotEmpty(strDellist)) {
            String[] ids = strDellist.split(",");
            for (String id : ids) {
                delList.add(Long.valueOf(id));
            }
        }
        // departid 和 postid都不为null时，按照 全公司部门|用户 进行过滤  否则按照 自定义角色 角色名 进行过滤
        if (validID(strDepartid, strPostid)) {
            filterCompanyUser(userId, strDepartid, strPostid, strKeyword, jaUser, addList, delList);
        } else if (customRoleName != null) {
            filterCustomUser(userId, customRoleName, strKeyword, jaUser, addList, delList, relateDepartIds, sDepart);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Users are sorted with JSON_USER_RU_COMPARATOR before the array is serialized.
        writer.print(JSONUtils.arraySort(jaUser, ComparatorHelper.JSON_USER_RU_COMPARATOR).toString());
        writer.flush();
        writer.close();
    }

    private boolean validID(String strDepartid, String strPostid) {
        // A postid sent as the literal text "null" counts as absent, so that request falls through
        // to the custom role branch.
        return strDepartid != null && strPostid != null && !ComparatorUtils.equals(strPostid, "null");
    }

    /**
     * Marks department and post members. Users that are not marked are still returned, only
     * without "inDepart". This method ignores the "depart" scope set.
     */
    private void filterCompanyUser(long userId, String strDepartid, String strPostid, String strKeyword, JSONArray jaUser, Set<Long> addList, Set<Long> delList) throws Exception {
        long departid = Long.valueOf(strDepartid);
        long postid = Long.valueOf(strPostid);

        List<User> listUser = UserControl.getInstance().findAllUser();
        GradeAuthManagerProcessor processor = (GradeAuthManagerProcessor) ExtraPlatformClassManager.getInstance().getSingle("GradeAuthManagerProcessor");
        // When the processor is registered, its list fully replaces findAllUser. A null result
        // leaves jaUser empty.
        if (null != processor) {
            listUser = processor.getAuthUser(userId);
        }
        if (listUser == null) {
            return;
        }

        // The member set comes from the pair (departid, postid). For example, if user 5 is in it
        // but "dellist" contains 5, user 5 is listed unmarked.
        Set<Long> userList = UserControl.getInstance().getDepartPostUsers(departid, postid);
        for (User aListUser : listUser) {
            if (!containKeyword(aListUser, strKeyword)) {
                continue;
            }
            JSONObject jo = aListUser.createUnEditInfoJSONConfig();
            long id = aListUser.getId();
            if ((userList.contains(id) || addList.contains(id))
                    && !delList.contains(id)) {
                jo.put("inDepart", true);
            }
            jaUser.put(jo);
        }
    }

    /**
     * 根据自定义角色用户标签加载对应用户
     */
    private void filterCustomUser(long userId, String customRoleName, String strKeyword, JSONArray jaUser, Set<Long> addList, Set<Long> delList, Set<Long> relateDepartIds, String sDepart) throws Exception {
        // Marks custom role members, and drops users outside the "depart" scope when a scope was
        // sent.
        List<User> listUser = UserControl.getInstance().findAllUser();
        GradeAuthManagerProcessor processor = (GradeAuthManagerProcessor) ExtraPlatformClassManager.getInstance().getSingle("GradeAuthManagerProcessor");
        if (null != processor) {
            listUser = processor.getAuthUser(userId);
        }
        if (listUser == null) {
            return;
        }
        CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(customRoleName);
        Set<Long> customRoleUserSets = new HashSet<Long>();
        // An unknown role name leaves the member set empty, so only users in the add list can be
        // marked.
        if (customRole != null) {
            customRoleUserSets = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        }
        for (User aListUser : listUser) {
            if (!containKeyword(aListUser, strKeyword)) {
                continue;
            }
            JSONObject jo = aListUser.createUnEditInfoJSONConfig();
            long id = aListUser.getId();
            // The scope filter applies only when "depart" is neither empty nor "[]". Users outside
            // the resolved set are then left out of the output entirely, not just unmarked.
            if (!isEmptyConfig(sDepart) && !relateDepartIds.contains(aListUser.getId())) {
                continue;
            }
            if ((customRoleUserSets.contains(id) || addList.contains(id))
                    && !delList.contains(id)) {
                jo.put("inDepart", true);
            }
            jaUser.put(jo);
        }
    }

    private boolean isEmptyConfig(String conf) {
        // Only null, "" or exactly "[]" count as empty, so text such as "[ ]" turns the scope
        // filter on.
        return StringUtils.isEmpty(conf) || ComparatorUtils.equals("[]", conf);
    }

    private boolean containKeyword(User aListUser, String strKeyword) {
        // A null or empty keyword keeps every user. Otherwise the full name must contain the
        // keyword, ignoring case, so "li" matches "Li Wei".
        return StringUtils.isEmpty(strKeyword)
                || aListUser.getFullName().toLowerCase().contains(strKeyword.toLowerCase());
    }

    @Override
    public String getCMD() {
        // This command name routes requests to this action.
        return "auth_getfilterusers";
    }

}
