/*
 * Parses a stored operator string into the user or role ids of one process step, and answers
 * membership, undertaking and display questions about that set. The string holds colon-separated
 * nodes, and each node splits on "##" into a type, a data source, and either literal ids or a
 * table name plus column indexes. Nodes are parsed left to right. A data-source node gets its ids
 * by reading the named table and matching its cells against the cached user list or the role list.
 * Later nodes chain through parentIDs: they keep only the rows whose id column names an operator
 * of the earlier nodes, and they record each pair in operateJSON.
 */
package com.fr.web.core.process.reportprocess.operator;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.platform.PlatformProvider;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.utils.ReportDelimiter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.A.gC;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * 数据填报的Operator.
 */
public class ProcessOperatorImpl extends ProcessOperator {
	/**
	 * 类型：
     1 用户
     2 角色
	 */
    private int type = TYPE_INDEX;
    
    /**
     * 数据来源：
     3 使用数据源
     */
    private int dataSource = DATASOURCE_INDEX;
    
    //操作者的id的集合
    private String[] ids = new String[0];
    /**
     * Ids collected by the nodes parsed so far. A later data-source node reads this set to link
     * its rows to earlier operators, then replaces it with its own ids.
     */
    private Set<String> parentIDs = new HashSet<String>();
    /**
     * Maps each resolved operator id to an object whose keys are the earlier-node ids that led to
     * it, each set to ProcessTaskImpl.NOT_COMPLETE.
     */
    private JSONObject operateJSON = new JSONObject();

    /**
     * User list shared by all instances. It is filled when the class loads and reloaded by
     * getAllUsers once it is older than USER_CACHE_VALID_TIME.
     */
    private static volatile JSONArray allUsersCache;
    private static volatile long userCacheUpdateTime;
    
    //缓存更新周期
    private static final long USER_CACHE_VALID_TIME = 1000 * 10;

    static {
    	// Fills the cache at class initialisation, so getAllUsers can hand it out directly for the
    	// next 10 seconds.
    	updateCache();
    }
    
    public ProcessOperatorImpl() {
		
	}
    
    /**
     * 构造函数
     * @param str 所在的数据库中的存储分隔符为：##
     * 
     */
    public ProcessOperatorImpl(String str) {
        // A null string leaves the operator with no ids, and type and dataSource keep their
        // initial values. The segment index i tells the data-source path whether the node is the
        // first one.
        if (str != null) {
            //分隔符为：:
            String[] vs = str.split(OPERATORS_SEPARATOR);
            // Each accepted node overwrites type and dataSource, so the last such node decides
            // them. Literal nodes replace ids, while parentIDs keeps growing across nodes.
            for (int i = 0; i < vs.length; i++) {
                String v = vs[i];
                if (StringUtils.isNotEmpty(v) ){
	                String[] moreVs = v.split("##");
	                int len = moreVs.length;
	                // Example: "1##1##5##8" has len 4 and is parsed, while "1##1" has len 2 and is
	                // ignored.
	                if (len > MIN_LENGTH) {
	                	dealNodeString(moreVs, len, i);
	                }
                }
            }
        }
    }
    
    /**
     * 构造函数
     * @param str 分隔符为：##
     * @param fillInUserName 第一个cell值 
     * 
     */
    public ProcessOperatorImpl(String str, String fillInUserName) {
    	// Parses the string as the one-argument constructor does, except that data-source rows
    	// count only when a name column equals fillInUserName.
    	if (str != null) {
    		String[] vs = str.split(OPERATORS_SEPARATOR);
    		for (int i = 0; i < vs.length; i++) {
    			String v = vs[i];
    			if (StringUtils.isNotEmpty(v)) {
    				String[] moreVs = v.split("##");
    				int len = moreVs.length;
    				if (len > MIN_LENGTH) {
    					dealNodeString(moreVs, len, i, fillInUserName);
    				}
    			}
    		}
    	}
    }

    private void dealNodeString(String[] moreVs, int len, int i) {
    	// Field 0 is the type (1 user, 2 role) and field 1 is the data source (3 means read the
    	// ids from a table). A non-numeric field throws NumberFormatException out of the
    	// constructor.
    	type = Integer.parseInt(moreVs[TYPE_INDEX]);
    	dataSource = Integer.parseInt(moreVs[DATASOURCE_INDEX]);
    	if (dataSource == TYPE_DATASOURCE) {
    		JSONArray allUsers;
    		boolean isUserType = false;
    		if (type == TYPE_USER) {
    			isUserType = true;
    			// User nodes are matched against the cached user list, and all other types against
    			// the platform's role list.
    			allUsers = getAllUsers();
    		} else {
    			allUsers = ProcessUtils.P().getAllRoles();
    		}
    		dealIDS4Node(allUsers, moreVs, len, i, isUserType);
    		
    	} else {
    		// A literal node takes every field after the first two as an id, e.g. "2##1##r1##r2"
    		// gives ids [r1, r2]. The ids also go into parentIDs so a following data-source node
    		// can chain from them.
    		ids = new String[len - MIN_LENGTH];
    		for(int k = 0; k < len - MIN_LENGTH; k++) {
    			ids[k] = moreVs[k + MIN_LENGTH];
    			parentIDs.add(ids[k]);
    		}
    	}
    }

    private void dealNodeString(String[] moreVs, int len, int i, String fillInUserName) {
    	type = Integer.parseInt(moreVs[TYPE_INDEX]);
    	dataSource = Integer.parseInt(moreVs[DATASOURCE_INDEX]);
    	// Unlike the one-argument variant, this one fetches the user or role list before the
    	// data-source check, so the list is loaded even for literal nodes.
    	boolean isUserType;
    	JSONArray allUsers;
    	if (type == TYPE_USER) {
    		isUserType = true;
    		allUsers = getAllUsers();
    	} else {
    		isUserType = false;
    		allUsers = ProcessUtils.P().getAllRoles();
    	}   	
    	if (dataSource == TYPE_DATASOURCE) {
    		dealIDS4Node(allUsers, moreVs, len, i, isUserType, fillInUserName);
    	} else {
    		ids = new String[len - MIN_LENGTH];
			for(int k = 0; k < len - MIN_LENGTH; k++) {
				ids[k] = moreVs[k + MIN_LENGTH];
				parentIDs.add(ids[k]);
			}
    	}
    }

	/**
	 * Returns the shared list, reloading it first when it was loaded 10 seconds or more ago.
	 * Example: loaded at t=0, a call at 9,999 ms reuses it and a call at 10,000 ms reloads it.
	 */
	private JSONArray getAllUsers() {
    	if(!isCacheValid()){
    		updateCache();
    	}
		return allUsersCache;
	}

    private static boolean isCacheValid() {
    	return System.currentTimeMillis() - userCacheUpdateTime < USER_CACHE_VALID_TIME;
    }
	
	private static void updateCache() {
		allUsersCache = ProcessUtils.P().getAllUsers(false);
		userCacheUpdateTime = System.currentTimeMillis();
    }

	/**
     * 根据数据源计算操作者的id
     * @param allUser 所有用户
     * @param ds 字符串数组
     * @param len 数组长度
     * @param nodeIndex 节点序号
     */
    private void dealIDS4Node(JSONArray allUser, String[] ds, int len, int nodeIndex, boolean isUserType) {
    	try {
			// Field 2 names the table data. An empty name or an unknown table returns early and
			// leaves ids unchanged.
			String resultTableName = ds[TABLE_INDEX];
			if (StringUtils.isEmpty(resultTableName)) {
				return;
			}
			
            TableData td = DatasourceManager.getProviderInstance().getTableData(resultTableName);
            if (td == null) {
                FRContext.getLogger().error(resultTableName + " is no exist");
                return;
            }
            
            // The data model is built with a calculator that carries the current session's user
            // parameters.
            DataModel dm = td.createDataModel(getCalculator(), resultTableName);
            int columnRows = dm.getRowCount();
            // With four fields, field 3 is the column where the id scan starts. With five fields,
            // field 3 is the id column and field 4 the name column. The first node (nodeIndex 0)
            // uses only the name column, and later nodes use both to link back to parentIDs. Other
            // lengths read nothing.
            if (len == MIN_SOURCE_LENGTH) {
            	String idStr = ds[len - 1];
            	this.dealIDS4FirstNode(columnRows, dm, idStr, allUser, isUserType);
            } else if (len == MAX_SOURCE_LENGTH) {
            	String idStr = ds[len - 2];
            	String nameStr = ds[len - 1];
    			if (nodeIndex == 0) {
    				this.dealIDS4FirstNode(columnRows, dm, nameStr, allUser, isUserType);
    			} else {
    				this.dealIDS4OtherNode(columnRows, dm, idStr, nameStr, allUser, isUserType);
    			}
            } 
    	} catch (Exception e) {
    		// Failures are logged rather than thrown, so the constructor still completes and the
    		// node keeps whatever ids it had.
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    }

    private void dealIDS4Node(JSONArray allUser, String[] ds, int len, int nodeIndex, boolean isUserType, String fillInUserName) {
    	try {
    		String resultTableName = ds[TABLE_INDEX];
    		if (StringUtils.isEmpty(resultTableName)) {
    			return;
    		}
    		
    		TableData td = DatasourceManager.getProviderInstance().getTableData(resultTableName);
    		if (td == null) {
    			FRContext.getLogger().error(resultTableName + " is no exist");
    			return;
    		}
    		
    		DataModel dm = td.createDataModel(getCalculator(), resultTableName);
    		int columnRows = dm.getRowCount();
    		if (len == MIN_SOURCE_LENGTH) {
    			String idStr = ds[len - 1];
    			this.dealIDS4FirstNode(columnRows, dm, idStr, allUser, isUserType, fillInUserName);
    		} else if (len == MAX_SOURCE_LENGTH) {
    			String idStr = ds[len - 2];
    			String nameStr = ds[len -1];
    			if (nodeIndex == 0) {
    				// As in the other variant, a five-field first node starts from the name
    				// column, and here the column after it is read as well.
    				this.dealIDS4FirstNode(columnRows, dm, nameStr, allUser, isUserType, fillInUserName);
    			} else {
    				this.dealIDS4OtherNode(columnRows, dm, idStr, nameStr, allUser, isUserType, fillInUserName);
    			}
    		} 
    	} catch (Exception e) {
    		FRContext.getLogger().error(e.getMessage(), e);
    	}
    }
    
    private Calculator getCalculator() {
        // Exposes fr_username, fr_authority and fr_userposition from the session as calculator
        // parameters. If reading them throws, the calculator is returned without that namespace.
        Calculator c = Calculator.createCalculator();
        try {
            Map parameters = new HashMap();
            HttpSession session = gC.A.getSession();
            String userName = (String) session.getAttribute("fr_username");
            Object authority = session.getAttribute("fr_authority");
            Object position = session.getAttribute("fr_userposition");
            parameters.put("fr_username", userName);
            parameters.put("fr_authority", authority);
            parameters.put("fr_userposition", position);
            c.pushNameSpace(ParameterMapNameSpace.create(parameters));

        } catch (Throwable _t) {

        }
        return c;
    }

    // 从指定列开始向后取第一个非空的值
    private String getNotEmptyId(DataModel dm, int row, String columnStr) {
    	String id;
    	// Walks right from columnStr until it finds a non-empty cell. Example: with columnStr "2"
    	// and cells "", "", "tom" in columns 2 to 4, it returns "tom". Any exception while
    	// reading, such as a non-String cell, makes the result "".
    	int column = Integer.parseInt(columnStr);
    	try {
    		for (id = "";StringUtils.isEmpty(id); column++) {
    			id = (String) dm.getValueAt(row, column);
    		}
    	} catch (Exception e) {
    		id = "";
    	}
    	return id;
    }

    /*
     * 第一个操作者的id
     * @param rows 行
     * @param dm 数据表模型
     * @param idStr 默认第一个cell值     
     * @param allUser 所有用户
     */
    private void dealIDS4FirstNode(int rows, DataModel dm, String idStr, JSONArray allUser, boolean isUserType) {
        try {
            for (int i = 0; i < rows; i++) {
            	// The candidate for each row is its first non-empty cell from the start column
            	// rightwards. Rows that match no list entry add nothing.
            	String id = getNotEmptyId(dm, i, idStr);
                for (int j = 0, size = allUser.length(); j < size; j++) {
                    JSONObject jo = allUser.getJSONObject(j);
                    if (this.isNeedInProcess(jo, isUserType, id)) {     
                        // The stored id is always the entry's "value", even when the cell matched
                        // its real name.
                        id = jo.getString("value");
                        this.parentIDs.add(id);
                        break;
                    }
                }
            }
            
            // ids becomes every id in parentIDs, including those from earlier nodes. A HashSet
            // gives no particular order.
            this.ids = this.parentIDs.toArray(new String[this.parentIDs.size()]);  

        } catch (Exception _e) {
            FRContext.getLogger().error(_e.getMessage(), _e);
        }
    }
    
    private void dealIDS4OtherNode(int rows, DataModel dm, String idStr, String nameStr, JSONArray allUser, boolean isUserType, String fillInUserName) {
    	try {
    		for (int i = 0; i < rows; i++) {
    			// Column idStr holds the operator and column nameStr the filling user's name.
    			String nValue = (String) dm.getValueAt(i, Integer.parseInt(idStr));  
    			String cValue = (String) dm.getValueAt(i, Integer.parseInt(nameStr));
    			for (int j = 0, size = allUser.length(); j < size; j++) {
    				JSONObject jo = allUser.getJSONObject(j);
    				boolean isNeedInProcess = this.isNeedInProcess(jo, isUserType, nValue);
    				String id = jo.getString("value");
    				// A row adds an operator only when its nameStr column equals fillInUserName.
    				// parentIDs is not checked or cleared here, so ids grow from what earlier
    				// nodes collected.
    				if (isNeedInProcess && ComparatorUtils.equals(cValue, fillInUserName)) {
    					this.parentIDs.add(id);
    					break;
    				}
    			}
    			// ids is rebuilt after every row. With zero rows it keeps the value from the
    			// previous node.
    			this.ids = this.parentIDs.toArray(new String[this.parentIDs.size()]);
            }            
    	} catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /*
     * 第一个操作者的id
     * @param rows 行
     * @param dm 数据表模型
     * @param idStr 默认第一个cell值     
     * @param allUser 所有用户
     */
    private void dealIDS4FirstNode(int rows, DataModel dm, String idStr, JSONArray allUser, boolean isUserType, String fillInUserName) {
        try {
            for (int i = 0; i < rows; i++) {
            	// The operator is read from column idStr and the filling user from the column
            	// right after it, e.g. idStr "3" reads columns 3 and 4.
            	String nValue = (String) dm.getValueAt(i, Integer.parseInt(idStr));  
            	String cValue = (String) dm.getValueAt(i, Integer.parseInt(idStr) + 1);
                for (int j = 0, size = allUser.length(); j < size; j++) {
                    JSONObject jo = allUser.getJSONObject(j);
                    boolean isNeedInProcess = this.isNeedInProcess(jo, isUserType, nValue);
                    String id = jo.getString("value");                    
                    if (isNeedInProcess && ComparatorUtils.equals(cValue, fillInUserName)) {    
                        this.parentIDs.add(id);
                        break;
                    }
                }
                
                this.ids = this.parentIDs.toArray(new String[this.parentIDs.size()]);
            }
        } catch (Exception _e) {
            FRContext.getLogger().error(_e.getMessage());
        }
    }

    /*
     * 非第一个操作者的id
     * @param rows 行
     * @param dm 数据表模型
     * @param allUser 所有用户
     * @idStr 节点上的id
     * @nameStr 第一个cell值
     */
    private void dealIDS4OtherNode(int rows, DataModel dm, String idStr, String nameStr, JSONArray allUser, boolean isUserType) {
    	// Ids resolved by this node. At the end this set replaces parentIDs, so the next node
    	// chains from this one.
    	Set<String> keys = new HashSet<String>();
    	try {
    		for (int i = 0; i < rows; i++) {
                String nValue = (String) dm.getValueAt(i, Integer.parseInt(idStr));                
                for (int j = 0, size = allUser.length(); j < size; j++) {
                    JSONObject jo = allUser.getJSONObject(j);
                    boolean isNeedInProcess = this.isNeedInProcess(jo, isUserType, nValue);
                    String keyValue = jo.getString("value");
                    // A row counts only when its id column names an operator of the previous
                    // nodes, matched by value, real name or text. Rows unrelated to earlier steps
                    // are dropped.
                    if (isNeedInProcess && parentIDs.contains(keyValue)) {
                    	String cValue = (String) dm.getValueAt(i, Integer.parseInt(nameStr)); 
                    	for (int k = 0; k < size; k++) {
                    		jo = allUser.getJSONObject(k);
                    		// The name column is matched against the same list to find this row's
                    		// operator, and only the first match is taken.
                    		if(this.isNeedInProcess(jo, isUserType, cValue)) {
                    			JSONObject valueObject = new JSONObject();
                        		String id = jo.getString("value");
                        		
                        		if (!keys.contains(id)) {
                        			keys.add(id);
                        		}
                        		
                        		// Entries for one operator are merged. Example: rows (7, bob) and
                        		// (8, bob), where bob's value is 9, give operateJSON {"9": {"7":
                        		// NOT_COMPLETE, "8": NOT_COMPLETE}} and ids [9].
                        		if (this.operateJSON.has(id) && this.operateJSON.get(id) != null) {
                        			valueObject = this.operateJSON.getJSONObject(id);
                                }
                        		
                        		valueObject.put(keyValue, ProcessTaskImpl.NOT_COMPLETE);
                                this.operateJSON.put(id, valueObject);      		                        		
                    			break;
                    		}
                    	}                   	
                    }
                }
            }
            
            // These assignments come after the loop, so an exception part-way through leaves ids
            // and parentIDs as they were before this node.
            this.ids = keys.toArray(new String[keys.size()]);
            this.parentIDs.clear();
            this.parentIDs = keys;
    	} catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }    
    }

    /**
     * A list entry matches when the cell equals its "value", or its "realname" for users or its
     * "text" for roles.
     */
    private boolean isNeedInProcess(JSONObject jsonItem, boolean isUserType, String value) throws JSONException {
    	if (isUserType) {
    		return ComparatorUtils.equals(jsonItem.getString("value"), value) || ComparatorUtils.equals(jsonItem.getString("realname"), value);
    	} else {
    		return ComparatorUtils.equals(jsonItem.getString("value"), value) || ComparatorUtils.equals(jsonItem.optString("text"), value);
    	}	
    }

    /**
     * 构造函数
     * @param str 分隔符为：##
     * @index 索引
     * 
     */
    public ProcessOperatorImpl(String str, int index) {
        // Parses one "##"-separated node that has no data-source field: field 0 is the type and
        // the rest are ids. An index inside the id range keeps just that id, e.g. "1##5##8" with
        // index 1 gives [8]. Any other index, such as -1, keeps all ids [5, 8]. dataSource keeps
        // its initial value.
        if (str != null) {
            String[] vs = str.split("##");
            if (vs.length > 1) {
		        this.type = Integer.parseInt(vs[0]);
		        if (index >=0 && index < (vs.length - 1)) {
		        	this.ids = new String[]{vs[index + 1]};
		        } else {
		            this.ids = new String[vs.length - 1];
		            for(int i = 0; i < vs.length - 1; i++) {
		                this.ids[i] = vs[i + 1];
		            }
		        }
            }
        }
    }

    /**
     *是否是用户
     */
    public boolean isUser() {
    	return this.type == TYPE_USER;
    }

    /**
     * 是否是角色
     */
    public boolean isRole() {
        // Any type other than TYPE_USER counts as a role, including the initial 0.
        return !this.isUser();
    }
    
    public boolean isUseDataSource() {
		return this.dataSource == TYPE_DATASOURCE;
	}
	
	public void setOperateJSON(JSONObject jsonObject) {
		this.operateJSON = jsonObject;
	}
	
	public JSONObject getOperateJSON() {
		return this.operateJSON;
	}

    /**
     * 返回ids
     */
    public String[] getIds() {
        return this.ids;
    }

    /**
     * 返回id的数量
     */
    public int getOperatorCount(){
        return ArrayUtils.getLength(this.ids);
    }

    /**
     * 是否包括id
     */
    public boolean contains(long userId) { 	
        // The numeric id is compared as its decimal string.
        return contains(String.valueOf(userId));
    }

    /**
     * 是否包括id
     */
    public boolean contains(String userId) {
       
    	// User operators test any id, role operators test only ids carrying the role delimiter,
    	// and operators of any other type never match. So a bare user id never matches a role
    	// operator.
    	if (userId != null &&
             (this.type == TYPE_USER ||
    		     (this.type == TYPE_ROLE && ReportDelimiter.containsRoleDelimiter(userId))
             )) {
            return checkIdContain(userId);
        } else {
            return false;
        }
    }

    /**
     * 是否包括id
     */
    private boolean checkIdContain(String userId) {
        // Returns true at the first stored id that equals userId or resolves to it. An empty ids
        // array gives false.
        for (int i = 0; i < this.ids.length; i++) {          
            if (ComparatorUtils.equals(userId, ids[i])) {
                return true;
            }
            //把保存的值当作用户名，按其用户id比较
            if (ComparatorUtils.equals(userId, ProcessUtils.P().getUserIdByName(ids[i]) +"")) {
                return true;
            } 
        }
        return false;
    }

    /**
     * 根据用户的id判断是否由它承担
     */
    public boolean isUnderTakeBy(long userId) {
        // Checks run in order: the user id itself, then the user's company roles across all
        // departments, then custom roles. The first hit wins.
        if (contains(userId)) {
            return true;
        }

        PlatformProvider p = ProcessUtils.P();
        //是否是所有公司下的角色
        long[] roles = p.getCompanyRolesByUserIdWithAllDepartment(userId);
        
        if (checkRolesUnderTake(roles, true)) {
            return true;
        }

        //是否是自定义角色
        roles = p.getCustomRolesByUserId(userId);
        if (checkRolesUnderTake(roles, false)) {
            return true;
        }

        return false;
    }

    /**
     * 根据多个角色
     */
    public boolean checkRolesUnderTake(long[] roles, boolean isCompanyRole) {
    	// Each role becomes the delimited role string with type "1" for company roles or "2" for
    	// custom roles, then goes through contains, so it can only match role-type operators.
    	String roleType = (isCompanyRole ? ROLE_COMPANY : ROLE_CUSTOM) + "";
    	for (int i = 0; i < roles.length; i++) {
    		if (contains(ReportDelimiter.getUserAndRoleString(roleType, roles[i]))) {
    			return true;
    		}		
    	}
        return false;
    }

    /**
     * 重写toString
     */
    public String toString() {
        // Example: type 1, dataSource 1 and ids [5, 8] give "1##1##5##8", which the one-argument
        // constructor reads back as the same literal ids.
        String str = type + "##" + dataSource;
        for (int i = 0; i < ids.length; i++) {
            str += "##" + ids[i];
        }
        return str;
    }

    public String toNameString() {
    	StringBuilder sb = new StringBuilder();
    	// After a localised label and the colon, users are listed by their stored ids and roles by
    	// the names ProcessOperatorManager returns for them.
    	if (this.type == TYPE_USER) {
    		sb.append(Inter.getLocText("FR-Engine_User")).append(OPERATORS_SEPARATOR);
    		for(int i = 0; i < this.ids.length; i++) {
    			sb.append(ids[i]);
    			if (i < this.ids.length - 1) {
    				sb.append(",");    			
    			}
    		}
    	} else {
    		sb.append(Inter.getLocText("FR-Engine_Role")).append(OPERATORS_SEPARATOR);
    		for(int i = 0; i < this.ids.length; i++) {
    			String roleID = ids[i];
    			sb.append(ProcessOperatorManager.getRoleName(roleID));
    			if (i < this.ids.length - 1) {
    				sb.append(",");
    			}
    		}
    	}
    	return sb.toString();
    }
    
    /*
     * 返回对象信息
     * @opJSON 操作者推送信息
     * @isEdit 是否是模板编辑者
     * @jsonArray 返回的结果
     * @curName 编辑者
     * @isCurName 模板是否中是否显示
     */
    public JSONArray toJSONArray(JSONObject opJSON, boolean isEdit, JSONArray jsonArray, String curName, boolean isCurName) {
    	// Appends to the caller's jsonArray and returns it. For the template editor, a non-empty
    	// opJSON limits the output to ids it contains unless isCurName is set, while an empty
    	// opJSON lets every id through.
    	for (int i = 0; i < this.ids.length; i++) {   		
    		String id = ids[i];
    		JSONObject jsonObject = ProcessOperatorManager.getOperatorJSON(id);

    		
    		if (isEdit) {
    			//模板编辑者
    			if (opJSON.length() > 0) {
        			if (opJSON.has(this.ids[i]) || isCurName) {
        				jsonArray.put(jsonObject);
    				}
            	} else {
            		jsonArray.put(jsonObject);
            	}
    		} else {
    			//不是模板编辑者
    			long[] userIds = ProcessOperatorManager.getAllUserId(id);
    			String[] userNames = new String[userIds.length];
    			for (int k = 0; k < userNames.length; k++) {
    				userNames[k] = ProcessUtils.getUserNameById(userIds[k]);
    			}
    			if (ArrayUtils.contains(userNames, curName)) {
    				jsonArray.put(jsonObject);
    				break;
    			}
    		}
    	}
    	return jsonArray;
    }
    
	public long[] getAllUserId() {
		// User ids are converted one to one from their stored strings. Role ids are expanded to
		// their users, the results are concatenated, and the merged array is passed through
		// ProcessUtils.unique.
		if (this.type == TYPE_USER) {
    		long[] userId = new long[this.ids.length];
    		for (int i = 0; i < this.ids.length; i++) {
    			userId[i] = ProcessUtils.getUserIdFromStr(ids[i]);
    		}
    		return userId;
    	} else {
    		long[] userId = new long[0];
    		for (int i = 0; i < this.ids.length; i++) {
    			userId = ArrayUtils.addAll(userId, ProcessOperatorManager.getRoleUserId(ids[i]));
    		}
    		return ProcessUtils.unique(userId);
    	}
	}

	/**
	 * Equality looks only at type and at ids compared position by position, so [5, 8] and [8, 5]
	 * differ. dataSource, parentIDs and operateJSON are ignored.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ProcessOperatorImpl)) {
			return false;
		}
		
		ProcessOperatorImpl processOperator = (ProcessOperatorImpl)obj;
		if (processOperator.type != this.type) {
			return false;
		}
		
		if (processOperator.ids == null || this.ids == null || processOperator.ids.length != this.ids.length) {
			return false;
		}
		
		for (int i = 0; i < this.ids.length; i++) {
			if (!ComparatorUtils.equals(processOperator.ids[i], this.ids[i])) {
				return false;
			}
		}
		return true;
	}
}
