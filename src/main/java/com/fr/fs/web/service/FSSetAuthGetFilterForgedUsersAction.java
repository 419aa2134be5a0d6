/*
 * Lists the users the caller may see and marks each one that appears in findAllForgedUserIds, with
 * the add and delete lists applied. actionCMD requires user or privilege module rights. It then
 * builds the department-scope set from "depart" and the add and delete ID sets, and hands them to
 * filterCompanyUser. filterCompanyUser fills the JSON array, which is then sorted by
 * JSON_USER_RU_COMPARATOR and printed.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.comparator.ComparatorHelper;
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
 * 按照全公司人员 并得到每个用户是否岗位人员
 *
 */
public class FSSetAuthGetFilterForgedUsersAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId,
                FSConstants.MODULEID.USER)
                && !UserControl.getInstance().hasModulePrivilege(userId, FSConstants.MODULEID.PRIVILEGE)) {
            throw new NoPrivilegeException();
        }
        JSONArray jaUser = new JSONArray();
        String sDepart = WebUtils.getHTTPRequestParameter(req, "depart");
        String strAddlist = WebUtils.getHTTPRequestParameter(req, "addlist");
        String strDellist = WebUtils.getHTTPRequestParameter(req, "dellist");

        Set<Long> relateDepartIds = new HashSet<Long>();
        // Only the last ID of each chain in the "depart" JSON array is used, and the literal "-3"
        // pulls in getNoJRoleUsers(). A non-numeric ID or a non-array chain element throws.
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

        Set<Long> addList = new HashSet<Long>();
        Set<Long> delList = new HashSet<Long>();
        // Comma-separated numeric IDs, for example "4,9". Any non-numeric entry throws
        // NumberFormatException before any output is written.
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

        String strKeyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        // The raw "depart" text goes along with the resolved set, because the filter checks the
        // text to decide whether scoping applies.
        filterCompanyUser(userId, relateDepartIds, sDepart, strKeyword, jaUser, addList, delList);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(JSONUtils.arraySort(jaUser, ComparatorHelper.JSON_USER_RU_COMPARATOR).toString());
        writer.flush();
        writer.close();
    }

    private void filterCompanyUser(long userId, Set<Long> relateDepartIds, String sDepart, String strKeyword, JSONArray jaUser, Set<Long> addList, Set<Long> delList) throws Exception {
        List<User> listUser = UserControl.getInstance().findAllUser();
        // A registered grade-auth processor replaces the full user list with the users it returns
        // for the caller.
        GradeAuthManagerProcessor processor = (GradeAuthManagerProcessor) ExtraPlatformClassManager.getInstance().getSingle("GradeAuthManagerProcessor");
        if (null != processor) {
            listUser = processor.getAuthUser(userId);
        }
        // The forged ID list is searched with List.contains once per user, so the cost grows with
        // users times forged IDs.
        List<Long> listForgedUserId = UserControl.getInstance().findAllForgedUserIds();
        // A null user list produces an empty array rather than an error.
        if (listUser != null) {
            for (User aListUser : listUser) {
                if (!containKeyword(aListUser, strKeyword)) {
                    continue;
                }
                JSONObject jo = aListUser.createUnEditInfoJSONConfig();
                // With a non-empty scope, users whose IDs are not in relateDepartIds are skipped
                // and do not appear at all.
                if (!isEmptyConfig(sDepart) && !relateDepartIds.contains(aListUser.getId())) {
                    continue;
                }
                long id = aListUser.getId();
                // For example, forged user 12 with 12 in "dellist" is listed without "inDepart". A
                // non-forged user 8 in "addlist" is marked.
                if ((listForgedUserId.contains(id) || addList.contains(id))
                        && !delList.contains(id)) {
                    jo.put("inDepart", true);
                }
                jaUser.put(jo);
            }
        }
    }

    private boolean isEmptyConfig(String sDepart) {
        // Only null, "" or exactly "[]" disable the scope filter.
        return StringUtils.isEmpty(sDepart) || ComparatorUtils.equals("[]", sDepart);
    }

    private boolean containKeyword(User aListUser, String strKeyword) {
        // A blank keyword matches everyone. Otherwise it is a case-insensitive substring test on
        // the full name.
        return StringUtils.isEmpty(strKeyword) || aListUser.getFullName().toLowerCase().contains(strKeyword.toLowerCase());
    }

    @Override
    public String getCMD() {
        return "auth_getfilterforgedusers";
    }

}
