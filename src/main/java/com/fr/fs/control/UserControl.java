/*
 * Singleton facade over the platform database for users and privileges. Single users by id come
 * from the in-memory user cache and module checks from the decision cache; everything else is read
 * as rows through FSDAOManager's shared session. Some answers are assembled across controls:
 * managed users join UserDepAndCRolePrivilege rows with DepartmentControl and CustomRoleControl,
 * and positions join UserCompanyRole and CompanyRole with DepartmentControl and PostControl. Every
 * privilege check returns early for the super admin id before any lookup, so that id needs no
 * privilege rows.
 */
package com.fr.fs.control;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.AbstractModulePrivilege;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.ForgedUser;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserCompanyRole;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.base.entity.UserDepAndCRolePrivilege;
import com.fr.fs.base.entity.UserEntryPrivilege;
import com.fr.fs.base.entity.UserModulePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.cache.decision.category.impl.memory.MemoryUserExecutor;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The platform's users, their positions, roles and privileges, read from the platform database.
 * The super admin (id -999) holds every privilege.
 */
public class UserControl {

    private static final UserControl INSTANCE = new UserControl();

    public static UserControl getInstance() {
        return INSTANCE;
    }

    /**
     * The session is fetched on each call rather than held, so when FSDAOManager switches to
     * another environment folder, the next query uses the new session.
     */
    private static DAOSession session() {
        return FSDAOManager.createSession();
    }

    public long getSuperManagerID() {
        return FSConstants.CUSTOMROLE.SUPER_ROLE_ID;
    }

    /**
     * This is served from MemoryUserExecutor's cache, unlike the lookup by name, which queries the
     * database directly. FSDAOManager clears that cache when it opens a session on another
     * environment.
     */
    public User getUser(long id) throws Exception {
        return MemoryUserExecutor.getInstance().getUser(id);
    }

    /**
     * The id of the user with that name, -1 when there is none.
     */
    public long getUser(String userName) throws Exception {
        User user = getByUserName(userName);
        return user == null ? -1 : user.getId();
    }

    public User getByUserName(String userName) throws Exception {
        // The first matching row is used when names repeat.
        List users = session().listByFieldValue(User.class, "username", userName);
        return users.isEmpty() ? null : (User) users.get(0);
    }

    /**
     * A new list on each call, so callers may sort it.
     */
    public List<User> findAllUser() throws Exception {
        return new ArrayList<User>(session().list(User.class));
    }

    public List<User> findAllSortByUserName() throws Exception {
        List<User> users = findAllUser();
        // Sorts in place; the session's own list is untouched because findAllUser returned a copy.
        Collections.sort(users, ComparatorHelper.USER_USERNAME_COMPARATOR);
        return users;
    }

    /**
     * The users the caller may manage: those in the departments and custom roles granted to him,
     * everybody for the super admin.
     */
    public List<User> findAllAuthUser(long userId) throws Exception {
        List<User> users = findAllUser();
        // The super admin gets the full list, with no privilege rows consulted.
        if (userId == getSuperManagerID()) {
            return users;
        }
        Set<Long> ids = new HashSet<Long>();
        // Each grant names a department or a custom role by deporcroleid, and any type other than
        // DEPARTMENT is treated as a custom role. Department grants cover only users holding a
        // position directly in that department.
        for (UserDepAndCRolePrivilege privilege : getForgedUserRolePrivilege(userId)) {
            if (privilege.getType() == UserDepAndCRolePrivilege.DEPARTMENT) {
                ids.addAll(DepartmentControl.getInstance().getUserIds(privilege.getDeporcroleid()));
            } else {
                ids.addAll(CustomRoleControl.getInstance().getUsersID(privilege.getDeporcroleid()));
            }
        }
        List<User> result = new ArrayList<User>();
        // Filtering the full list keeps findAllUser's order and drops granted ids that have no
        // user.
        for (User user : users) {
            if (ids.contains(user.getId())) {
                result.add(user);
            }
        }
        return result;
    }

    public boolean hasModulePrivilege(long userId, long moduleId) throws Exception {
        // For anyone else, the answer depends on the decision cache's module set for the user,
        // which FSDAOManager clears when it switches environment.
        return userId == getSuperManagerID()
                || DecisionCacheManager.getCacheExecutor().getModuleIDs(userId).contains(moduleId);
    }

    /**
     * The module privileges granted to the user himself and to his custom roles; the super admin
     * gets one for every module.
     */
    public Set<AbstractModulePrivilege> getAllModulePrivileges(long userId) throws Exception {
        Set<AbstractModulePrivilege> privileges = new HashSet<AbstractModulePrivilege>();
        if (userId == getSuperManagerID()) {
            // These UserModulePrivilege objects are built here, not read from stored rows: one per
            // MODULEID constant.
            for (long moduleId : ModuleControl.getInstance().getAllModuleIDs()) {
                privileges.add(new UserModulePrivilege(userId, moduleId));
            }
            return privileges;
        }
        // Direct grants come first, then each custom role's grants; the set merges duplicates
        // according to the entity classes' equals and hashCode.
        privileges.addAll(getForgedUserModulePrivilege(userId));
        for (long roleId : getCustomRoleIDs(userId)) {
            // One query runs per role; a user without custom roles gets only his direct grants.
            privileges.addAll(session().listByFieldValue(CustomRoleModulePrivilege.class, "roleid", roleId));
        }
        return privileges;
    }

    public Set<UserModulePrivilege> getForgedUserModulePrivilege(long userId) throws Exception {
        return new HashSet<UserModulePrivilege>(session().listByFieldValue(UserModulePrivilege.class, "userid", userId));
    }

    public Set<UserDepAndCRolePrivilege> getForgedUserRolePrivilege(long userId) throws Exception {
        return new HashSet<UserDepAndCRolePrivilege>(session().listByFieldValue(UserDepAndCRolePrivilege.class, "userid", userId));
    }

    public Set<EntryTypeAndID> getForgedUserEntryPrivilege(long userId) throws Exception {
        Set<EntryTypeAndID> entries = new HashSet<EntryTypeAndID>();
        for (Object o : session().listByFieldValue(UserEntryPrivilege.class, "userid", userId)) {
            UserEntryPrivilege privilege = (UserEntryPrivilege) o;
            entries.add(new EntryTypeAndID(privilege.getEntrytype(), privilege.getEntryid()));
        }
        return entries;
    }

    public boolean hasEntryPrivilege(long userId, int type, long entryId) throws Exception {
        // The user's whole entry set is built on every call and then tested for one type and id
        // pair; the super admin skips the query.
        return userId == getSuperManagerID() || getForgedUserEntryPrivilege(userId).contains(new EntryTypeAndID(type, entryId));
    }

    public Set<RoleTemplatePrivilege> getAllTemplatePrivileges(long userId) throws Exception {
        Set<RoleTemplatePrivilege> privileges = new HashSet<RoleTemplatePrivilege>();
        // Only grants made to the user's custom roles are gathered; unlike the module and entry
        // checks, there is no shortcut for the super admin id here.
        for (long roleId : getCustomRoleIDs(userId)) {
            privileges.addAll(session().listByFieldValue(RoleTemplatePrivilege.class, "roleid", roleId));
        }
        return privileges;
    }

    public List<Long> findAllForgedUserIds() throws Exception {
        List<Long> ids = new ArrayList<Long>();
        for (Object o : session().list(ForgedUser.class)) {
            ids.add(((ForgedUser) o).getUserid());
        }
        return ids;
    }

    private List<Long> getCustomRoleIDs(long userId) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        for (Object o : session().listByFieldValue(UserCustomRole.class, "userid", userId)) {
            ids.add(((UserCustomRole) o).getCustomroleid());
        }
        return ids;
    }

    /**
     * Names of the user's custom roles; the super admin's role comes first for him.
     */
    public JSONArray getAllSRoleNames(long userId) throws Exception {
        JSONArray names = new JSONArray();
        if (userId == getSuperManagerID()) {
            // The fixed compatibility name goes first for the super admin, before any roles he is
            // linked to.
            names.put(FSConstants.CUSTOMROLE.COMPATIABLE_SUPER_SROLE_NAME);
        }
        for (long roleId : getCustomRoleIDs(userId)) {
            // A role link that points to a role load can't find is skipped.
            CustomRole role = (CustomRole) session().load(CustomRole.class, roleId);
            if (role != null) {
                names.put(role.getRolename());
            }
        }
        return names;
    }

    /**
     * The user's positions as department and post ids; null when he holds none.
     */
    public Set getJobs(long userId) throws Exception {
        List rows = session().listByFieldValue(UserCompanyRole.class, "userid", userId);
        if (rows.isEmpty()) {
            // Returns null rather than an empty set, so callers must check;
            // getUserDPWithAllDepartment does.
            return null;
        }
        Set<RelationObject> jobs = new HashSet<RelationObject>();
        for (Object o : rows) {
            // Each link is read back to its position's department and post ids, which are stored
            // in a RelationObject keyed by entity class. Links to missing positions are dropped,
            // so the returned set can still be empty.
            CompanyRole role = (CompanyRole) session().load(CompanyRole.class, ((UserCompanyRole) o).getCompanyroleid());
            if (role != null) {
                Map<Class<?>, Object> ids = new HashMap<Class<?>, Object>();
                ids.put(Department.class, role.getDepartmentid());
                ids.put(Post.class, role.getPostid());
                jobs.add(new RelationObject(ids));
            }
        }
        return jobs;
    }

    /**
     * The user's positions with the whole department path in the text, e.g. "A,B-Manager".
     */
    public JSONArray getUserDPWithAllDepartment(long userId) throws Exception {
        JSONArray positions = new JSONArray();
        Set jobs = getJobs(userId);
        if (jobs == null) {
            return positions;
        }
        for (Object o : jobs) {
            RelationObject job = (RelationObject) o;
            // Unboxing relies on getJobs always putting both the Department and the Post key.
            long departmentId = (Long) job.getValue(Department.class);
            long postId = (Long) job.getValue(Post.class);
            JSONObject position = new JSONObject();
            position.put("departmentid", departmentId);
            position.put("postid", postId);
            // getDepartmentShowName and getPostName each return null for an unknown id, and string
            // concatenation then writes the word null into the text.
            position.put("text", DepartmentControl.getInstance().getDepartmentShowName(departmentId, ",")
                    + FSConstants.COMPANYROLE.POSITION_PREFIX + PostControl.getInstance().getPostName(postId));
            positions.put(position);
        }
        return positions;
    }

    /**
     * Users holding no position (the "-3" department of the pickers).
     */
    public Set<Long> getNoJRoleUsers() throws Exception {
        Set<Long> ids = new HashSet<Long>();
        // Starts from every user id and removes each id that appears in any position link, so what
        // is left holds no position. Example: users 1, 2 and 3 with links for 1 and 3 leave {2}.
        for (User user : findAllUser()) {
            ids.add(user.getId());
        }
        for (Object o : session().list(UserCompanyRole.class)) {
            ids.remove(((UserCompanyRole) o).getUserid());
        }
        return ids;
    }

    /**
     * Users holding that post in that department; the post CompanyRoleControl.getPostAllID()
     * stands for every post of the department.
     */
    public Set<Long> getDepartPostUsers(long departmentId, long postId) throws Exception {
        // The all-posts id returns every holder of any post in the department, copied into a new
        // set.
        if (postId == CompanyRoleControl.getInstance().getPostAllID()) {
            return new HashSet<Long>(DepartmentControl.getInstance().getUserIds(departmentId));
        }
        Set<Long> ids = new HashSet<Long>();
        // Otherwise the department's positions are scanned for a matching post and their holders
        // gathered; a post with no match gives an empty set.
        for (Object o : session().listByFieldValue(CompanyRole.class, "departmentid", departmentId)) {
            CompanyRole role = (CompanyRole) o;
            if (role.getPostid() == postId) {
                ids.addAll(CompanyRoleControl.getInstance().getUsersID(role.getId()));
            }
        }
        return ids;
    }

    /**
     * The departments (departmentid) and custom roles (id) the user may manage, all of them for
     * the super admin.
     */
    public JSONArray getAllDepAndCRoleInfo(long userId) throws Exception {
        JSONArray info = new JSONArray();
        if (userId == getSuperManagerID()) {
            // The super admin gets every department and every custom role, with all departments
            // added before the custom roles.
            for (Object o : session().list(Department.class)) {
                putDepartment(info, ((Department) o).getId());
            }
            for (Object o : session().list(CustomRole.class)) {
                putCustomRole(info, (CustomRole) o);
            }
            return info;
        }
        // Each grant adds one entry. A department id is added even when the department is unknown,
        // and its text then comes from getDepartmentShowName's null. A custom role that load can't
        // find is skipped.
        for (UserDepAndCRolePrivilege privilege : getForgedUserRolePrivilege(userId)) {
            if (privilege.getType() == UserDepAndCRolePrivilege.DEPARTMENT) {
                putDepartment(info, privilege.getDeporcroleid());
            } else {
                CustomRole role = (CustomRole) session().load(CustomRole.class, privilege.getDeporcroleid());
                if (role != null) {
                    putCustomRole(info, role);
                }
            }
        }
        return info;
    }

    /**
     * Entries are told apart by key: departments carry departmentid, custom roles carry id, and
     * both carry text.
     */
    private void putDepartment(JSONArray info, long departmentId) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("departmentid", departmentId);
        jo.put("text", DepartmentControl.getInstance().getDepartmentShowName(departmentId, ","));
        info.put(jo);
    }

    private void putCustomRole(JSONArray info, CustomRole role) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("id", role.getId());
        jo.put("text", role.getRolename());
        info.put(jo);
    }
}
