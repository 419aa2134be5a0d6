/*
 * Resolves the platform's users, departments and roles for the report process. Users come through
 * UserControl, while departments, posts, roles and the user-role links are read through a fresh
 * DAOSession for each lookup. Lookup failures are swallowed and become null, "" or -1, so callers
 * cannot tell an unknown id from a failed read. The nested Directory implements PlatformProvider
 * on the link tables, and department lookups go through it via P(), turning link rows into role
 * ids and then role ids into department ids.
 */
package com.fr.web.core.process;

import com.fr.base.platform.PlatformProvider;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserCompanyRole;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The report process's view of the platform's users, departments and roles. Users are named by
 * their login name; a user's full name is "loginname(realname)".
 */
public class ProcessUtils {
    /**
     * An instance task id: the issued task's id, "00000", then a user id (see ProcessTaskImpl).
     */
    private static final Pattern TREATED_TASK_ID = Pattern.compile("(\\d+?)00000([1-9]\\d*)");
    /**
     * Shared and stateless: every method of it reads the tables anew on each call.
     */
    private static final PlatformProvider PROVIDER = new Directory();

    /**
     * Returns the one shared Directory; callers get the same instance every time.
     */
    public static PlatformProvider P() {
        return PROVIDER;
    }

    /**
     * Opens a new session over the six organisation tables on each call; users are not among them
     * and are read through UserControl instead.
     */
    private static DAOSession session() {
        return new DAOSession(UserCompanyRole.TABLE_MAPPER, UserCustomRole.TABLE_MAPPER, CompanyRole.TABLE_MAPPER,
                CustomRole.TABLE_MAPPER, Department.TABLE_MAPPER, Post.TABLE_MAPPER);
    }

    /**
     * Any exception from UserControl becomes null, so a failed read looks like an unknown user.
     */
    private static User getUser(long userId) {
        try {
            return UserControl.getInstance().getUser(userId);
        } catch (Exception e) {
            return null;
        }
    }

    private static User getUser(String userName) {
        try {
            return UserControl.getInstance().getByUserName(userName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: login "u1" with real name "R" gives "u1(R)"; an empty real name gives just "u1".
     */
    private static String fullName(User user) {
        return StringUtils.isEmpty(user.getRealname()) ? user.getUsername() : user.getUsername() + "(" + user.getRealname() + ")";
    }

    /**
     * The login name, "" for an unknown id.
     */
    public static String getUserNameById(long userId) {
        User user = getUser(userId);
        return user == null ? "" : user.getUsername();
    }

    /**
     * The name shown: the real name, else the login name, "" for an unknown id.
     */
    public static String getUserName(long userId) {
        User user = getUser(userId);
        return user == null ? "" : StringUtils.isEmpty(user.getRealname()) ? user.getUsername() : user.getRealname();
    }

    /**
     * With needFullName false no lookup is made here and getUserName's shown name comes back; with
     * it true but the id unknown, the second lookup in getUserName yields "".
     */
    public static String getUserName(long userId, boolean needFullName) {
        User user = needFullName ? getUser(userId) : null;
        return user == null ? getUserName(userId) : fullName(user);
    }

    /**
     * Unlike the id version, an unknown name or needFullName false returns the given name as it
     * was.
     */
    public static String getUserNameText(String userName, boolean needFullName) {
        User user = needFullName ? getUser(userName) : null;
        return user == null ? userName : fullName(user);
    }

    /**
     * null rather than "" for an unknown id, unlike the name getters above.
     */
    public static String getUserEmail(long userId) {
        User user = getUser(userId);
        return user == null ? null : user.getEmail();
    }

    /**
     * The id of a user given by login name or by id, -1 when neither.
     */
    public static long getUserIdFromStr(String userStr) {
        // The login name is tried first, so a user whose login name is all digits wins over the
        // number: "123" gives that user's id if such a login exists, else 123; "abc" with no such
        // user gives -1.
        User user = userStr == null ? null : getUser(userStr);
        if (user != null) {
            return user.getId();
        }
        return userStr != null && userStr.matches("-?\\d+") ? Long.parseLong(userStr) : -1;
    }

    /**
     * The number in a stored reference, -1 when there is none.
     */
    public static long getIdFromStr(String s) {
        // Leading and trailing blanks are ignored: " 42 " gives 42 and "4a" gives -1; a digit
        // string too large for a long makes parseLong throw.
        return s != null && s.trim().matches("-?\\d+") ? Long.parseLong(s.trim()) : -1;
    }

    /**
     * Undoes ProcessTaskImpl.updateTaskId: the issued task's id.
     */
    public static long getTreatedTaskId(long taskId) {
        // Example: 120000007 gives 120. The lazy first group first tries 12, but the user part
        // would then start with 0, which [1-9] forbids, so the group grows to 120 and the rest
        // splits as "00000" and 7. An id with no such split comes back unchanged.
        Matcher m = TREATED_TASK_ID.matcher(String.valueOf(taskId));
        return m.matches() ? Long.parseLong(m.group(1)) : taskId;
    }

    /**
     * Drops repeated ids while keeping first-seen order: {3, 1, 3} gives {3, 1}.
     */
    public static long[] unique(long[] ids) {
        LinkedHashSet<Long> set = new LinkedHashSet<Long>();
        for (long id : ids) {
            set.add(id);
        }
        long[] result = new long[set.size()];
        int i = 0;
        for (Long id : set) {
            result[i++] = id;
        }
        return result;
    }

    /**
     * Same for strings; a null list throws from the LinkedHashSet constructor.
     */
    public static List<String> unique(List<String> list) {
        return new ArrayList<String>(new LinkedHashSet<String>(list));
    }

    /**
     * Goes from the user's company roles to their departments. A role row that no longer loads
     * maps to -1, and unique folds several roles in one department, as well as all such -1s, into
     * one entry each.
     */
    public static long[] getUserDepartmentIds(long userId) {
        long[] roles = P().getCompanyRolesByUserIdWithAllDepartment(userId);
        long[] ids = new long[roles.length];
        for (int i = 0; i < roles.length; i++) {
            CompanyRole role = (CompanyRole) session().load(CompanyRole.class, roles[i]);
            ids[i] = role == null ? -1 : role.getDepartmentid();
        }
        return unique(ids);
    }

    /**
     * The user's departments joined by ",", "" when none.
     */
    public static String getUserDepartmentName(long userId) {
        // Ids with no loadable department, such as the -1 of a missing role, are skipped, so no
        // stray comma appears.
        StringBuilder sb = new StringBuilder();
        for (long id : getUserDepartmentIds(userId)) {
            Department department = (Department) session().load(Department.class, id);
            if (department != null) {
                sb.append(sb.length() > 0 ? "," : "").append(department.getName());
            }
        }
        return sb.toString();
    }

    /**
     * "department,post", "" for an unknown role.
     */
    public static String getCompanyRoleName(long roleId) {
        CompanyRole role = (CompanyRole) session().load(CompanyRole.class, roleId);
        if (role == null) {
            return "";
        }
        // A missing department or post leaves its side empty but keeps the comma, as in ",P" or
        // "D,".
        Department department = (Department) session().load(Department.class, role.getDepartmentid());
        Post post = (Post) session().load(Post.class, role.getPostid());
        return (department == null ? "" : department.getName()) + "," + (post == null ? "" : post.getName());
    }

    /**
     * The role's name, or "" for an unknown id.
     */
    public static String getCustomRoleName(long roleId) {
        CustomRole role = (CustomRole) session().load(CustomRole.class, roleId);
        return role == null ? "" : role.getRolename();
    }

    /**
     * Reduces user-role link rows to ids. company picks UserCompanyRole rows over UserCustomRole
     * ones, and userIds picks the user side over the role side. The list must hold the chosen row
     * type or the cast fails, and the result is deduplicated in first-seen order.
     */
    private static long[] toIds(List list, boolean userIds, boolean company) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            if (company) {
                UserCompanyRole r = (UserCompanyRole) list.get(i);
                ids[i] = userIds ? r.getUserid() : r.getCompanyroleid();
            } else {
                UserCustomRole r = (UserCustomRole) list.get(i);
                ids[i] = userIds ? r.getUserid() : r.getCustomroleid();
            }
        }
        return unique(ids);
    }

    /**
     * PlatformProvider over the link tables: each lookup lists link rows by one field and maps
     * them through toIds.
     */
    private static class Directory implements PlatformProvider {

        public long[] getCompanyRolesByUserIdWithAllDepartment(long userId) {
            return toIds(session().listByFieldValue(UserCompanyRole.class, "userid", userId), false, true);
        }

        public long[] getCustomRolesByUserId(long userId) {
            return toIds(session().listByFieldValue(UserCustomRole.class, "userid", userId), false, false);
        }

        public long[] getUsersByCompanyRoleId(long roleId) {
            return toIds(session().listByFieldValue(UserCompanyRole.class, "companyroleid", roleId), true, true);
        }

        public long[] getUsersByCustomRoleId(long roleId) {
            return toIds(session().listByFieldValue(UserCustomRole.class, "customroleid", roleId), true, false);
        }

        /**
         * -1 when the name is unknown or the read fails.
         */
        public long getUserIdByName(String name) {
            User user = getUser(name);
            return user == null ? -1 : user.getId();
        }

        /**
         * Company roles come first, then custom roles. Each value is the ReportDelimiter key for
         * the role type and id; the text is "department,post" for company roles and the role name
         * otherwise.
         */
        public JSONArray getAllRoles() {
            JSONArray array = new JSONArray();
            try {
                for (Object o : session().list(CompanyRole.class)) {
                    long id = ((CompanyRole) o).getId();
                    array.put(new JSONObject().put("value", ReportDelimiter.getUserAndRoleString(ProcessOperator.ROLE_COMPANY, id)).put("text", getCompanyRoleName(id)));
                }
                for (Object o : session().list(CustomRole.class)) {
                    CustomRole role = (CustomRole) o;
                    array.put(new JSONObject().put("value", ReportDelimiter.getUserAndRoleString(ProcessOperator.ROLE_CUSTOM, role.getId())).put("text", role.getRolename()));
                }
            } catch (Exception e) {
                // the roles read so far
            }
            return array;
        }

        /**
         * Each entry carries the login name as value and the real name beside it.
         */
        public JSONArray getAllUsers(boolean flag) {
            JSONArray array = new JSONArray();
            try {
                for (User user : UserControl.getInstance().findAllUser()) {
                    array.put(new JSONObject().put("value", user.getUsername()).put("realname", user.getRealname()));
                }
            } catch (Exception e) {
                // the users read so far
            }
            return array;
        }
    }
}
