/*
 * Keeps the form-process task impls that are still running in a static cache, drives task issuing
 * either right away or through scheduled timers, and builds the JSON lists shown on the process,
 * task and personal to-do or done pages. Start-up runs init once: tasks not yet fully issued are
 * resumed, open impls are cached and resumed, and the alert and remind messages are registered.
 * Query methods read rows through the DAOs, then narrow them in memory with filters and duplicate
 * checks keyed by a per-impl mark, then sort and serialise them. The cache, the set of task ids
 * being issued and the table of issue timers are static state shared by all callers. Logging
 * helpers write process log rows and record errors by name.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.platform.PlatformProvider;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.data.core.db.dml.WhereCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.register.AlertToastRegister;
import com.fr.web.core.process.reportprocess.register.RemindToastRegister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * 表单流程相关管理
 *
 */
public class ProcessManager {
    

    /**
     * Cache of open impls keyed by impl id, filled by addTask and read first by getTask and
     * getLockedProcessOrTask; once caching is turned off it stays empty.
     */
    public static Map<Long, ProcessTaskImpl> REPORT_PROCESS_TABLE = new ConcurrentHashMap(64);  //正在开展中任务
    /**
     * Ids of tasks whose issuing is under way; they count as locked in getLockedProcessOrTask, and
     * iterating this synchronized set needs the lock held on the set itself.
     */
    public static Set<Long> REPORT_PROCESS_ISSUING_TASK_IDS = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * At most one pending issue timer per task id, kept by registerIssue and clearIssue and
     * cancelled in bulk when the servlet stops.
     */
    private static Map<Long, ScheduledFuture> ISSUE_TIMER_TABLE = new ConcurrentHashMap(64);
    /**
     * Turns false for good once the cache grows past CACHE_TASK_LIMIT; from then on, lock lookups
     * go to the database instead of the cache.
     */
    public static boolean cacheTask = true;  //是否缓存所有开展中的任务
    /**
     * Once there are more than this many cached impls, the whole cache is dropped; the check is
     * size > limit, so the 1001st entry triggers it.
     */
    public static final int CACHE_TASK_LIMIT = 1000;  //缓存任务最大数量
    static {
        // Registers a stop hook so that scheduled issue timers do not go on firing after the web
        // context shuts down.
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                try {
                    for (ScheduledFuture future : ISSUE_TIMER_TABLE.values()) {
                        // cancel(true) also interrupts a timer task that is running at that
                        // moment; an error from any future is caught once for the whole loop,
                        // which stops cancelling the rest.
                        future.cancel(true);
                    }
                } catch (Throwable e) {
                    FRContext.getLogger().error("cancel timer-2 failed");
                }
            }
        });
    }
    /**
     * Set at the end of init so that a second call returns at once; it is not reset anywhere in
     * this class.
     */
    public static boolean initialized = false;
    public static final int TASK_ID_EXPEND = 1000000;  // 获得任务ID时的扩充倍数，用于角色任务ID
    public static final String START_TIME = "startTime";
    public static final String ONLY_ONCE = "onlyOnce";
    /**
     * Five 365-day years in milliseconds: 5 * 365 * 24 * 60 * 60 * 1000 = 157,680,000,000, leap
     * days ignored; getDefaultEndTime adds this to the current time.
     */
    public static final long END_TIME = (5 * 365 * 24 * 60 * 60 * 1000L);
    
    // 初始化
    public static void init() {
        // Start-up work runs only once; each step below catches and logs its own errors, so a
        // failed step does not stop the later ones.
        if (initialized) {
            return;
        }
        // 任务初始化
        initTask();
        // 任务实体初始化
        initTaskImpl();
        // 任务执行完成时初始化，提醒和报警
        initOnComplete();

        // Reached even when a step logged an error, so a failed start-up is not retried by calling
        // init again.
        initialized = true;
    }
    
    // 任务开展，是否被下发成功
    private static void initTask() {
    	try {
        	// Every task whose issueOver field is false is fetched and asked to resume its
        	// issuing.
        	List<ProcessTask> taskList = ProcessTaskDAO.getInstance().listByFieldValue("issueOver",
                    false);
            for (int i = 0; i < taskList.size(); i++) {
            	taskList.get(i).onResume();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    //任务执行中时，初始化为开展中的任务
    private static void initTaskImpl() {
        try {
            // Impls not in state 4 (closed) are cached and resumed at start-up.
            List<ProcessTaskImpl> currenttaskList = ProcessTaskImplDAO.getInstance().listByFieldValue(
                    "state", 4, WhereCondition.NEQ);
            for (int i = 0; i < currenttaskList.size(); i++) {
                ProcessTaskImpl task = currenttaskList.get(i);
                // The id rewrite runs before caching and resuming, so the cached and resumed impl
                // already carries the rewritten ids.
                compatibleFlag(task);
                // addTask may turn caching off during this loop if more than CACHE_TASK_LIMIT open
                // impls exist; the impls are still resumed either way.
                addTask(task);
                task.onResume();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    
    
    /**
     * 兼容旧的任务id格式，将其中的123456789替换为00000
     */
    private static void compatibleFlag(ProcessTaskImpl task) throws Exception {
        // Example: a taskId of 11234567892 reads "11234567892"; the run is replaced to give
        // "1000002", so the id becomes 1000002, and frTaskId gets the same textual replacement.
        String taskId = String.valueOf(task.getTaskId());
        String frTaskId = String.valueOf(task.getFrTaskId());
        if (taskId.contains("123456789")) {
            task.setTaskId(Long.parseLong(taskId.replace("123456789", "00000")));
            task.setFrTaskId(Long.parseLong(frTaskId.replace("123456789", "00000")));
            // The impl is written back only when its taskId matched; frTaskId alone is never
            // checked, so an impl with only a matching frTaskId is left unchanged.
            ProcessTaskImplDAO.getInstance().saveOrUpdate(task);
        }
    }

    // 提醒和报警工具初始化，注册各种类型的提醒和报警
    private static void initOnComplete() {
        try {
            // Message data access objects are registered under their keys before the register
            // classes register their messages, which may depend on them.
            initToast();
            initialized = true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    //提醒和报警
    private static void initToast() {
    	// 报警和提醒DAO，对应数据表
        MessageHelper.registerMessageDataAccessObject("process_alert", AlertToastDAO.getInstance());
        MessageHelper.registerMessageDataAccessObject("process_remind", RemindToastDAO.getInstance());
        // 注册报警与提醒消息
        AlertToastRegister.getInstance().registerMessages();
        RemindToastRegister.getInstance().registerMessages();
    }
    
    // ---------------------------- 主流程相关
    
    /**
     * 获取报表的当前的填报任务实体
     */
    public static ProcessTaskImpl getTask(long taskId) {
        // Cache first; a miss goes to the database, and an impl found that way is not added to the
        // cache.
        ProcessTaskImpl task = REPORT_PROCESS_TABLE.get(taskId);
        if (task != null) {
            return task;
        }
        try {
            // A failed lookup is logged and yields null, so callers must handle null both for a
            // missing id and for a database error.
            return ProcessTaskImplDAO.getInstance().findByID(taskId);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    
    /**
     * 将任务实体进行缓存
     */
    public static void addTask(ProcessTaskImpl task) {
        // The put is skipped while caching is off; the size check still runs but, with the table
        // kept empty, it cannot trip again.
        if (cacheTask == true) {
            REPORT_PROCESS_TABLE.put(task.getId(), task);
        }
        // Overflow clears every cached impl and disables caching, so later lock checks fall back
        // to getActiveTaskFromDB.
        if (REPORT_PROCESS_TABLE.size() > CACHE_TASK_LIMIT) {
            REPORT_PROCESS_TABLE.clear();
            cacheTask = false;
        }
    }

    
    /**
     * 将指定taskid的流程进行移除
     */
    public static void removeTask(long taskId) {
        // Only the cache entry is dropped; the database row is left as it is.
        REPORT_PROCESS_TABLE.remove(taskId);
    }

    //获得正在开展状态（state不为4）的任务
    public static List<ProcessTaskImpl> getActiveTaskFromDB() {
        try {
            // State 4 is the closed state (see getTaskStateName); any error is swallowed and an
            // empty list returned, so a database failure looks the same as having no open impls.
            return ProcessTaskImplDAO.getInstance().listByFieldValue("state",
                    4, WhereCondition.NEQ);
        } catch (Exception e) {
        }
        return new ArrayList<ProcessTaskImpl>();
    }

    //下发
    public static void issue(String scheduleJSONString, ProcessTask task) {
        try {
        	// A null schedule string leaves every derived value null or true, which forces the
        	// immediate path below.
        	JSONObject scheduleJSONInstance = scheduleJSONString == null ? null : new JSONObject(scheduleJSONString);   //json化调度信息
            String startTime = scheduleJSONInstance == null ? null : scheduleJSONInstance.getString(START_TIME);  //开始时间
            // With no schedule, onlyOnce is true; otherwise it is read from the JSON object.
            Boolean onlyOnce = scheduleJSONInstance == null || scheduleJSONInstance.getBoolean(ONLY_ONCE);
            // Immediate issue happens when there is no schedule, or when startTime is empty and
            // onlyOnce is true. Example: {"startTime":"","onlyOnce":true} issues now, while
            // {"startTime":"","onlyOnce":false} goes to IssueControl.
            if (scheduleJSONString == null
                    || (StringUtils.isEmpty(startTime) && onlyOnce)) {
                task.issue();
                task.makeIssueOver();
            } else {
                // Scheduled path: the schedule JSON is handed to IssueControl, which handles the
                // timing; any parse or issue error is only logged.
                new IssueControl(scheduleJSONInstance)
                        .issueTask(task);  //IssueControl做设置时间等操作。
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    //注册开启下发，预防上一个的下发没解除。
    public static void registerIssue(long taskID, ScheduledFuture future) {
    	// 获得该任务id对应的记录
        ScheduledFuture oldFuture = ISSUE_TIMER_TABLE.get(taskID);
        // 如果不为空，先取消
        if (oldFuture != null) {
            // A timer already registered for this id is cancelled, with interruption, before the
            // new one replaces it, so no two timers for one task stay live.
            oldFuture.cancel(true);
        }
        // 放入该任务id对应的新记录
        ISSUE_TIMER_TABLE.put(taskID, future);
    }

    //清除下发
    public static void clearIssue(long taskID) {
    	// 获得该任务id对应的记录
        ScheduledFuture future = ISSUE_TIMER_TABLE.get(taskID);
        // The entry is removed even when no future was stored, so calling this for an unknown id
        // is harmless.
        if (future != null) {
            future.cancel(true);
        }
        // 移除该任务id对应的记录
        ISSUE_TIMER_TABLE.remove(taskID);
    }

    /**
     * 得到所有的流程实体，用于流程管理
     */
    public static JSONArray getAllReportProcess(BaseTaskQuery baseTaskQuery, String filter) throws Exception {
        // Process list for the simple query: the shared builder with fetchProcess true reads
        // ReportProcessDAO and marks each row locked by process id.
        return getAllProcessOrTask(true, baseTaskQuery, filter);
    }
    
    /**
     * 对搜索关键字与流程/任务对象进行匹配
     */
    private static boolean matchWord(ProcessElement process, String filter) {
        // An empty or null filter matches everything; otherwise the filter may be a substring of
        // the name, of the creator's user name, or of the creator's department name.
        return filter == null || filter.length() == 0 || process.getName().contains(filter)
                || (ProcessUtils.getUserName(process.getCreatorId())).contains(filter)
                || ProcessUtils.getUserDepartmentName(process.getCreatorId()).contains(filter);
    }
    
    /**
     * 对搜索关键字与流程/任务对象进行匹配
     */
    private static boolean matchWord(ProcessTaskImpl taskImpl, String filter) {
        // Impl variant: besides the name and the creator's name, the filter is also matched
        // against the sender string and the localized state name, so typing a state label finds
        // impls in that state.
        return filter == null
                || filter.length() == 0
                || taskImpl.getName().contains(filter)
                || ProcessUtils.getUserName(taskImpl.getCreatorId()).contains(filter)
                || taskImpl.getAllSenderStr(true).contains(filter)
                || getTaskStateName(taskImpl.getState()).contains(filter);
    }
    
    //得到所有和创建者有关的流程实体
    public static JSONArray getAllReportProcess(AdvancedTaskQuery advancedTaskQuery,
            String filter) throws Exception {
        return getAllProcessOrTask(true, advancedTaskQuery, filter);
    }
    
    private static void addGroupInfo(List<String> groups, List<Object> groupValues,
            List<Integer> operators, String group, Object value, Integer operator) {
        // The three lists are kept in step by index; each call adds one condition made of a field,
        // a value and an operator, in the form listByFieldsAndSort expects.
        groups.add(group);
        groupValues.add(value);
        operators.add(operator);
    }

    //获得所有在流程表中，且没有被关闭的列表
    public static Map<Long, Boolean> getLockedProcessMap() throws Exception {
        // Keys are process ids of every impl that is not closed, plus any task id being issued.
        return getLockedProcessOrTask(true);
    }
    
    //获得所有在任务表中，且，没有被关闭的列表
    public static Map<Long, Boolean> getLockedTaskMap() throws Exception {
        // Keys are the treated task ids, meaning the issued task id that
        // ProcessUtils.getTreatedTaskId derives from an impl's taskId, plus any task id being
        // issued.
        return getLockedProcessOrTask(false);
    }
    
    //没有被关闭的列表
    public static Map<Long, Boolean> getLockedProcessOrTask(boolean fetchProcess) {
    	//map存储，没有被关闭的列表
        Map<Long, Boolean> lockedMap = new HashMap();
        //如果缓存了任务
        if (cacheTask == true) {
            for (ProcessTaskImpl task : REPORT_PROCESS_TABLE.values()) {
                if (task.isClosed()) {
                    continue;
                }
                if (fetchProcess) {
                    lockedMap.put(task.getProcessId(), Boolean.TRUE);
                } else {
                    lockedMap.put(ProcessUtils.getTreatedTaskId(task
                            .getTaskId()), Boolean.TRUE);
                }
            }
        } else {
        	//获得正在开展状态（state不为4）的任务
            List<ProcessTaskImpl> activetasklist = getActiveTaskFromDB();
            // Database fallback once caching has been turned off; it reads every open impl on each
            // call.
            for (ProcessTaskImpl task : activetasklist) {
                if (task.isClosed()) {
                    continue;
                }
                if (fetchProcess) {
                    lockedMap.put(task.getProcessId(), Boolean.TRUE);
                } else {
                    lockedMap.put(ProcessUtils.getTreatedTaskId(task.getTaskId()), Boolean.TRUE);
                }
            }
        }
        // Issuing task ids are added to either map kind, so with fetchProcess true they share the
        // key space with process ids; manual synchronisation is needed to iterate a synchronized
        // set.
        synchronized (REPORT_PROCESS_ISSUING_TASK_IDS) {
            for (long taskId : REPORT_PROCESS_ISSUING_TASK_IDS) {
                lockedMap.put(taskId, Boolean.TRUE);
            }
        }
        return lockedMap;
    }

    //得到所有流程实体，用于提供管理
    public static JSONArray getAllTask(BaseTaskQuery baseTaskQuery, String filter) throws Exception {
        return getAllProcessOrTask(false, baseTaskQuery, filter);
    }
    
    //得到所有流程实体，高级查询，用于提供管理
    public static JSONArray getAllTask(AdvancedTaskQuery advancedTaskQuery, String filter)
            throws Exception {
        return getAllProcessOrTask(false, advancedTaskQuery, filter);
    }
    
    /**
     * 得到所有的流程实体，用于前台显示
     * 简单查询
     */
    private static JSONArray getAllProcessOrTask(boolean fetchProcess, BaseTaskQuery baseTaskQuery,
            String filter) throws Exception {
    	//JSON实例
        JSONArray processArray = new JSONArray();
        //获得所有在流程表中，且，没有被关闭的列表
        Map<Long, Boolean> lockedMap = fetchProcess ? getLockedProcessMap() : getLockedTaskMap();
        //流程或任务列表
        List<? extends ProcessElement> processList = null;
        //根据创建时间排序，是否需要指定排序规则
        boolean need = ComparatorUtils.equals(baseTaskQuery.getSortBy(), "createTime")
                && baseTaskQuery.isAsc();
        //是否获取全部
        if (baseTaskQuery.isGetAll()) {
            // Fetch everything: the ascending flag passed is true only when sorting by createTime
            // ascending, otherwise rows come back in descending createTime order.
            processList = fetchProcess ? ReportProcessDAO.getInstance()
                    .listByFieldsAndSort(null, null, null, "createTime", need)
                    : ProcessTaskDAO.getInstance().listByFieldsAndSort(null, null, null,
                            "createTime", need);
        } else {
            // Restrict to the query's creator; here isAsc is passed straight through, whatever the
            // sortBy field is.
            String[] groups = { "creatorId" };
            Object[] groupValues = { baseTaskQuery.getCreatorId() };
            int[] operators = { WhereCondition.EQ };
            processList = fetchProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(groups,
                    groupValues, operators, "createTime", baseTaskQuery.isAsc())
                    : ProcessTaskDAO.getInstance().listByFieldsAndSort(groups, groupValues,
                            operators, "createTime", baseTaskQuery.isAsc());
        }
        //查看是否需要筛选结果
        for (int i = 0; i < processList.size(); i++) {
            ProcessElement process = processList.get(i);
            // A matched row stays; the decrement after a removal makes the loop look again at the
            // element that moved into slot i, so none is skipped.
            if (!ProcessManager.matchWord(process, filter)) {
                processList.remove(i);
                i--;
            }
        }
        // The lock map was built before filtering, so it reflects the locks as they stood when the
        // query began.
        sortAndPut(processArray, processList, lockedMap, baseTaskQuery);
        return processArray;
    }
    
    /**
     * 得到所有的流程实体，用于前台显示
     * 高级查询
     */
    private static JSONArray getAllProcessOrTask(boolean fetchProcess,
            AdvancedTaskQuery advancedTaskQuery, String filter) throws Exception {
        JSONArray processArray = new JSONArray();
        List<String> groups = new ArrayList<String>();
        List<Object> groupValues = new ArrayList<Object>();
        List<Integer> operators = new ArrayList<Integer>();
        // Each optional bound adds one condition: a negative creatorId means any creator, and the
        // start and end times are exclusive bounds on createTime.
        if (advancedTaskQuery.getCreatorId() >= 0) {
            addGroupInfo(groups, groupValues, operators, "creatorId",
                    advancedTaskQuery.getCreatorId(), WhereCondition.EQ);
        }
        if (advancedTaskQuery.getStartTime() != null) {
            addGroupInfo(groups, groupValues, operators, "createTime",
                    advancedTaskQuery.getStartTime(), WhereCondition.GT);
        }
        if (advancedTaskQuery.getEndTime() != null) {
            addGroupInfo(groups, groupValues, operators, "createTime",
                    advancedTaskQuery.getEndTime(), WhereCondition.LT);
        }
        // Converted to arrays because the DAO takes parallel String[], Object[] and int[]
        // parameters; with no conditions set, all three are empty.
        String[] groupsArray = groups.toArray(new String[groups.size()]);
        Object[] groupValuesArray = groupValues.toArray(new Object[groupValues.size()]);
        int[] operatorsArray = ArrayUtils.toPrimitive(operators.toArray(new Integer[operators
                .size()]));
        List<? extends ProcessElement> processList = null;
        boolean need = ComparatorUtils.equals(advancedTaskQuery.getSortBy(),
                "createTime") && advancedTaskQuery.isAsc();
        // Unlike the simple query there is no fetch-all branch; the built conditions, possibly
        // none, always apply.
        processList = fetchProcess ? ReportProcessDAO.getInstance()
                .listByFieldsAndSort(groupsArray, groupValuesArray, operatorsArray,
                        "createTime", need) : ProcessTaskDAO.getInstance()
                .listByFieldsAndSort(groupsArray, groupValuesArray, operatorsArray,
                        "createTime", need);
        for (int i = 0; i < processList.size(); i++) {
            ProcessElement process = processList.get(i);
            // A non-negative department id keeps only rows whose creator belongs to that
            // department; the text filter here checks only the name, not the creator or department
            // as matchWord does.
            if (advancedTaskQuery.getDepartmentid() >= 0
                    && !ArrayUtils.contains(
                            ProcessUtils.getUserDepartmentIds(process.getCreatorId()),
                            advancedTaskQuery.getDepartmentid())) {
                processList.remove(i);
                i--;
            } else if (filter != null && !process.getName().contains(filter)) {
                processList.remove(i);
                i--;
            }
        }
        // The lock map is built here, after filtering, and keyed as in getLockedProcessOrTask.
        sortAndPut(processArray, processList, fetchProcess ? getLockedProcessMap() : getLockedTaskMap(),
                advancedTaskQuery);
        return processArray;
    }
    
    /**
     * 对流程实体排序并放入JSON数组
     */
    private static void sortAndPut(JSONArray processArray, List<? extends ProcessElement> processList,
            final Map<Long, Boolean> lockedMap, final BaseTaskQuery baseTaskQuery)
            throws Exception {
        // An optional first sort by creator name or department name, with the sign flipped for
        // descending; any other sortBy leaves the DAO order.
        if (ComparatorUtils.equals(baseTaskQuery.getSortBy(), "creatorName")) {
            Collections.sort(processList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int result = ProcessUtils.getUserName(((ProcessElement) o1).getCreatorId())
                            .compareTo(
                                    ProcessUtils.getUserName(((ProcessElement) o2)
                                            .getCreatorId()));
                    return baseTaskQuery.isAsc() ? result : result * -1;
                }
            });
        } else if (ComparatorUtils.equals(baseTaskQuery.getSortBy(), "department")) {
            Collections.sort(processList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    int result = ProcessUtils.getUserDepartmentName(
                            ((ProcessElement) o1).getCreatorId()).compareTo(
                            ProcessUtils.getUserDepartmentName(((ProcessElement) o2)
                                    .getCreatorId()));
                    return baseTaskQuery.isAsc() ? result : result * -1;
                }
            });
        }

        // Collections.sort is stable, so this pass moves rows created by the querying user to the
        // front while keeping the previous order inside both groups.
        Collections.sort(processList, new Comparator() {

            public int compare(Object o1, Object o2) {
                long userIdA = ((ProcessElement) o1).getCreatorId();
                long userIdB = ((ProcessElement) o2).getCreatorId();
                // Equal creators compare as 0, which also keeps two of the user's own rows in
                // their existing order.
                if (userIdA == userIdB) {
                    return 0;
                }
                if (userIdA == baseTaskQuery.getUserid()) {
                    return -1;
                }
                if (userIdB == baseTaskQuery.getUserid()) {
                    return 1;
                }
                // 排序稳定，其余保持原有顺序
                return 0;
            }
        });
        for (int i = 0; i < processList.size(); i++) {
            ProcessElement process = processList.get(i);
            JSONObject processObj = process.createJSONObject();
            // isSelfCreate and isLocked are added to each element's own JSON; a row is locked
            // whenever its id is a key of lockedMap, whatever the stored value.
            processObj.put("isSelfCreate", process.getCreatorId() == baseTaskQuery.getUserid());
            processObj.put("isLocked", lockedMap.get(process.getId()) != null);
            processArray.put(processObj);
        }
    }
    
    // 得到所有的任务填报记录实例
    public static JSONArray getAllTaskImpl(BaseTaskImplQuery baseTaskImplQuery) throws Exception {
        // Simple impl query: the type picks the list, where 2 is the to-do list, 0 is the list of
        // all visible impls and any other value is the done list.
        return getAllTaskImpl(baseTaskImplQuery.getType(),
                baseTaskImplQuery.getCurrentUserId(), baseTaskImplQuery.getFilter(),
                baseTaskImplQuery.getSortBy(), baseTaskImplQuery.isAsc());
    }
    
 // 得到所有的任务填报记录实例
    private static JSONArray getAllTaskImpl(int  type, long currentUserId, String filter, String sortBy,
            boolean isAsc) throws Exception {
    	List<ProcessTaskImpl> taskImpls;
    	// The to-do tab builds and serialises its own list, with isTodo forced to true.
    	if(type == 2){
    		return getAllToDoTaskImpl(currentUserId, filter, sortBy, isAsc);
    	}
    	boolean mode = type == 0? true : false ;
    	// Type 0 takes the broad visible list; every other type takes the done list.
    	taskImpls = mode? getAllProcessTaskImplList(type, currentUserId, filter, sortBy, isAsc): getAllProcessTaskImplHadDoneList(type, currentUserId, filter, sortBy, isAsc);
    	
        JSONArray jsonArray = new JSONArray();
        // isCustomTab false means isTodo is worked out per impl from isUnderTakeBy.
        sortAndPutTaskImpl(jsonArray, taskImpls, currentUserId, sortBy, isAsc, false);
        return jsonArray;
    }
    
    
    private static List<ProcessTaskImpl> getAllProcessTaskImplHadDoneList(int type, long currentUserId, String filter, String sortBy,
            boolean isAsc) throws Exception {
        String sortKey = "sendTime";
        // Only a sendTime ascending request asks the DAO for ascending order; any other sort
        // starts from descending sendTime and is re-sorted later if sortBy names another key.
        boolean need = ComparatorUtils.equals(sortBy, "sendTime") && isAsc;
        List<ProcessTaskImpl> array = ProcessTaskImplDAO.getInstance().listAndSort(sortKey, need);
        // The dedupe runs first and may swap in the impl the user has walked through; the loop
        // below then keeps only impls that match the filter and that this user has completed.
        array = getFilterTaskImplListUnderUserUnique(array, currentUserId, filter);
        for (int i = 0; i < array.size(); i++) {
            ProcessTaskImpl taskImpl = array.get(i);
            if (!matchWord(taskImpl, filter)|| !taskImpl.isCompletedByUser(currentUserId)) {
                array.remove(i);
                i--;
            }
        }
          return array;
    }
        
    /**
     * Collects impl ids, not task ids, for the membership test in getTaskImplListHadDone.
     */
    private static HashSet<Long> getTaskImplIds(List<ProcessTaskImpl> taskImplListHadDone){
    	HashSet<Long> taskImplIdsHadDone = new HashSet<Long>();
    	for (int i = 0; i < taskImplListHadDone.size(); i++) {
    		taskImplIdsHadDone.add(taskImplListHadDone.get(i).getId());
    	}
    	return taskImplIdsHadDone;
    }
    private static List<ProcessTaskImpl> getAllProcessTaskImplList(int type, long currentUserId, String filter, String sortBy,
            boolean isAsc) throws Exception {
        String sortKey = "sendTime";
        boolean need = ComparatorUtils.equals(sortBy, "sendTime") && isAsc;
        List<ProcessTaskImpl> array = ProcessTaskImplDAO.getInstance().listAndSort(sortKey, need);
        // -999 selects the UnderAdmin filter, which skips the relatedness check; any other id also
        // drops later needAllComplete duplicates that share a mark.
        if(currentUserId == -999){
        	return getFilterTaskImplListUnderAdmin(array, currentUserId, filter);	
        } else{
        	return getFilterTaskImplListUnderUser(array, currentUserId, filter);
        }
    }
    
    
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderAdmin(List<ProcessTaskImpl> array, long currentUserId, String filter) throws Exception{
    	// Marks already kept; the first impl kept for a mark decides whether later ones with the
    	// same mark count as repeats.
    	HashSet<Long> frTaskids = new HashSet<Long>();
         for (int i = 0; i < array.size(); i++) {
             ProcessTaskImpl taskImpl = array.get(i);
	             long frTaskId = taskImpl.getFrTaskId();
	             // The mark groups impls: frTaskId when it is zero or more, otherwise the impl's
	             // own taskId.
	             long mark = frTaskId < 0 ? taskImpl.getTaskId() : frTaskId;
	             // Impls without an frTaskId are repeats only when the mark was seen, all must
	             // complete, and the current node has more than one operator; impls with an
	             // frTaskId are repeats once seen whenever all must complete.
	             boolean repeatTask = frTaskId < 0 ? findRepeat(frTaskids, mark, taskImpl) : fastFindRepeat(frTaskids, mark, taskImpl);//布尔
	             // With needAccess true, as both callers here pass, only relatedness and the text
	             // filter decide a mismatch.
	             if (notMatchTask(taskImpl, currentUserId, true, filter) || repeatTask ) {
	            	 array.remove(i);
	                 i--;
	             } else {
	                 // Only impls that are kept record their mark, so a removed impl never blocks
	                 // a later one.
	                 frTaskids.add(mark);
	             }
             
         }
         
         return array;
    }

    
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderUser(List<ProcessTaskImpl> array, long currentUserId,
    		String filter) throws Exception {
    	/** 不允许越权看见未完成的属于其他人的任务。*/
        List<ProcessTaskImpl> filterArray = getFilterTaskImplListUnderAdmin(array, currentUserId, filter);
        // A second pass drops any later impl whose mark was already seen and that needs all
        // operators to complete.
        return getFilterTaskImplListNotUnderTaker(filterArray);
    }
    
    //同上方法，但被过滤掉的实例中若有该用户走过的路线，则用其替换保留的实例
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderUserUnique(List<ProcessTaskImpl> array,  long currentUserId,
    		String filter) throws Exception {
        // Marks kept so far, plus, per mark, an impl dropped by the loop whose route node
        // operators include this user.
        HashSet<Long> frTaskids = new HashSet<Long>();
        HashMap<Long, ProcessTaskImpl> mapOfListHadAccessed = new HashMap<Long, ProcessTaskImpl>();
         for (int i = 0; i < array.size(); i++) {
             ProcessTaskImpl taskImpl = array.get(i);
	             long frTaskId = taskImpl.getFrTaskId();
	             long mark = frTaskId < 0 ? taskImpl.getTaskId() : frTaskId;
	             boolean repeatTask = frTaskId < 0 ? findRepeat(frTaskids, mark, taskImpl) : fastFindRepeat(frTaskids, mark, taskImpl);//布尔
	             if (notMatchTask(taskImpl, currentUserId, true, filter) || repeatTask ) {  
	
	            	 // Among several dropped impls for one mark, the last one on the user's route
	            	 // is the one remembered.
	            	 if (ArrayUtils.contains(taskImpl.getRouteNodeOperatorIds(), currentUserId)) {
	                     mapOfListHadAccessed.put(mark, taskImpl);
	                 }
	            	 array.remove(i);
	                 i--;
	             } else {
	                 frTaskids.add(mark);
	             }
             
         }
         for (int i = 0; i < array.size(); i++) {
        	 ProcessTaskImpl taskImpl = array.get(i);
             // 如果该用户走过这个表单的路线，则用走过的实例替换
             long frTaskId = taskImpl.getFrTaskId();
             long mark = frTaskId < 0 ? taskImpl.getTaskId() : frTaskId;
        	 // A kept impl whose mark has a remembered route impl is replaced by it, so the done
        	 // list shows the instance this user actually worked on.
        	 if(mapOfListHadAccessed.keySet().contains(mark)){
        		 array.set(i , mapOfListHadAccessed.get(mark));
        	 }
         }
         return array;
         
    }
    
    
 // 筛选不是未完成的属于其他人的任务实例
    private static List<ProcessTaskImpl> getFilterTaskImplListNotUnderTaker(
    		List<ProcessTaskImpl> taskimplList) {
    	
    	 // 不允许越权看见未完成的属于其他人的任务
        HashSet<Long> frTaskids = new HashSet<Long>();
        // An iterator is used so that removal is done safely in place. Example: three impls with
        // mark 7 that all need all operators to complete leave only the first one; impls that do
        // not need that are all kept.
        for (Iterator iterator = taskimplList.iterator(); iterator.hasNext();) {
            ProcessTaskImpl taskImplItem = (ProcessTaskImpl) iterator.next();
	            long frTaskId = taskImplItem.getFrTaskId();
	            long mark = frTaskId < 0 ? taskImplItem.getTaskId() : frTaskId;
	            if (frTaskids.contains(mark) && taskImplItem.isNeedAllComplete()) {  //已包含mark且需要全部完成
	                iterator.remove();
	            } else {
	                frTaskids.add(mark);
	            }
        }
        
		return taskimplList;
    	
    }
    
    // 得到该用户所有的待办任务实例，用于主页的待办
    private static List<ProcessTaskImpl> getAllToDoTaskImplList(long currentUserId, String filter, String sortBy,
            boolean isAsc) throws Exception {
    	// The database has already limited rows to open impls whose completeState names the user
    	// or one of their roles; the loop then applies the text filter and the undertaker check.
    	List<ProcessTaskImpl> usersListHadpartaked = getUnderTakeTaskImplListByUserId(currentUserId, sortBy, isAsc);
    	for (int i = 0; i < usersListHadpartaked.size(); i++) { //去掉不匹配或不由该用户承办的
            ProcessTaskImpl taskImpl = usersListHadpartaked.get(i);
            // isUnderTakeBy is checked again here because a LIKE match on completeState is only a
            // coarse text match.
            if(!matchWord(taskImpl, filter) || !taskImpl.isUnderTakeBy(currentUserId)){
            	usersListHadpartaked.remove(i);
            	i--;
            }
        }
    	return usersListHadpartaked;
    
    }
    
    private static List<ProcessTaskImpl> getUnderTakeTaskImplListByUserId(long currentUserId, String sortBy,
            boolean isAsc) throws Exception {
        // 得到个人所有正在开展状态的实例
        WhereCondition customWhereCondition = getCustomWhereCondition(currentUserId);
        
        String sortKey = "sendTime";
        boolean need = ComparatorUtils.equals(sortBy, "sendTime") && isAsc;
        // Ascending is requested only when sorting by sendTime ascending; other keys start from
        // descending sendTime.
        List<ProcessTaskImpl> array = ProcessTaskImplDAO.getInstance().listByCustomWhereConditionAndSort(customWhereCondition, sortKey, need);
        return array;
    }
    
    
    private static WhereCondition getCustomWhereCondition(long currentUserId){
    	List<WhereCondition> conditions = new ArrayList<WhereCondition>();
    	// Role strings are made by getAllRoleIdStrsFromUserId as a role-type prefix, the report
    	// delimiter and the role id.
    	String userName = ProcessUtils.getUserNameById(currentUserId); 
    	// The user name and each role string are wrapped in double quotes before going into the
    	// completeState condition. They are OR-ed together and then AND-ed with the state-not-4
    	// (not closed) condition, so only active impls whose completeState matches one of them are
    	// returned.
    	conditions.add(WhereCondition.create(WhereCondition.LIKE, "completeState", 12, "\"" + userName + "\""));
    	for (String str : getAllRoleIdStrsFromUserId(currentUserId)) {
    		conditions.add(WhereCondition.create(WhereCondition.LIKE, "completeState", 12, "\"" + str + "\""));
    	}
    	WhereCondition stateCondition = WhereCondition.create(WhereCondition.NEQ, "state", -6, String.valueOf(4));
    	// A user with no roles still has the user-name condition, so the OR group is never empty.
    	WhereCondition completeStateCondition = WhereCondition.joinOr(conditions.toArray(new WhereCondition[0]));
    	return WhereCondition.joinAnd(new WhereCondition[]{stateCondition,completeStateCondition});
    }
    public static List<String> getAllRoleIdStrsFromUserId(long userId){
		List<String> roleIdStrs = new ArrayList<String>();
		// Company roles, taken across all of the user's departments, come first and custom roles
		// after them; duplicates are not removed.
		roleIdStrs.addAll(getCompanyRoleIdStrsFromUserId(userId));
		roleIdStrs.addAll(getCustomRoleIdStrsFromUserId(userId));
		return roleIdStrs;
	}
    private static List<String> getCompanyRoleIdStrsFromUserId(long userId){
    	List<String> roleIdStrs = new ArrayList<String>();
    	// Each company role becomes ROLE_COMPANY, then the delimiter, then the id, which is the
    	// text searched for inside completeState.
    	for (long roleId :ProcessUtils.P().getCompanyRolesByUserIdWithAllDepartment(userId)) {
    		roleIdStrs.add(ProcessOperator.ROLE_COMPANY + ReportDelimiter.getDelimiter() + roleId);
    	}
    	return roleIdStrs;
    }
    
    private static List<String> getCustomRoleIdStrsFromUserId(long userId){
    	List<String> roleIdStrs = new ArrayList<String>();
    	// Custom roles use the ROLE_CUSTOM prefix in the same three-part form.
    	for (long roleId :ProcessUtils.P().getCustomRolesByUserId(userId)) {
    		roleIdStrs.add(ProcessOperator.ROLE_CUSTOM + ReportDelimiter.getDelimiter() + roleId);
    	}
    	return roleIdStrs;
    }
 // 重复检测规则
    // 需要全部完成且当前节点操作人不含该用户时不算重复；否则已出现过且该用户不在路线节点操作人中即为重复
    private static boolean findRepeat(HashSet<Long> frTaskids, long mark,ProcessTaskImpl taskImpl, long currentUserId )
    		throws Exception {
        if (taskImpl.isNeedAllComplete() && !ArrayUtils.contains(taskImpl.getCurrentNodeOperatorIds(), currentUserId)) {
            return false;
        }
        // A current undertaker counts as on the route: a role's route point names no user until one acts.
        if (taskImpl.isUnderTakeBy(currentUserId)) {
            return false;
        }
        // Reached only when the user is neither excluded by the all-complete rule nor an
        // undertaker: the impl is then a repeat when its mark is in the set and the user is not
        // among its route node operators.
        boolean repeatTask = frTaskids.contains(mark) &&
        		!ArrayUtils.contains(taskImpl.getRouteNodeOperatorIds(), currentUserId);
        return repeatTask;
    }
    
    // 已出现过、需要全部完成且当前节点操作人数大于1时为重复
    private static boolean findRepeat(HashSet<Long> frTaskids, long mark,ProcessTaskImpl taskImpl)
    		throws Exception {
        // Example: a second impl with mark 5 that needs all operators to complete and has 2
        // operators at its current node is a repeat; with 1 operator it is kept.
        boolean repeatTask = frTaskids.contains(mark) && taskImpl.isNeedAllComplete() && taskImpl.getOperatorNumFromCurrentNodeIdx() >1;
        return repeatTask;
    }
  // 已出现过且需要全部完成时为重复
    private static boolean fastFindRepeat(HashSet<Long> frTaskids, long mark,ProcessTaskImpl taskImpl)
    		throws Exception {
        // Used for impls that have an frTaskId: after the first impl kept for a mark, every later
        // one that needs all operators to complete is dropped.
        boolean repeatTask = frTaskids.contains(mark) && taskImpl.isNeedAllComplete();
        return repeatTask;
    }

    // 任务或节点是否匹配，抽取方法
    private static boolean notMatchTask(ProcessTaskImpl taskImpl, long currentUserId, boolean needAccess ,String filter)
    		throws Exception {
        // The -999 id bypasses the relatedness check; the completed-by check applies only when
        // needAccess is false.
        return (currentUserId != -999 && !taskImpl.isRelatedWith(currentUserId)) || !matchWord(taskImpl, filter)
        		|| (!needAccess && !taskImpl.isCompletedBy(currentUserId));
    }
    
    // 得到所有的待办任务填报记录实例，简单查询
    private static JSONArray getAllToDoTaskImpl(long currentUserId, String filter, String sortBy,
		    boolean isAsc) throws Exception {
    	JSONArray jsonArray = new JSONArray();
    	// The list is already filtered to open impls that the user undertakes and that match the
    	// text filter.
    	List<ProcessTaskImpl> usersListHadpartaked = getAllToDoTaskImplList(currentUserId, filter, sortBy, isAsc);
		// isCustomTab true marks every element as to-do without asking each impl.
		sortAndPutTaskImpl(jsonArray, usersListHadpartaked, currentUserId, sortBy, isAsc, true);
		return jsonArray;
	}

    // 得到所有的任务填报记录实例，高级查询。
    public static JSONArray getAllTaskImpl(AdvancedTaskImplQuery advancedTaskImplQuery) throws Exception {
        //流程: 走状态选择  是否按照事件过滤   是否按照名字过滤 是否按照操作过滤
        return getAllTaskImpl(advancedTaskImplQuery.getType(),
                advancedTaskImplQuery.getCurrentUserId(), advancedTaskImplQuery.getCreatorId(),
                advancedTaskImplQuery.getSenderId(), advancedTaskImplQuery.getTaskName(),
                advancedTaskImplQuery.getSendStartTime(), advancedTaskImplQuery.getSendEndTime(),
                advancedTaskImplQuery.getLimitStartTime(), advancedTaskImplQuery.getLimitEndTime(),
                advancedTaskImplQuery.getState(), advancedTaskImplQuery.getOperation(),
                advancedTaskImplQuery.getSortBy(), advancedTaskImplQuery.isAsc());
    }

    // 高级查询
    private static JSONArray getAllTaskImpl(int type, long currentUserId, long creatorId,
    		long SenderId, String taskName, Date sendStartTime, Date sendEndTime,
            Date limitStartTime, Date limitEndTime, int state, int operation, String sortBy,
            boolean isAsc) throws Exception {
    	// 所有的搜索条件
        List<String> groups = new ArrayList<String>(); 
        List<Object> groupValues = new ArrayList<Object>();
        List<Integer> operators = new ArrayList<Integer>();
        // The type 2 condition comes first; the send-time bounds are exclusive, and a negative
        // state adds no state condition.
        if(type == 2){
        	// For the to-do type, only impls not in state 4 (closed) are fetched.
        	addGroupInfo(groups, groupValues, operators, "state", 4, WhereCondition.NEQ);  //状态为正在开展的
        }
        if (sendStartTime != null) { //发送时间晚于起点时间
            addGroupInfo(groups, groupValues, operators, "sendTime", sendStartTime,
                    WhereCondition.GT);
        }
        if (sendEndTime != null) { // 发送时间早于终点时间
            addGroupInfo(groups, groupValues, operators, "sendTime", sendEndTime, WhereCondition.LT);
        }
        // When both type 2 and a state are given, both conditions are sent, so asking for state 4
        // together with type 2 returns no rows.
        if (state >= 0) {
            addGroupInfo(groups, groupValues, operators, "state", state, WhereCondition.EQ);
        }
        String[] groupsArray = groups.toArray(new String[groups.size()]);
        Object[] groupValuesArray = groupValues.toArray(new Object[groupValues.size()]);
        int[] operatorsArray = ArrayUtils.toPrimitive(operators.toArray(new Integer[operators
                .size()]));
        // sortBy is passed to the DAO unchanged as the sort field, unlike the simple query, which
        // always sorts on sendTime.
        List<ProcessTaskImpl> array = ProcessTaskImplDAO.getInstance().listByFieldsAndSort(
                groupsArray, groupValuesArray, operatorsArray, sortBy, isAsc);   //处理任务实例
        // 按发送人过滤
        if (SenderId != -1) {
            for (Iterator iterator = array.iterator(); iterator.hasNext();) {
                ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
                // A negative index means the sender's user name is not a substring of the joined
                // sender list; a name that is contained in another name also matches.
                if (taskImpl.getAllSender(true).toString().indexOf(ProcessUtils.getUserNameById(SenderId)) < 0) {
                    iterator.remove();
                }
            }
        }

        // The remaining filters need the issued task or per-user state, so they run in memory.
        return filterTaskImpl(array, creatorId, taskName, limitStartTime, 
        		limitEndTime, operation, currentUserId, type, sortBy, isAsc);
    }

    private static JSONArray filterTaskImpl(	
    		List<ProcessTaskImpl> array, long creatorId, 
    		String taskName, Date limitStartTime,Date limitEndTime,
    		int operation, long currentUserId,int type, String sortBy, boolean isAsc) throws Exception {
    	
    	JSONArray result = new JSONArray();
        // -999 selects the overload that checks no relatedness and dedupes by mark; any other user
        // goes through the type-aware overload.
        if (currentUserId == -999) {
        	array = getFilterTaskImplListUnderAdmin(array, creatorId, 
                	taskName, limitStartTime, limitEndTime, 
                	operation, currentUserId, type,
                	sortBy, isAsc);
        }else{
        	array = getFilterTaskImplListUnderUser(array, creatorId, 
                	taskName, limitStartTime, limitEndTime, 
                	operation, currentUserId, type,
                	sortBy, isAsc);
        }
        // isTodo is worked out per impl here, even for type 2.
        sortAndPutTaskImpl(result, array, currentUserId, sortBy,isAsc, false);
        return result;
    }
    
    private static List<ProcessTaskImpl> getFilterTaskImplListUnderAdmin(List<ProcessTaskImpl> array,long creatorId,
    		String taskName, Date limitStartTime, Date limitEndTime,int operation, long currentUserId, 
    		int type,String sortBy, boolean isAsc) throws Exception{
    	HashSet<Long> frTaskids = new HashSet<Long>();
        for (Iterator iterator = array.iterator(); iterator.hasNext();) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
	             long taskId = taskImpl.getTaskId();
	             // The issued task is looked up once per impl and is needed for the creator and
	             // name checks; a null result makes notMatchTask drop the impl.
	             long issuedTaskId = ProcessUtils.getTreatedTaskId(taskId);  //找到下发的原始id
	             ProcessTask task = ProcessTaskDAO.getInstance().findByID(issuedTaskId);
	             // 不允许越权看见未完成的属于其他人的任务
	             long frTaskId = taskImpl.getFrTaskId();
	             long mark = frTaskId < 0 ? taskImpl.getTaskId() : frTaskId;
	             // The same mark and repeat rules as the simple UnderAdmin filter, with the
	             // advanced mismatch test.
	             boolean repeatTask = frTaskId < 0 ? findRepeat(frTaskids, mark, taskImpl) : fastFindRepeat(frTaskids, mark, taskImpl);//布尔
	             if (notMatchTask(taskImpl, task, creatorId,
	                     currentUserId, taskName, type, operation, limitStartTime,
	                     limitEndTime) || repeatTask) {
	                 iterator.remove();  //移除各个地方不匹配的
	             } else {
	                 frTaskids.add(mark);  //记录已保留的任务
	             }
            
        }
        
    	return array;
        
    }

    // 从已办列表中去掉已在待办列表中的实例
    private static List<ProcessTaskImpl> getTaskImplListHadDone(
    		List<ProcessTaskImpl> taskImplListHadTo, List<ProcessTaskImpl> taskImplListHadDone){
    	// An empty to-do list leaves the done list untouched.
    	if (taskImplListHadTo.isEmpty()) {
        	return taskImplListHadDone;
        }
        // Ids are used so that removal matches by impl id, not by object identity.
        HashSet<Long> taskImplIdsHadTo = getTaskImplIds(taskImplListHadTo);  //待办实例id集合
        for (Iterator iter = taskImplListHadDone.iterator();iter.hasNext();) {
        	
        	// Example: to-do ids {2} and done candidates {1,2,3} leave {1,3}.
        	if (taskImplIdsHadTo.contains(((ProcessTaskImpl)iter.next()).getId())) {
                iter.remove();
            }
        	
        }
        
    	return taskImplListHadDone;
    }

    private static List<ProcessTaskImpl>  getFilterTaskImplListUnderUser(
    		List<ProcessTaskImpl> array, long creatorId,
    		String taskName, Date limitStartTime, Date limitEndTime,
            int operation, long currentUserId, int type, String sortBy,
            boolean isAsc) throws Exception{
    	// 不允许越权看见其他人的任务
        HashSet<Long> taskIds = new HashSet<Long>();
        /** 收集所有任务id，用于重复检测 */
        for (int i = 0; i < array.size(); i++) {  
            ProcessTaskImpl taskImpl = array.get(i);
            // Holds every task id in the incoming list, so inside findRepeat the contains test is
            // true for each impl and the route checks alone decide the repeat.
            taskIds.add(taskImpl.getTaskId());
         }

         // For every type except 1, a single filtering pass with that type is run.
         if(type !=1){  //如果不是已办任务
             return getFilterTaskImplList( array, creatorId, taskName, 
             		limitStartTime, limitEndTime, operation, currentUserId, type,
             		sortBy, isAsc, taskIds);
         }else{
         	List<ProcessTaskImpl> filterListHadDone; 
         	List<ProcessTaskImpl> filterListHadTo;
         	// The copy is needed because getFilterTaskImplList removes from the list it is given;
         	// without it, the second pass would only see what the first pass left.
         	List<ProcessTaskImpl> filterListArrayCopy=new ArrayList<ProcessTaskImpl>(array);
         	// First pass with type 2 keeps what the user undertakes now, which is the to-do set.
         	filterListHadTo=getFilterTaskImplList( array,creatorId, taskName, 
         		limitStartTime, limitEndTime, operation, currentUserId, 2,
         		sortBy, isAsc, taskIds);
    		// Second pass with type 0, where neither type clause of notMatchTask applies, so it
    		// keeps every impl related to the user that matches the other filters.
    		filterListHadDone=getFilterTaskImplList( filterListArrayCopy,creatorId, taskName, 
    		limitStartTime, limitEndTime, operation, currentUserId, 0,
    		sortBy, isAsc, taskIds);
    		
    		// Done equals the related impls minus the current to-do impls, matched by impl id.
    		return getTaskImplListHadDone(filterListHadTo, filterListHadDone);
    		
         }
       
    }

    // 按条件过滤任务实例，并去掉未完成的属于其他人的任务实例
       private static List<ProcessTaskImpl> getFilterTaskImplList(List<ProcessTaskImpl> array,long creatorId, 
    		String taskName, Date limitStartTime, Date limitEndTime,int operation, long currentUserId,
    		int type,String sortBy, boolean isAsc, HashSet taskIds) throws Exception{
      
    	for (Iterator iterator = array.iterator(); iterator.hasNext();) {
            ProcessTaskImpl taskImpl = (ProcessTaskImpl) iterator.next();
            long taskId = taskImpl.getTaskId();
            long issuedTaskId = ProcessUtils.getTreatedTaskId(taskId);  //找到下发的原始id
            // A missing issued task makes notMatchTask true, so such impls are dropped.
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(issuedTaskId);
            // 不允许越权看见未完成的属于其他人的任务
         if (notMatchTask(taskImpl, task, creatorId, currentUserId, taskName, type, operation,
                          limitStartTime, limitEndTime) || findRepeat(taskIds, taskId, taskImpl,currentUserId) ) {
            iterator.remove();
			}
            
        }
    	// Impls sharing a mark that need all operators to complete are then reduced to the first
    	// one.
    	return getFilterTaskImplListNotUnderTaker(array);
		}

	 // 任务实例是否不满足各项筛选条件
	    private static boolean notMatchTask(ProcessTaskImpl taskImpl, ProcessTask task,
	            long creatorId, long currentUserId, String taskName, int type, int operation,
	            Date limitStartTime, Date limitEndTime) throws Exception {
	        // Conditions are checked left to right, so the null checks protect the later calls.
	        // Example: operation 1 with currentOperator "0100" keeps the impl, because charAt(1)
	        // is '1'.
	        return taskImpl == null
	                || task == null
	                || (creatorId >= 0 && task.getCreatorId() != creatorId)
	                || (taskName != null && !task.getName().contains(taskName))
	                || !matchDeadLine(taskImpl, limitStartTime, limitEndTime)
	                || (operation >= 0 && taskImpl.getCurrentOperator().charAt(operation) != '1')
	                || (currentUserId != -999 && !taskImpl.isRelatedWith(currentUserId))
	                || (type == 1 && !taskImpl.isCompletedBy(currentUserId))
	                || (type == 2 && !taskImpl.isUnderTakeBy(currentUserId));
	    }

	    private static boolean matchDeadLine(ProcessTaskImpl taskImpl, Date limitStartTime,
	            Date limitEndTime) {
	        // An impl with no deadline always passes; both bounds are exclusive, so a deadline
	        // equal to a bound fails.
	        return taskImpl.getDeadLine() == null
	                || ((limitStartTime == null || taskImpl.getDeadLine().after(limitStartTime)) && (limitEndTime == null || taskImpl
	                        .getDeadLine().before(limitEndTime)));
	    }

	    // 对任务实例排序并放入JSON数组
	    private static void sortAndPutTaskImpl(JSONArray result, List<ProcessTaskImpl> array,
	            final long currentUserId, String sortBy, final boolean isAsc, boolean isCustomTab)
	            throws Exception {
	        // Only the listed sortBy keys trigger an in-memory sort; any other key keeps the order
	        // the list came in.
	        if (ComparatorUtils.equals(sortBy, "creatorName")) {
	            Collections.sort(array, new Comparator<ProcessTaskImpl>() {

	                @Override
	            	public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
	                    int result = ProcessUtils.getUserName(
	                            o1.getCreatorId()).compareTo(
	                            ProcessUtils.getUserName(o2.getCreatorId()));
	                    return isAsc ? result : result * -1;
	                }
	            });
	        } else if (ComparatorUtils.equals(sortBy, "sender")) {
	            Collections.sort(array, new Comparator<ProcessTaskImpl>() {

	                @Override
					public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
	                    int result1 = o1.getAllSenderStr(true).compareTo(
	                            o2.getAllSenderStr(true));
	                    return isAsc ? result1 : result1 * -1;
	                }
	            });
	        } else if (ComparatorUtils.equals(sortBy, "deadLine")) {
	            Collections.sort(array, new Comparator<ProcessTaskImpl>() {

	                @Override
					public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
	                	// An impl without a deadline counts as later than any deadline; two without one
	                	// compare equal and keep their earlier relative order.
	                	int result = o1.getDeadLine() == null || o2.getDeadLine() == null ? Boolean.compare(o1.getDeadLine() == null, o2.getDeadLine() == null) : o1
	                    .getDeadLine().compareTo(o2.getDeadLine());
	                    return isAsc ? result : result * -1;
	                }
	            });
	        } else if (ComparatorUtils.equals(sortBy, "stateName")) {
	            Collections.sort(array, new Comparator<ProcessTaskImpl>() {

	                @Override
					public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
	                    int result1 = o1.getStateName().compareTo(
	                            o2.getStateName());
	                    return isAsc ? result1 : result1 * -1;
	                }
	            });
	        } else if (ComparatorUtils.equals(sortBy, "taskOpt")) {
	            Collections.sort(array, new Comparator<ProcessTaskImpl>() {
	                @Override
					public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
	                    int result1 = o1.getCurrentOperatorName().compareTo(
	                            o2.getCurrentOperatorName());
	                    return isAsc ? result1 : result1 * -1;
	                }
	            });

	        }
	        // Each impl builds its JSON for the current user.
	        for (int i = 0; i < array.size(); i++) {
	            ProcessTaskImpl taskImpl = array.get(i);
	            JSONObject object = taskImpl.createJSONObject(currentUserId);
	            // Objects without an "id" key are left out of the result.
	            if(object.has("id")) {
	            	// isTodo is true for the to-do tab or whenever the impl is undertaken by this
	            	// user.
	            	object.put("isTodo" , isCustomTab ||taskImpl.isUnderTakeBy(currentUserId));   //是否为待办
	            	result.put(object);
	            }
	            
	        }
	    }
	    
	
	    
    // 获得该用户的权限集合,包括与部门和角色的操作，用于判断当前用户可以的操作
    public static List<String> getUserOps(long currentUserId) {
        // The user name comes first, then company roles across all departments, then custom roles,
        // each role built with ReportDelimiter.getUserAndRoleString.
        List<String> ops = new ArrayList<String>();
        ops.add(ProcessUtils.getUserNameById(currentUserId));
        PlatformProvider provider = ProcessUtils.P();
        long[] roleids = provider.getCompanyRolesByUserIdWithAllDepartment(currentUserId); //人员对应的公司角色集合
        for (int i = 0; i < roleids.length; i++) {
            ops.add(ReportDelimiter.getUserAndRoleString(ProcessOperator.ROLE_COMPANY, roleids[i]));
        }
        roleids = provider.getCustomRolesByUserId(currentUserId); // 人员对应的自定义角色集合
        for (int i = 0; i < roleids.length; i++) {
            ops.add(ReportDelimiter.getUserAndRoleString(ProcessOperator.ROLE_CUSTOM, roleids[i]));
        }
        return ops;
    }
    
    
    // 默认结束时间，用于默认时间区间
    public static Date getDefaultEndTime() {
        // Adds END_TIME to now, giving the far end of a default time range about five years ahead.
        Date date = new Date();
        date.setTime(date.getTime() + END_TIME);
        return date;
    }

    public static void checkAlert(long userId) {
    }
    
    public static void checkRemind(long userId) {
    }
    
    public static void checkRemind(String uid) {
    }

    public static void log(String text) {
        // All short log forms end in the four-string overload, which writes one ProcessLog row;
        // missing names are passed as null.
        log(null, text);
    }

    public static void log(String userName, String text) {
        log(userName, null, null, text);
    }

    public static void log(long currentUserId, ProcessTaskImpl task, String text) {
        // Passes the impl's process and task ids, so the long overload below looks up both names.
        log(currentUserId, task.getProcessId(), task.getTaskId(), text);
    }

    public static void log(long currentUserId, String processName, String taskName, String text) {
        log(ProcessUtils.getUserName(currentUserId), processName, taskName, text);
    }

    public static void log(long currentUserId, long processId, String taskName, String text) {
        log(ProcessUtils.getUserName(currentUserId), getProcessName(processId), taskName, text);
    }

    public static void log(long currentUserId, long processId, long taskId, String text) {
        // Names are looked up from the ids; a lookup that fails yields null, and the row is still
        // saved.
        log(ProcessUtils.getUserName(currentUserId), getProcessName(processId),
                getTaskName(taskId), text);
    }

    // 增加日志记录到数据库
    public static void log(String userName, String processName, String taskName, String text) {
        // The save runs in a try block: a non-positive row count is logged at info level and an
        // exception is logged as an error, so a logging failure never reaches the caller.
        ProcessLog log = new ProcessLog(userName, processName, taskName, text);
        try {
            long rows = ProcessLogDAO.getInstance().save(log);
            if (rows <= 0) {
                FRContext.getLogger().info("error on process log");
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    
    //打印错误信息
    public static void error(String text) {
        error(null, null, null, text);
    }

    public static void error(long currentUserId, ProcessTaskImpl task, String text) {
        // Process and task names are looked up from the impl before being passed on.
        error(ProcessUtils.getUserName(currentUserId), getProcessName(task.getProcessId()), getTaskName(task.getTaskId()), text);
    }
    
    public static void error(long currentUserId, String processName, String taskName, String text) {
        error(ProcessUtils.getUserName(currentUserId), processName, taskName, text);
    }
    
    // 增加错误信息到数据库
    public static void error(String userName, String processName, String taskName, String text) {
        try {
            // The text goes to the process log table and is also recorded through the logger's
            // record manager under the process name; any exception is swallowed.
            log(userName, processName, taskName, text);
            FRContext.getLogger()
                    .getRecordManager()
                    .recordErrorInfo(processName, (short) 11, null, text, null);
        } catch (Exception e) {

        }
    }

    // 显示任务状态
    public static String getTaskStateName(int state) {
        // The labels are localized; matchWord compares the filter against this text, and any state
        // outside 0 to 5 yields an empty string.
        switch (state) {
        case 0:
            return Inter.getLocText("FR-Engine_Process_RP_To_Report");
        case 1:
            return Inter.getLocText("FR-Engine_RP_To_Check");
        case 2:
            return Inter.getLocText("FR-Engine_RP_Pass");
        case 3:
            return Inter.getLocText("FR-Engine_RP_Rollback");
        case 4:
            return Inter.getLocText("FR-Engine_Closed");
        case 5:
            return Inter.getLocText("FR-Engine_RP_Overtime");
        default:
            return "";
        }
    }

    // 得到操作权限名称
    public static String getTaskAuthorityName(int operation) {
         {
            // Index i here lines up with position i of an operation string; both 0 and 10 use the
            // same label key, and an unknown index gives an empty string.
            switch (operation) {
                case 0:
                    return Inter.getLocText("FR-Engine_RP_Report");
                case 1:
                    return Inter.getLocText("FR-Engine_RP_Review");
                case 2:
                    return Inter.getLocText("FR-Engine_RP_Deliver");
                case 3:
                    return Inter.getLocText("FR-Engine_Close");
                case 4:
                    return Inter.getLocText("FR-Engine_Face_View");
                case 5:
                    return Inter.getLocText("FR-Engine_Note");
                case 6:
                    return Inter.getLocText("FR-Engine_RP_Process_View");
                case 7:
                    return Inter.getLocText("FR-Engine_Save");
                case 8:
                    return Inter.getLocText("FR-Engine_RP_Pass");
                case 9:
                    return Inter.getLocText("FR-Engine_RP_Rollback");
                case 10:
                    return Inter.getLocText("FR-Engine_RP_Report");
                default:
                    return "";
            }
        }
    }

    // 得到权限字符串中所有操作权限的名称
    public static String getTaskAuthorityName(String ops, boolean isFillReport) {
        if (ops == null) {
            return "";
        }
        String name = "";
        // At most positions 0 to 5 are read. An empty string gives -1, so no positions are read
        // and only the offline label may be added.
        int lastIndex = Math.min(5, ops.length() - 1);
        for (int i = 0; i <= lastIndex; i++) {
            if (ops.charAt(i) == '1') {
                name += getTaskAuthorityName(i);
            }
            // A space follows every position read, set or not. Example: "110000" gives the names
            // for 0 and 1, each followed by a space, then four more spaces.
            name += " ";
        }
        if (isFillReport) {
            name += Inter.getLocText("FR-Engine_Offline");
        }
        return name;
    }

    public static int getStateByAuthority(String ops) {
        // Strings of six characters or fewer give -1; beyond that, position 0 set gives state 0,
        // otherwise position 1 set gives state 1, and otherwise -1.
        if (ops == null || ops.length() <= 5) {
            return -1;
        }

        if (ops.charAt(0) == '1') {
            return 0;
        }
        if (ops.charAt(1) == '1') {
            return 1;
        }

        return -1;
    }

    public static String getProcessName(long processId) {
        try {
            // Any exception, including a failed lookup, returns null instead of being thrown.
            return ReportProcessDAO.getInstance().findByID(processId).getName();
        } catch (Exception e) {
        }
        return null;
    }

    public static String getTaskName(long taskId) {
        try {
            // Impl task ids are first mapped to the issued task id, then the task name is read;
            // any error returns null.
            long issuedTaskId = ProcessUtils.getTreatedTaskId(taskId);
            return ProcessTaskDAO.getInstance().findByID(issuedTaskId).getName();
        } catch (Exception e) {
        }
        return null;
    }
}
