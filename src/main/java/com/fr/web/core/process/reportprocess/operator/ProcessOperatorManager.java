/*
 * Turns the operator strings stored on report workflow steps into operator objects, user ids,
 * display names and JSON. Creation is handed to a creator looked up by the key
 * "ProcessOperatorCreator", with a shared default as fallback. Every other method first checks for
 * the role delimiter. A string that has it is a role, whose type and id come from ReportDelimiter.
 * A string without it is read as one user id. ProcessUtils then resolves names and member users.
 */
package com.fr.web.core.process.reportprocess.operator;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.operator.creator.DefaultProcessOperatorCreator;
import com.fr.web.core.process.reportprocess.operator.creator.ProcessOperatorCreator;

/**
 * 报表流程中用于创建节点处理者和节点可执行者的类, 主要为生成工作流步骤审批人和执行人
 */
public abstract class ProcessOperatorManager {
    /**
     * Fallback creator, built once and reused whenever no creator is registered.
     */
    private static final ProcessOperatorCreator DEFAULT_OPERATOR = new DefaultProcessOperatorCreator();

    /**
     * Private constructor on an abstract class, so it is never instantiated and everything is used
     * statically.
     */
    private ProcessOperatorManager() {

    }

    /**
     * 创建一个可执行者
     *
     * @param operator 可执行者串
     * @return 可执行者
     */
    public static ProcessOperator createOperator(String operator) {
        return getCreator().createOperator(operator);
    }

    /**
     * 创建一个可处理者
     *
     * @param operator   可处理者串
     * @param executable 可执行者类型
     * @return 可执行者
     */
    public static ProcessOperator createOperator(String operator, String executable) {
        return getCreator().createOperator(operator, executable);
    }

    /**
     * 创建一个可处理者
     *
     * @param operator     可处理者串
     * @param operatorType 可处理者类型
     * @return 可执行者
     */
    public static ProcessOperator createOperator(String operator, int operatorType) {
        return getCreator().createOperator(operator, operatorType);
    }

    /**
     * 创建一个可执行者
     *
     * @return 可执行者
     */
    public static ProcessOperator createOperator() {
        return getCreator().createOperator();
    }

    // 优先使用外部注册的创建器, 没有时使用默认创建器
    private static ProcessOperatorCreator getCreator() {
        // The lookup runs on every call, so a creator registered later is used from the next call
        // on; a registered object of another type makes this cast throw ClassCastException.
        ProcessOperatorCreator creator = (ProcessOperatorCreator) ExtraReportClassManager.getInstance()
                .getSingle("ProcessOperatorCreator");
        if (creator == null) {
            creator = DEFAULT_OPERATOR;
        }
        return creator;
    }

    /**
     * 获得可执行者的用户id
     *
     * @param operator 可执行者
     * @return 用户id数组
     */
    public static long[] getAllUserId(String operator) {
        // Null gives an empty array, not null, so callers can loop without a check.
        if (operator == null) {
            return new long[0];
        }
        // 有这个标识符, 说明是角色
        if (ReportDelimiter.containsRoleDelimiter(operator)) {
            return getRoleUserId(operator);
        }

        // 没有的话说明是用户
        long userId = ProcessUtils.getUserIdFromStr(operator);

        // A user string always yields a one-element array.
        return new long[]{userId};
    }

    public static long[] getRoleUserId(String operator) {
        if (operator == null || !ReportDelimiter.containsRoleDelimiter(operator)) {
            return new long[0];
        }
        // Starting empty means a role whose type is neither company nor custom returns no users
        // instead of failing.
        long[] ids = new long[0];
        String roleId = ReportDelimiter.getRoleId(operator);
        // Both role checks parse the role type with Integer.parseInt, so a non-numeric type throws
        // NumberFormatException out of this method.
        if (ProcessOperatorManager.isCompanyRole(operator)) {
            ids = ArrayUtils.addAll(ids, ProcessUtils.P().getUsersByCompanyRoleId(ProcessUtils.getIdFromStr(roleId)));
        } else if (ProcessOperatorManager.isCustomRole(operator)) {
            ids = ArrayUtils.addAll(ids, ProcessUtils.P().getUsersByCustomRoleId(ProcessUtils.getIdFromStr(roleId)));
        }
        return ids;
    }

    /**
     * 获得可执行者信息
     *
     * @param operator 可执行者
     * @return 包含value(可执行者串)和text(角色名或用户名)的对象
     */
    public static JSONObject getOperatorJSON(String operator) {
        JSONObject jo = new JSONObject();
        if (operator == null) {
            return jo;
        }
        // Both puts come after the name lookup, so if the lookup throws, the object returned has
        // neither value nor text.
        try {
            String name = "";
            if (ReportDelimiter.containsRoleDelimiter(operator)) {
                name = getRoleName(operator);
            } else {
                long userId = ProcessUtils.getUserIdFromStr(operator);
                name = ProcessUtils.getUserName(userId);
            }

            jo.put("value", operator);
            jo.put("text", name);
        } catch (Exception exp) {
            // Only the message is logged; the stack trace is dropped.
            FRContext.getLogger().error(exp.getMessage());
        }
        return jo;
    }

    /**
     * 判断是否是一个公司角色
     *
     * @param operator 可执行者串
     * @return 公司角色true
     */
    public static boolean isCompanyRole(String operator) {
        if (operator == null) {
            return false;
        }
        if (!ReportDelimiter.containsRoleDelimiter(operator)) {
            return false;
        }
        // parseInt is not guarded, so a non-numeric role type throws here rather than returning
        // false.
        int type = Integer.parseInt(ReportDelimiter.getRoleType(operator));
        // 角色类型1为公司角色
        return type == ProcessOperator.ROLE_COMPANY;
    }

    /**
     * 判断是否是一个自定义角色
     *
     * @param operator 可执行者串
     * @return 自定义角色true
     */
    public static boolean isCustomRole(String operator) {
        if (operator == null) {
            return false;
        }
        if (!ReportDelimiter.containsRoleDelimiter(operator)) {
            return false;
        }
        // Same unguarded parse as in isCompanyRole.
        int type = Integer.parseInt(ReportDelimiter.getRoleType(operator));
        // 角色类型2为自定义角色
        return type == ProcessOperator.ROLE_CUSTOM;
    }

    /**
     * 获得可执行者类型
     *
     * @param executable 可执行串
     * @return 角色2, 用户1, 为空时-1
     */
    public static int getOperatorType(String executable) {
        if (executable != null) {
            if (ReportDelimiter.containsRoleDelimiter(executable)) {
                return ProcessOperator.TYPE_ROLE;
            } else {
                return ProcessOperator.TYPE_USER;
            }
        } else {
            // Only null gives -1; an empty string has no delimiter and so counts as a user.
            return -1;
        }
    }

    /**
     * 获得可执行者名字
     *
     * @param operator 可执行者串
     * @return 名字
     */
    public static String getOperatorName(String operator) {
        // Null returns null here, while getOperatorJSON returns an empty object for the same
        // input.
        if (operator == null) {
            return null;
        }

        if (!ReportDelimiter.containsRoleDelimiter(operator)) {
            return ProcessUtils.getUserName(ProcessUtils.getUserIdFromStr(operator));
        } else {
            return getRoleName(operator);
        }
    }

    /**
     * 获得角色名字
     *
     * @param operator 角色串
     * @return 角色名
     */
    public static String getRoleName(String operator) {
        // There is no null or delimiter check here, so callers must pass a role string.
        String roleIdForNode = ReportDelimiter.getRoleId(operator);
        long roleId = ProcessUtils.getIdFromStr(roleIdForNode);

        // Any type other than company falls through to the custom lookup, so a type of 3 would be
        // named as a custom role.
        if (ProcessOperatorManager.isCompanyRole((operator))) {
            return ProcessUtils.getCompanyRoleName(roleId);
        } else {
            return ProcessUtils.getCustomRoleName(roleId);
        }
    }
}
