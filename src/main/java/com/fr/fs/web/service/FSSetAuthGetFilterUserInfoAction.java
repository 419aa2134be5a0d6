/*
 * Returns one page of the users the caller may see, each with role names and department-post jobs,
 * to callers with user module rights. actionCMD parses startIdx and count and passes them to
 * getFilterUserInfo. getFilterUserInfo loads all users, or only those the caller may manage when
 * grade authority is on, and keeps those whose username, real name, mobile or email contains the
 * keyword. The list is then sorted either on a User attribute or on computed department and role
 * text, reversed for descending order, and sliced. The reply holds the page under "users" and the
 * count before paging under "total".
 */
package com.fr.fs.web.service;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserRelation;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterUserInfoAction extends ActionNoSessionCMD {

    // 按用户自身属性排序的比较器
    private static Map<String, Comparator> comparatorMap = new HashMap<String, Comparator>();

    // 需先算出部门和角色再排序的比较器
    private static Map<String, Comparator> stupidComparatorMap = new HashMap<String, Comparator>();

    static {
        comparatorMap.put("username", ComparatorHelper.USER_USERNAME_COMPARATOR);
        comparatorMap.put("realname", ComparatorHelper.USER_REALNAME_COMPARATOR);
        stupidComparatorMap.put("depart", ComparatorHelper.USER_DEPART_COMPARATOR);
        stupidComparatorMap.put("role", ComparatorHelper.USER_ROLE_COMPARATOR);
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId,
                FSConstants.MODULEID.USER)) {
            throw new NoPrivilegeException();
        }
        String sstartIdx = WebUtils.getHTTPRequestParameter(req, "startIdx");
        String scount = WebUtils.getHTTPRequestParameter(req, "count");
        // Both values default to 0. A non-numeric value makes Integer.valueOf throw.
        int startIdx = 0;
        int count = 0;
        if (StringUtils.isNotEmpty(sstartIdx)) {
            startIdx = Integer.valueOf(sstartIdx);
        }

        if (StringUtils.isNotEmpty(scount)) {
            count = Integer.valueOf(scount);
        }
        // A count of 0, whether absent or explicit, means no page limit, and Integer.MAX_VALUE
        // stands for that.
        writer.print(getFilterUserInfo(userId, startIdx, count == 0 ? Integer.MAX_VALUE : count, req).toString());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getalluserinfo";
    }

    private JSONObject getFilterUserInfo(long userId, int startIdx, int count, HttpServletRequest req) throws Exception {

        String strKeyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
        JSONObject result = new JSONObject();

        List<User> userList = getFilterAuthUser(userId, strKeyword);
        // Any sortBy other than "username" or "realname" takes the relation path, including an
        // absent sortBy.
        result.put("users", comparatorMap.containsKey(sortBy) ?
                getSortedUserInfoByInnerAttr(startIdx, count, userList, req) :
                getSortUserInfoByOtherAttr(startIdx, count, userList, req));
        // "total" is the size of the keyword-filtered list, not of the returned page, so a client
        // can compute the page count.
        result.put("total", userList.size());

        return result;
    }

    private JSONArray getSortedUserInfoByInnerAttr(int startIdx, int count, List<User> userList, HttpServletRequest req) throws Exception {

        JSONArray userInfoArray = new JSONArray();

        boolean asc = WebUtils.getHTTPRequestBoolParameter(req, "asc");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");

        // 排序
        Collections.sort(userList, comparatorMap.get(sortBy));
        // 如果升序,则不反转
        if (!asc) {
            Collections.reverse(userList);
        }

        // The sum is computed as a long so that startIdx + Integer.MAX_VALUE cannot overflow. For
        // example, startIdx 20, count 10 and 25 users give endIdx 25, so five users are returned.
        int endIdx = (int) Math.min((long) count + startIdx, userList.size());
        // Post names are cached per request, so each post ID is looked up once across all users.
        Map<Long, String> postNameMap = new HashMap<Long, String>(32);

        // A negative startIdx returns an empty page. A startIdx at or past the end also yields
        // nothing, because the loop bound stops it.
        if (startIdx >= 0) {
            for (int i = startIdx; i < endIdx; i++) {
                User user = userList.get(i);
                JSONObject userInfo = user.createUnEditInfoJSONConfig();
                userInfo.put("role", StableUtils.join(UserControl.getInstance().getAllSRoleNames(user.getId()).toList(), "; "));
                // Users with no jobs get " " from getJob, which is blank, so "depart" is omitted
                // for them.
                if (StringUtils.isNotBlank(getJob(user, postNameMap))) {
                    userInfo.put("depart", getJob(user, postNameMap));
                }
                userInfoArray.put(userInfo);
            }
        }

        return userInfoArray;
    }

    /**
     * 按部门或角色排序后分页
     */
    private JSONArray getSortUserInfoByOtherAttr(int startIdx, int count, List<User> userList, HttpServletRequest req) throws Exception {

        boolean asc = WebUtils.getHTTPRequestBoolParameter(req, "asc");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");

        // The slice bounds are computed the same way as in getSortedUserInfoByInnerAttr, but they
        // are applied only after all relations are sorted.
        int endIdx = (int) Math.min((long) count + startIdx, userList.size());
        Map<Long, String> postNameMap = new HashMap<Long, String>(32);
        List<UserRelation> userRelations = new ArrayList<UserRelation>();

        // Job and role text is built for every filtered user, not just the page, because the sort
        // key depends on it. This path therefore does lookups for the whole list.
        for (User user : userList) {
            String role = StableUtils.join(UserControl.getInstance().getAllSRoleNames(user.getId()).toList(), "; ");
            UserRelation userRelation = new UserRelation(user, getJob(user, postNameMap), role);
            userRelations.add(userRelation);
        }

        // 排序
        Collections.sort(userRelations, stupidComparatorMap.get(sortBy));
        // 如果升序,则不反转
        if (!asc) {
            Collections.reverse(userRelations);
        }

        JSONArray userInfoArray = JSONArray.create();

        if (startIdx >= 0) {
            for (int i = startIdx; i < endIdx; i++) {
                JSONObject userInfoMap = userRelations.get(i).toJSONObject();
                userInfoArray.put(userInfoMap);
            }
        }

        return userInfoArray;
    }

    private List<User> getFilterAuthUser(long userId, String strKeyword) throws Exception {
        List<User> listUser;
        // With grade authority off every user is listed. With it on, only the users returned by
        // findAllAuthUser for the caller are listed.
        if (!FSConfig.getProviderInstance().getAuthorizeAttr().isGradeAuthority()) {// 未开启多级授权
            listUser = UserControl.getInstance().findAllUser();
        } else {
            listUser = UserControl.getInstance().findAllAuthUser(userId);
        }
        if (StringUtils.isEmpty(strKeyword)) {
            // With no keyword the source list itself is returned, and the callers then sort and
            // reverse it in place.
            return listUser;
        }
        List<User> userList = new ArrayList<User>();
        for (User user : listUser) {
            JSONObject jo = user.createUnEditInfoJSONConfig();
            // The match runs on the user's JSON form, so it sees the same field values the client
            // receives.
            if (isKeywordInUserInfo(jo, strKeyword)) {
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * Builds text such as "Sales,East-Manager " from each job's department show name (joined with
     * ",") and post name, each entry followed by a space. A null job set gives " ". Jobs whose
     * department name or post name is null are skipped. Only non-null post names are cached, so a
     * missing post is looked up again every time.
     */
    private String getJob(User user, Map<Long, String> postNameMap) throws Exception {
        String sJob;
        Set relationObjectSet = UserControl.getInstance().getJobs(user.getId());
        if (relationObjectSet != null) {
            sJob = "";
            Iterator it = relationObjectSet.iterator();
            while (it.hasNext()) {
                RelationObject ro = (RelationObject) it.next();
                long departmentId = (Long) ro.getValue(Department.class);
                String sDepartment = DepartmentControl.getInstance().getDepartmentShowName(departmentId, ",");
                if (sDepartment != null) {
                    String postName = postNameMap.get(ro.getValue(Post.class));
                    if (postName == null) {
                        postName = PostControl.getInstance().getPostName((Long) ro.getValue(Post.class));
                        if (postName != null) {
                            postNameMap.put((Long) ro.getValue(Post.class), postName);
                            sJob += sDepartment + "-" + postName + " ";
                        }
                    } else {
                        sJob += sDepartment + "-" + postName + " ";
                    }
                }
            }
        } else {
            sJob = " ";
        }
        return sJob;
    }

    /**
     * 根据关键字搜索用户
     *
     * @param userInfo 用户信息
     * @param keyword 关键字
     * @return 用户名、真实姓名、手机或邮箱中是否包含关键字
     */
    private boolean isKeywordInUserInfo(JSONObject userInfo, String keyword) {

        // Missing fields default to "", which never contains a non-empty keyword. The checks stop
        // at the first field that matches.
        String username = userInfo.optString("username", "");
        if (username.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String realName = userInfo.optString("realname", "");
        if (realName.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String phoneNumber = userInfo.optString("mobile", "");
        if (phoneNumber.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        String email = userInfo.optString("email", "");
        if (email.toLowerCase().contains(keyword.toLowerCase())) {
            return true;
        }
        return false;
    }
}
