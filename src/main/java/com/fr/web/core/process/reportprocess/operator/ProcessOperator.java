/*
 * Defines a process operator: a set of users or roles named by string ids, with checks for whether
 * a given user or role undertakes the step, and ways to render the set as names or JSON.
 * Implementations supply the id set and the checks, and getAllUserNames builds on getAllUserId.
 * The constants describe the "##"-separated node fields and the operator types that
 * implementations parse.
 */
package com.fr.web.core.process.reportprocess.operator;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据流程中的操作者代表类
 * 
 */
public abstract class ProcessOperator {
	/**
	 * Role kinds, which become the string "1" or "2" when a role id is built for a membership
	 * test.
	 */
	public static final int ROLE_COMPANY = 1;
	public static final int ROLE_CUSTOM = 2;
	
	/**
	 * Positions in a "##"-split node: the type, then the data source, then the table name for
	 * data-source nodes.
	 */
	protected static final int TYPE_INDEX = 0;
	protected static final int DATASOURCE_INDEX = 1;
	protected static final int TABLE_INDEX = 2;
	
    /**
     * A node needs more than MIN_LENGTH fields to be read. Data-source nodes carry four or five
     * fields.
     */
    protected static final int MIN_LENGTH  = 2;
    protected static final int MIN_SOURCE_LENGTH = 4;
    protected static final int MAX_SOURCE_LENGTH = 5;
    //用户为1
    protected static final int TYPE_USER = 1; 
    //角色为2
    protected static final int TYPE_ROLE = 2;
    //使用数据源类型
    protected static final int TYPE_DATASOURCE = 3;
    
    protected static final String OPERATORS_SEPARATOR = ":";

    //是否是用户
	public abstract boolean isUser();
	//是否是角色
    public abstract boolean isRole();
    //是否使用数据源
    public abstract boolean isUseDataSource();
    //设置oprateJSON
    public abstract void setOperateJSON(JSONObject operate);
    //获取操作JSON
    public abstract JSONObject getOperateJSON(); 
    //获取id数组
    public abstract String[] getIds();
    //获取操作者的数量
    public abstract int getOperatorCount();
    //是否包含相应的id
    public abstract boolean contains(long id);
    //是否包含id
    public abstract boolean contains(String id);
    //根据用户id判断是否由它承担
    public abstract boolean isUnderTakeBy(long userId);
    //根据角色数组判断是否由它的角色所承担
    public abstract boolean checkRolesUnderTake(long[] roles, boolean isCompany);
    //返回为名称属性
    public abstract String toNameString();
    //转换为操作者的JSON数组
    public abstract JSONArray toJSONArray(JSONObject operateJSON, boolean isEdit, JSONArray jsonArray, String userName, boolean isCurName);
    //获取所有user的id
    public abstract long[] getAllUserId();
    //重写equals方法
    public abstract boolean equals(Object obj);
    //重写toString方法
    public abstract String toString();
    /**
     * 获取所有的用户名
     */
    public List<String> getAllUserNames() {
    	// Names follow getAllUserId's order, with one lookup per id and no removal of duplicates.
    	List<String> allUserNames = new ArrayList<String>();
    	long[] allUserIds = getAllUserId();
    	for (long id : allUserIds) {
    		allUserNames.add(ProcessUtils.getUserNameById(id));
    	}
    	return allUserNames;
    }
}
