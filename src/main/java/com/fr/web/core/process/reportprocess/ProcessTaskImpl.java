/*
 * Holds one running instance of a report workflow task and moves it through the nodes of its
 * ReportProcess, storing itself in FR_PROCESS_TASK_IMPL through TABLE_MAPPER and the DAO
 * singletons. Progress lives in JSON strings: completeState maps report paths to executors with
 * 0/1 flags, operatorJSON lists selectable operators, nodeRoute records each visited node with the
 * user there, and note and sonTaskId hold annotations and distributed sub-tasks. taskForward,
 * taskPass and taskReport mark the caller done and, once the node may advance, hand over to the
 * instances waiting at the next node or close the task; taskBack reopens instances of an earlier
 * node. The ProcessTask and ReportProcess are loaded lazily and cached, and node changes, issuing
 * and resuming arm the alert and overtime timers that create toasts, emails and state changes.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.platform.PlatformProvider;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.utils.ReportDelimiter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.A.gC;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;
import com.fr.write.WriteHTMLExporterProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Object.clone is shallow, so a clone shares the cached task and process objects and the
 * ScheduledFuture timers with the original.
 */
public class ProcessTaskImpl implements Serializable, Cloneable {

	private static final long serialVersionUID = -5166050075704661611L;

	/**
	 * Key names for the JSON this class builds or reads; createJSONObject writes NAME, DEADLINE,
	 * SENDER and SEND_TIME, createDetailedJSONObject adds CURRENT_NODE_IDX, and CUTPAGE carries
	 * the cutpage parameter value.
	 */
	public static final String TASK_ID = "taskId";
	public static final String FR_TASK_ID = "frTaskId";
	public static final String PROCESS_ID = "processId";
	public static final String NAME = "name";
	public static final String CURRENT_NODE_IDX = "currentNodeIdx";
	public static final String OPERATOR_JSON = "operatorJSON";
	public static final String REPORT_OFFSET = "reportOffset";
	public static final String OPERATOR_OFFSET = "operatorOffset";
	public static final String OPERATOR_OFFSET_NAME = "operatorOffsetName";
	public static final String NEED_ALL_COMPLETE = "needAllComplete";
	public static final String COMPLETE_STATE = "completeState";
	public static final String STATE = "state";
	public static final String STATE_NAME = "stateName";
	public static final String SENDER_ID = "senderId";
	public static final String SENDER = "sender";
	public static final String SEND_TIME = "sendTime";
	public static final String CREATE_TIME = "createTime";
	public static final String NOTE = "note";
	public static final String NODE_ROUTE = "nodeRoute";
	public static final String CUTPAGE = "cutpage";
	public static final String SON_TASK_IDS = "sonTaskId";
	public static final String PARENT_ID = "parentId";
	/**
	 * The three SON_TAG keys name the fields of each sonTaskId entry written by taskDistribute;
	 * SON_TAG_NODE_IDX also reads the "nodeIdx" field of note entries in deleteTaskImpl, and
	 * SON_TAG_ID has the same text as TASK_ID.
	 */
	public static final String SON_TAG_NODE_IDX = "nodeIdx";
	public static final String SON_TAG_USER_ID = "userId";
	public static final String SON_TAG_ID = "taskId";
	public static final String ALERTED = "alerted";
	public static final String DEADLINE = "deadLine";

	/**
	 * Separator between the prefix and the "a##b##c" part of a report control's operator string,
	 * split on in lastNodeUseDataSource.
	 */
	public static final String OPERATOR_DELIMITER = ":";
	/*
	 * 操作状态
	 */
	public static final int CURRENT_OPERATOR = 1;
	/**
	 * Serves two roles: lastNodeUseDataSource compares operator types against it, and
	 * sendBackTaskImpl stores it as the state of a sent-back instance, which isSentBackTask then
	 * tests.
	 */
	public static final int DATA_SOURCE = 3;
	/**
	 * operatorJSON longer than this many characters holds more than the empty "{}"; taskPass also
	 * passes this value as the aimState of the next node.
	 */
	public static final int EMPTY_OPERATORJSON = 2;
	public static final String OPERATOR = "operator";

	/*
	 * 任务状态
	 */
	public static int COMPLETE = 1;
	public static int NOT_COMPLETE = 0;

	/**
	 * getSenderId maps a sender named exactly ADMIN to -999; dealLastNodeNeedAllComplete stops as
	 * soon as an entry's text contains ROLE_DIFF.
	 */
	public static final String ADMIN = "admin";
	public static final String ROLE_DIFF = "_";
	public static final int SINGLE_OPERATOR = 1;

	private static final String PROCESS_ALERT = "process_alert";
	private static final String PROCESS_REMIND = "process_remind";

	/**
	 * Threshold used so that arrays with at most one element are treated as a single sender or a
	 * single report control.
	 */
	private static final int MIN_INDEX = 1;

	/**
	 * 截止时间
	 */
	private Date deadLine;

	/**
	 * Days added per unit when the deadline type is "w".
	 */
	private static final int WEEKDAY = 7;

	/**
	 * ProcessTaskImpl的id
	 */
	private long id = -1L;
	/**
	 * Batch id; getRandomId and isSameBatch compare its digits with taskId removed, and forwarding
	 * copies it onto every instance the task is handed to.
	 */
	private long frTaskId = -1L;
	private String name;

	/**
	 * 任务id
	 */
	private long taskId = -1L;
	/**
	 * Neither task nor process has a column in TABLE_MAPPER, so instances read back from the
	 * database start with both null until initProcessTask or initReportProcess loads them.
	 */
	private ProcessTask task;
	private long processId = -1L;
	private ReportProcess process;
	/**
	 * 任务当前所处的节点编号（从0开始）
	 */
	private int currentNodeIdx = -1;
	/**
	 * 任务当前所处节点的执行人及其"任务完成情况", eg: ｛“lisi”:0,“zhangsan”:1｝0未完成，1完成
	 */
	private String operatorJSON = "{}";

	/**
	 * 是否需要根据上个节点来填充节点执行人
	 */
	private boolean dataSource = true;

	/**
	 * 完成情况, eg:｛“0000”:0,“1111”:1｝ 0未完成，1完成
	 */
	private String completeState = "{}";
	/**
	 * 是否需要该节点所有执行人都完成
	 */
	private boolean needAllComplete = true;
	/**
	 * 任务对应的填报报表
	 */
	private int reportOffset = -1;
	/**
	 * 当前节点的操作用户或角色
	 */
	private long operatorOffset = -1;
	/**
	 * 操作用户或角色的名称
	 */
	private String operatorOffsetName = "";

	/**
	 * 任务状态
	 */
	private int state = -1;
	/**
	 * 发送人id
	 */
	private long senderId = -1;
	/**
	 * 发送人, eg：zhangsan/0001
	 */
	private String sender = "";
	/**
	 * 任务最近一次发送的时间
	 */
	private Date sendTime = new Date();
	/**
	 * 生成时间
	 */
	private Date createTime = new Date();

	/**
	 * 批注信息 eg:[{"message":"hello world","nodeIdx":0,"user":"zhangsan/0000"}]
	 */
	private String note;

	private long parentId = -1;
	/**
	 * 分发的子任务的id:[{“nodeIdx”: 1,“userId”: 2,“taskId”: 7}]
	 */
	private String sonTaskId;

	/**
	 * 定时器
	 */
	private ScheduledFuture alertTimer = null;
	/**
	 * Held only in memory: startOverTimeSchedule and startAlertSchedule assign them and
	 * fireTaskClose cancels them; they do not survive reloading the instance.
	 */
	private ScheduledFuture overTimer = null;

	/**
	 * 结点的执行路线，例如[{"0":"lisi"},{"1":"zhangsan"}]
	 */
	private String nodeRoute;

	/**
	 * Persisted flag set by dealTaskAlert and cleared on each node change, so an alert whose time
	 * already passed is not raised again when startAlertSchedule runs after a resume.
	 */
	private boolean alerted = false;

	/**
	 * Maps each persisted field to a column with a type code and size, with id as the primary key;
	 * dataSource, task, process and the timers have no column, so isUseDataSource falls back to
	 * its default after a reload.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTaskImpl.class,
			new Table("FR_PROCESS_TASK_IMPL"),
			new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
			new CommonFieldColumnMapper("taskId", -5, new ColumnSize(8), false),
			new CommonFieldColumnMapper("processId", -5, new ColumnSize(8), false),
			new CommonFieldColumnMapper("name", 12, new ColumnSize(1024), true),
			new CommonFieldColumnMapper("operatorJSON", 12, new ColumnSize(2048), false),
			new CommonFieldColumnMapper("reportOffset", 4, new ColumnSize(4), false),
			new CommonFieldColumnMapper("operatorOffset", -5, new ColumnSize(8), false),
			new CommonFieldColumnMapper("needAllComplete", 16, new ColumnSize(1), false),
			new CommonFieldColumnMapper("currentNodeIdx", -6, new ColumnSize(1), false),
			new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), true),
			new CommonFieldColumnMapper("note", -1, new ColumnSize(10240), true),
			new CommonFieldColumnMapper("state", -6, new ColumnSize(1), false),
			new CommonFieldColumnMapper("sonTaskId", 12, new ColumnSize(255), true),
			new CommonFieldColumnMapper("sendTime", 93, new ColumnSize(10), true),
			new CommonFieldColumnMapper("senderId", -5, new ColumnSize(8), false),
			new CommonFieldColumnMapper("completeState", 12, new ColumnSize(2048), false),
			new CommonFieldColumnMapper("parentId", -5, new ColumnSize(8), true),
			new CommonFieldColumnMapper("nodeRoute", 12, new ColumnSize(1024), true),
			new CommonFieldColumnMapper("alerted", 16, new ColumnSize(1), false),
			new CommonFieldColumnMapper("deadLine", 93, new ColumnSize(10), true),
			new CommonFieldColumnMapper("sender", 12, new ColumnSize(1024), false),
			new CommonFieldColumnMapper("operatorOffsetName", 12, new ColumnSize(1024), true),
			new CommonFieldColumnMapper("frTaskId", -5, new ColumnSize(8), false)}, 0);

	public boolean isNeedAllComplete() {
		return needAllComplete;
	}

	public ProcessTaskImpl() {

	}

	/**
	 * 任务派发
	 * @param task ProcessTask
	 * @param operatorJSON 操作用户或角色
	 * @param reportOffset 填报报表
	 * @param createObjId 创建人
	 */
	public ProcessTaskImpl(ProcessTask task, String operatorJSON, int reportOffset, int createObjId,
			boolean needAllComplete) {
		// The task supplies ids, parent and creator; the instance starts at node 0 with a route
		// whose single point names no operator yet.
		this.task = task;
		this.taskId = task.getId();
		this.processId = task.getProcessId();
		this.parentId = task.getParentId();

		this.currentNodeIdx = 0;
		this.nodeRoute = initNodeRoute();

		this.operatorJSON = operatorJSON;
		this.reportOffset = reportOffset;
		// The creator id given by the caller becomes the operator offset, and its user name is
		// looked up once here.
		this.operatorOffset = createObjId;
		this.operatorOffsetName = ProcessUtils.getUserNameById(createObjId);

		this.needAllComplete = needAllComplete;

		// getDefaultState reads the node at currentNodeIdx from the process, so it must run after
		// currentNodeIdx and processId are set; if the node cannot be found the state becomes -1.
		this.state = getDefaultState();
		this.senderId = task.getCreatorId();
		this.sender = ProcessUtils.getUserNameById(task.getCreatorId());
		// The deadline counts from the moment of construction, not from the task's creation.
		this.deadLine = getDeadLineDate(task.getDeadLineDate(),task.getDeadLineType());

		try {
			// A lookup failure is only logged, leaving whatever process getDefaultState loaded;
			// later calls retry through initReportProcess.
			process = ReportProcessDAO.getInstance().findByID(task.getProcessId());
		} catch (Exception e) {
			FRContext.getLogger().error("error on init processTaskImpl");
		}
	}

	/**
	 * A count of -1 means no deadline; otherwise the count is added to the current time as days
	 * for "d", weeks of seven days for "w" and months for "m". Example: 2 with "w" gives now plus
	 * 14 days, while an unknown type returns the current time unchanged.
	 */
	private Date getDeadLineDate(int deadLineData, String deadLineType) {
		if(deadLineData == -1){
			return null;
		}

		Date today = new Date();
		Calendar deadLine = Calendar.getInstance();
		deadLine.setTime(today);

		if(ComparatorUtils.equals(deadLineType,"d")){
			deadLine.add(Calendar.DATE, deadLineData);
		}

		if(ComparatorUtils.equals(deadLineType,"w")){
			deadLine.add(Calendar.DATE, deadLineData * WEEKDAY);
		}

		if(ComparatorUtils.equals(deadLineType,"m")){
			deadLine.add(Calendar.MONTH, deadLineData);
		}

		return deadLine.getTime();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public long getTaskId() {
		return taskId;
	}

	/**
	 * 任务批次id
	 * @return id
	 */
	public long getFrTaskId() {

		return this.frTaskId;
	}

	public void setFrTaskId(long frTaskId) {
		this.frTaskId = frTaskId;
	}

	/**
	 * Removes every occurrence of the taskId digits from the frTaskId digits. Example: frTaskId
	 * 1245712 with taskId 12 gives "457".
	 */
	private String getRandomId() {
		return String.valueOf(this.getFrTaskId()).replace(String.valueOf(this.getTaskId()), "");
	}

	/**
	 * 对比任务的随机数是否相同, 父子任务的随机数相同视为同一批任务
	 * @param other ProcessTaskImpl
	 * @return true if 相同
	 */
	public boolean isSameBatch(ProcessTaskImpl other) {
		String myRandomId = this.getRandomId();
		String otherRandomId = other.getRandomId();

		// Either random id ending with the other counts as the same batch, so a parent with "457"
		// and a child with "3457" match in both orders of the call.
		return myRandomId.endsWith(otherRandomId) || otherRandomId.endsWith(myRandomId);
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getProcessId() {
		return processId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProcessTask getTask() {
		return task;
	}

	public void setTask(ProcessTask task) {
		this.task = task;
	}

	public int getCurrentNodeIdx() {
		return currentNodeIdx;
	}

	public void setCurrentNodeIdx(int currentNodeIdx) {
		this.currentNodeIdx = currentNodeIdx;
	}

	public int getReportOffset() {
		return reportOffset;
	}

	public void setOperatorOffset(long offset) {
		this.operatorOffset = offset;
	}
	public void setOperatorOffsetName(String username) {
		this.operatorOffsetName = username;
	}
	public long getOperatorOffset() {
		return operatorOffset;
	}

	public String getOperatorOffsetName() {
		return operatorOffsetName;
	}
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

    public void setNodeRoute(String route){
        this.nodeRoute =route;
    }

	public long getParentId() {
		return parentId;
	}

	public void setOperateJSON(String json){
		this.operatorJSON = json;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Returns null when the process cannot be loaded, in addition to whatever
	 * ReportProcess.getNode returns for an index it lacks.
	 */
	public ProcessNode getNode(int idx) {
		initReportProcess();
		return process != null ? process.getNode(idx) : null;
	}

	public ProcessNode getCurrentNode() {
		return getNode(currentNodeIdx);
	}

    public String getNodeRoute() {
        return nodeRoute;
    }

    /**
     * Index of the last route point. Example: [{"0":"a"},{"1":"b"}] gives 1; an unparsable route
     * gives 0 and an empty array gives -1.
     */
    public int getCurrentRouteIdx(){
        try {
            JSONArray array = new JSONArray(nodeRoute);
            return array.length() - 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Largest node index among the route points, e.g. 2 for points 0, 2, 1; any unparsable route
     * or point key makes the whole result 0.
     */
    public int getMaxRoutePoint() {
        int point = 0;

        try {
            JSONArray array = new JSONArray(nodeRoute);
            for (int i = 0; i < array.length(); i++) {
            	point = Math.max(getNodeIdxFromNode(array.getJSONObject(i)), point);
            }
        } catch (Exception e) {
            return 0;
        }

        return point;
    }

	/**
	 * Each route point holds one key, the node index; the loop keeps the last key, and a point
	 * with no keys reaches parseInt with "" and throws NumberFormatException.
	 */
	private int getNodeIdxFromNode(JSONObject node) {
		String idxStr = "";

		Iterator iterator = node.keys();
		while (iterator.hasNext()) {
			String key = Utils.objectToString(iterator.next());
			idxStr = key;
		}

		return Integer.parseInt(idxStr);
	}

    /**
     * The route starts with node 0's point in the {nodeIdx: operator} form of later entries,
     * naming no operator yet: [{"0":""}].
     */
    private String initNodeRoute() {

        JSONArray array = new JSONArray();
        array.put(Collections.singletonMap("0", ""));

        return array.toString();
    }

    /**
	 * 初始化完成情况，传入进行初始化的值
	 */
	public void initCompleteState(String completeJSON) {
		this.completeState = completeJSON;
	}

	public String getCompleteState() {
		return completeState;
	}

	public void setUseDataSource(boolean useDataSource) {
		this.dataSource = useDataSource;
	}

	public boolean isUseDataSource() {
		return dataSource;
	}

	/**
	 * 重置节点操作完成情况.驳回
	 */
	public void resetCompleteState() {
		// Keeps every report path and executor but sets each flag to NOT_COMPLETE, e.g.
		// {"a.cpt":{"lisi":1}} becomes {"a.cpt":{"lisi":0}}. Nothing is saved here; taskBack calls
		// it when no changed cells are given.
		if (completeState == null) {
			return;
		}
		try {
			JSONObject taskState = new JSONObject(completeState);
			Iterator it = taskState.keys();
			while(it.hasNext()){
				String key = Utils.objectToString(it.next());
				JSONObject userValue = taskState.getJSONObject(key);
				Iterator innerKey = userValue.keys();
				while(innerKey.hasNext()) {
					userValue.put(Utils.objectToString(innerKey.next()), NOT_COMPLETE);
				}
			}
			completeState = taskState.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否所有人员操作完成.
	 */
	public boolean checkAllComplete() {
		// True only when every executor flag under every report path is non-zero; an empty "{}"
		// counts as complete and unparsable JSON counts as not complete.
		try {
			JSONObject completeStateJSONObj = new JSONObject(completeState);
			Iterator it = completeStateJSONObj.keys();
			while (it.hasNext()) {
				String key = Utils.objectToString(it.next());
				JSONObject tmpObj = completeStateJSONObj.getJSONObject(key);
				Iterator inner = tmpObj.keys();
				while (inner.hasNext()) {
					String userKey = Utils.objectToString(inner.next());
					int completed = tmpObj.getInt(userKey);
					if (completed == NOT_COMPLETE) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Renders the task's name template once and caches it in name; while the task cannot be loaded
	 * the result stays null and rendering is retried on the next call.
	 */
	public String getName() {
		if (name == null) {
			initProcessTask();
			if(null != task){
				name = TemplateUtils.renderExtendTpl(Calculator.createCalculator(), task.getName()).toString();
			}
		}
		return name;
	}

	public long getSenderId() {
		// Derived from the sender text, not from the senderId field, so values passed to
		// setSenderId are not read back here.
		if(ComparatorUtils.equals(sender, ADMIN)){
			return -999;
		}
		return ProcessUtils.getUserIdFromStr(sender);
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getSender() {
		return sender;
	}

	public String getSender(boolean needFullName) {
		return ProcessUtils.getUserName(this.getSenderId(), needFullName);
	}

	public Object getAllSender(boolean needFullName) {
		// When operatorJSON holds entries and all executors must finish, the names come from
		// operatorJSON as an FArray; otherwise the two-argument overload is used with returnString
		// false.
		if(this.operatorJSON.length() > EMPTY_OPERATORJSON && isNeedAllComplete()){
			return getAllSenderFromOperatorJSON(needFullName);
		}
		return getAllSender(false, needFullName);
	}

	private String getAllSenderStrFromOperatorJSON(boolean needFullName) {
		return getAllSenderFromOperatorJSON(needFullName).toString();
	}

	/**
	 * Expands a role key into the display name of each user holding that role.
	 */
	private List<String> getAllSenderStrByRoleStr(boolean needFullName, String roleStr) {
		List<String> roleSenders = new ArrayList<String>();

		long[] senderIds = ProcessOperatorManager.getRoleUserId(roleStr);
		for (long senderId : senderIds) {
			roleSenders.add(ProcessUtils.getUserNameText(ProcessUtils.getUserNameById(senderId), needFullName));
		}
		return roleSenders;
	}

	/**
	 * Role keys expand to their users and plain keys are rendered as user names; a parse error is
	 * logged and the names gathered so far are returned.
	 */
	private FArray<String> getAllSenderFromOperatorJSON(boolean needFullName) {
		FArray<String> sendersArray = new FArray<String>();
		try {
			Iterator keyIt = this.getOperateJSON().keys();
			while (keyIt.hasNext()) { // like "lisi"
				String keyStr = keyIt.next().toString();
				if (isRoleStr(keyStr)) {
					// 角色展开为该角色下的所有用户名
					for (String roleSenderName : getAllSenderStrByRoleStr(needFullName, keyStr)) {
						sendersArray.simpleAdd(roleSenderName);
					}
					continue;
				}
				// 直接序列化用户名字
				sendersArray.simpleAdd(ProcessUtils.getUserNameText(keyStr, needFullName));
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return sendersArray;
	}

	/**
	 * 获取所有的sender，以空格分隔
	 */
	public String getAllSenderStr(boolean needFullSenderName){
		// returnString true makes multi-sender results a space-separated string with a trailing
		// space.
		return Utils.objectToString(getAllSender(true,needFullSenderName));
	}

	/**
	 * 获得当前任务所有的发送人。
	 * 在单人任务、非全完情况下，默认为是sender
	 * 多人需全完的情况下，getAllSender获取传递过来的人
	 */
	public Object getAllSender(boolean returnString, boolean needFullName) {
		// 任务未发送前获取所有的发送人为当前的发送人
		if (currentNodeIdx > 0) {
			// Only from node 1 onward is the previous node consulted; node 0, a missing process or
			// a missing previous node all fall back to the single stored sender.
			initReportProcess();
			if(process == null){
				return getSender(needFullName);
			}
			ProcessNode preNode = process.getNode(currentNodeIdx - 1);
			if(preNode == null){
				return getSender(needFullName);
			}
			boolean needAllComplete = preNode.isNeedAllComplete();
			long[] allSenderIds = null;
			// 该节点多人需全完
			if (needAllComplete) {
				String completeState = getCompleteState();
				try {
					JSONObject completeStateJSONObj = new JSONObject(completeState);
					Iterator it = completeStateJSONObj.keys();
					//遍历所有执行人
					List userStateList = new ArrayList();
					while (it.hasNext()) {
						String key = it.next().toString();
						JSONObject tmpObj = completeStateJSONObj.getJSONObject(key);
						userStateList.add(tmpObj);
					}
					for(int i = 0; i < userStateList.size(); i++){
						JSONObject eachJsonObj = (JSONObject)userStateList.get(i);
						String userOrRoleKey = "";
						String[] names = JSONObject.getNames(eachJsonObj);
						for(int j = 0; j < names.length; j++){
							userOrRoleKey = names[j];
					        //ProcessNode中方法根据用户名或角色，查询所有用户ID
							allSenderIds = preNode.getAllRelatedUsers(userOrRoleKey);
						}
					}
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}

				// Zero or one id collapses to the single sender. Example: ids {5, 8} give either
				// an FArray of two names or the string "name5 name8 ".
				if(allSenderIds == null || allSenderIds.length <= MIN_INDEX){
					return getSender(needFullName);
				}else{
					FArray<String> names = new FArray<String>();
					String allNames = "";
					for (long senderId : allSenderIds) {
						String senderName = ProcessUtils.getUserName(senderId, needFullName);
						names.simpleAdd(senderName);
						allNames += senderName + " ";
					}
					return returnString ? allNames : names;
				}
			}
		}
		return getSender(needFullName);
	}

	/**
	 * Returns 0 when the task cannot be loaded.
	 */
	public long getCreatorId() {
		initProcessTask();
		if(null != task){
			return task.getCreatorId();
		}
		return 0;
	}

	public Date getDeadLine(){
		return deadLine;
	}

	public String getStateName() {
		return ProcessManager.getTaskStateName(state);
	}

	//返回该节点对应的默认状态
	private int getDefaultState(){
		// An index beyond the process node array resolves from "", and any failure, such as the
		// node not being found, gives -1.
		String[] nodeArr = getNodeArrFromProcess();
		long currentNodeId = ProcessUtils.getIdFromStr(nodeArr.length > currentNodeIdx ? nodeArr[currentNodeIdx]:"");
		try{
			ProcessNode currentNode =  ProcessNodeDAO.getInstance().findByID(currentNodeId);
			return ProcessManager.getStateByAuthority(currentNode.getAuthority());
		}catch(Exception ex){
			return -1;
		}
	}

	/**
	 * 生成ProcessTaskImpl的描述JSONObject，返回给前台
	 *
	 * @throws JSONException
	 */
	public JSONObject createJSONObject() throws JSONException {
		// -1 stands for no user, which skips the reportControl and reportPath part of the output.
		return createJSONObject(-1);
	}

	/**
	 * 生成ProcessTaskImpl的描述JSONObject，返回给前端
	 *
	 * @param authority
	 *            用户id
	 */
	public JSONObject createJSONObject(long authority) throws JSONException {

		JSONObject jo = new JSONObject();

		try {
			// A missing task or process throws inside this block, which is how the catch below
			// detects a damaged instance and removes it through tryCleanDamageTaskImpl.
			initProcessTask();
			long creatorId = task.getCreatorId();
			// 实例名
			jo.put(NAME, getName());
			// 发起人
			jo.put("creatorId", creatorId);
			jo.put("creatorName", ProcessUtils.getUserName(creatorId));
			if(this.deadLine != null){
				jo.put(DEADLINE, DateUtils.getDate2Str("yyyy-MM-dd HH:mm", this.deadLine));
			}

			initReportProcess();
			ProcessNode currentNode = process.getNode(currentNodeIdx);
			// 表单权限
			String authorityStr = isClosed() ? "00000000000" : currentNode.getAuthority();
			jo.put("authority", authorityStr);
			// 附属模板信息
			if (authority != -1) {
				String reportControlJSONStr = currentNode.getReportControl();
				jo.put("reportControl", currentNode.getReportControl());
				JSONArray array = new JSONArray(reportControlJSONStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject reportControlJSO = array.getJSONObject(i);
					// The first report control whose operator covers the given user decides
					// reportPath; the loop stops there.
					if (ProcessOperatorManager.createOperator(reportControlJSO.optString(OPERATOR)).isUnderTakeBy(authority)) {
						jo.put("reportPath", reportControlJSO.optString("reportPath"));
						// cutpage
						getCutpageAndPutInParameters(currentNode, jo);
						jo.put("parameters", "parameters");
						break;
					}
				}
			}

			jo.put("needOfflineReport", currentNode.isNeedOfflineReport());

			jo.put("id", this.id);
			jo.put("taskId", this.taskId);
			jo.put("state", state);
			jo.put("stateName", getStateName());

			// Same condition as getAllSender(boolean): selected operators from operatorJSON win
			// over the sender history.
			if(this.operatorJSON.length() > EMPTY_OPERATORJSON && isNeedAllComplete()){
				jo.put(SENDER, getAllSenderStrFromOperatorJSON(true));
			}else{
				jo.put(SENDER, getAllSenderStr(true));
			}
			jo.put(SEND_TIME, DateUtils.getDate2Str("yyyy-MM-dd HH:mm", sendTime));

		} catch (Exception e) {
			// process被删除时，破除掉damage的taskImpl
			if (!tryCleanDamageTaskImpl()) {
				FRContext.getLogger().error("error on taskImpl, id is " + id);
			}
		}

		return jo;
	}

	/**
	 * 自定义模板页面JSON中没有的节点的信息
	 */
	public JSONObject createDetailedJSONObject() throws Exception {
		// Unlike createJSONObject, malformed nodeRoute or note JSON here throws to the caller.
		JSONObject jo = createJSONObject();
		jo.put(CURRENT_NODE_IDX, currentNodeIdx);
		jo.put("nodeRoute", getNodeIdxFromNodeRoute(this.nodeRoute));

		JSONArray array = new JSONArray();
		if (note != null && note.length() > 0) {
			array = new JSONArray(note);
		}
		jo.put("note", array);

		initReportProcess();
		if (process != null) {

			jo.put("process", process.createDetailedJSONObject());
		}

		return jo;
	}

    /**
     * Keeps repeats and order. Example: [{"0":"a"},{"1":"b"},{"0":"a"}] gives [0,1,0] after a
     * send-back to node 0.
     */
    private JSONArray getNodeIdxFromNodeRoute(String nodeRoute) throws JSONException {
        JSONArray routeIdx = new JSONArray();
        JSONArray array = new JSONArray(nodeRoute);

        for (int i = 0; i < array.length(); i++) {
            Iterator ki = array.getJSONObject(i).keys();
            while(ki.hasNext()) {
                int idx = Integer.parseInt(Utils.objectToString(ki.next()));
                // 每一个路线点可能因为多级退回，而多次重复出现
                routeIdx.put(idx);
            }
        }

        return routeIdx;
    }

	/**
	 * 获取当前节点处理者
	 */
	public String getCurrentOperator() {
		// Returns the node's raw authority string, or "" when the process or node is missing.
		initReportProcess();
		if (process != null) {
			ProcessNode node = process.getNode(currentNodeIdx);
			return node != null ? node.getAuthority() : "";
		}
		return "";
	}

	/**
	 * 获取当前节点处理者名称
	 */
	public String getCurrentOperatorName() {
		initReportProcess();
		if (process != null) {
			ProcessNode node = process.getNode(currentNodeIdx);
			return node != null ? ProcessManager.getTaskAuthorityName(node.getAuthority(),node.isNeedOfflineReport()) : "";
		}
		return "";
	}

	/**
	 * id为authority的用户是否正在办理本任务
	 */
	public boolean isUnderTakeBy(long authority) {
		// getCurrentUnderTakerIds is built from the flags still at NOT_COMPLETE, so a user who
		// already finished this node no longer counts as undertaking it.
		long[] ids = getCurrentUnderTakerIds();
		for (long cId : ids) {
			if (cId == authority) {
				return true;
			}
		}
		return false;
	}

	/**
	 * userId是否已经完成
	 */
	public boolean isCompletedBy(long userId) throws Exception {
		// Open with the user still pending means not done; closed with the user still listed means
		// done; otherwise completeState is searched for a completed entry resolving to the user.
		if (!isClosed()) {
			 // 未关闭并且是当前办理者，未完成
			if (isUnderTakeBy(userId)) {
			 	return false;
			}
		} else {
			 // 关闭并且是办理者，完成
			if (isUnderTakeBy(userId)) {
				return true;
			}
		}

		int maxIdx  = currentNodeIdx;
		int historyIdx = getMaxRoutePoint();
		if (historyIdx > currentNodeIdx) {
			maxIdx = historyIdx + 1;
		}

		for (int i = 0; i <= maxIdx; i++) {
			JSONObject completeStateJSONObj = new JSONObject(completeState);
			Iterator it = completeStateJSONObj.keys();
			if (isReportCompletedByUser(userId, it, completeStateJSONObj)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * userId是否已经完成
	 */
	public boolean isCompletedByUser(long userId) throws Exception {
		// Adds route and node checks before falling back to isCompletedBy: for all-must-finish
		// nodes it looks for the user among every configured operator of earlier nodes (including
		// the current node once closed), otherwise among the users recorded on the route.
		if (!isClosed()) {
			 // 未关闭并且是当前办理者，未完成
			if (isUnderTakeBy(userId)) {
			 	return false;
			}
		} else {
			 // 关闭并且是办理者，完成
			if (isNeedAllComplete()) {
				if (isInPreviousNodes(userId, currentNodeIdx + 1)) {
					return true;
				}
			}else {
				Long[] ids = getRouteNodeOperatorIds();
				if (ArrayUtils.contains(ids, Long.valueOf(userId))) {
					return true;
				}
			}
		}

		if (isNeedAllComplete()) {
			if (isInPreviousNodes(userId, currentNodeIdx)) {
				return true;
			}
		}else {
			Long[] ids = getRouteNodeOperatorIds();
			for (Long historyOperatorId : ids) {
				if (historyOperatorId.longValue() == userId) {
					return true;
				}
			}
		}

		return isCompletedBy(userId);
	}

	/**
	 * Checks the configured operators of nodes 0 to num-1, not the completion flags.
	 */
	private boolean isInPreviousNodes(long userId, int num) throws Exception {
		for (int i = 0; i < num; i++) {
			ProcessOperator[] operators = getNodeUnderTaker(i, true);
			for (ProcessOperator operator : operators) {
				if (operator.contains(userId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * userId是否任务的关联人
	 */
	public boolean isRelatedWith(long userId) {
		// Related means configured on any node of the process, whether or not the user has acted.
		long[] ids = getAllRelatedUsers();
		return ArrayUtils.contains(ids, userId);
	}

	/**
	 * Consumes the iterator passed in; flags are read as strings and parsed, and a key counts only
	 * when its flag is non-zero and it resolves to a user list containing userId.
	 */
	private boolean isReportCompletedByUser(long userId, Iterator it, JSONObject completeStateJSONObj) throws JSONException {
		while (it.hasNext()) {
			String key = Utils.objectToString(it.next());
			JSONObject tmpObj = completeStateJSONObj.getJSONObject(key);
			Iterator inner = tmpObj.keys();
			while (inner.hasNext()) {
				String userKey = Utils.objectToString(inner.next());
				int completed = Integer.parseInt(tmpObj.getString(userKey));
				if (completed != NOT_COMPLETE && ArrayUtils.contains(ProcessOperatorManager.getAllUserId(userKey), userId)) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 获取当前节点的任务处理人Ids
	 */
	public long[] getCurrentUnderTakerIds() {

		// Merges the user ids of every pending operator and removes duplicates.
		ProcessOperator[] ops = getCurrentUnderTaker();
		long[] ids = new long[0];
		for (int i = 0; i < ops.length; i++) {
			ids = ArrayUtils.addAll(ids, ops[i].getAllUserId());
		}
		return ProcessUtils.unique(ids);
	}

	/**
	 * 获取当前节点所有需要参与的节点操作者
	 */
	public long[] getCurrentNodeOperatorIds() throws Exception {
		// Uses the node's configured operators, so users who already finished are included, unlike
		// getCurrentUnderTakerIds.
		ProcessOperator[] ops = getNodeUnderTaker(currentNodeIdx, true);
		long[] ids = new long[0];
		for (int i = 0; i < ops.length; i++) {
			ids = ArrayUtils.addAll(ids, ops[i].getAllUserId());
		}
		return ProcessUtils.unique(ids);
	}


	/**
	 * 获取流程里所有关联人Ids
	 */
	public long[] getAllRelatedUsers() {
		// A failure on one node is logged and that node contributes nothing; the rest are still
		// merged and de-duplicated.
		initReportProcess();
		ProcessOperator[] ops = new ProcessOperator[0];
		if (process != null) {
			int totalNodeCount = process.getNodeCount();
			for (int i = 0; i < totalNodeCount; i++) {
				try {
					ProcessOperator[] nodeUnderTakers = getNodeUnderTaker(i, true);
					ops = (ProcessOperator[])ArrayUtils.addAll(ops, nodeUnderTakers);
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}

		long[] ids = new long[0];
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] != null) {
				ids = ArrayUtils.addAll(ids, ops[i].getAllUserId());
			}
		}
		return ProcessUtils.unique(ids);
	}

	/**
	 * 获取流程里所有关联人名称
	 */
	public List<String> getAllRelatedUserNames() {
		// Same walk as getAllRelatedUsers but collects the operators' raw id strings.
		initReportProcess();
		ProcessOperator[] ops = new ProcessOperator[0];
		if (process != null) {
			int totalNodeCount = process.getNodeCount();
			for (int i = 0; i < totalNodeCount; i++) {
				try {
					ProcessOperator[] nodeUnderTakers = getNodeUnderTaker(i, true);
					ops = (ProcessOperator[])ArrayUtils.addAll(ops, nodeUnderTakers);
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}

		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < ops.length; i++) {
			if (ops[i] != null) {
				Collections.addAll(ids, ops[i].getIds());
			}
		}
		return ProcessUtils.unique(ids);
	}

	/**
	 * 获取当前节点处理者
	 */
	public ProcessOperator[] getCurrentUnderTaker() {
		// Any exception while reading the node or completeState yields an empty array.
		try {
			return this.getNodeUnderTaker(currentNodeIdx);
		} catch (Exception e) {
			return new ProcessOperator[0];
		}
	}

	/**
	 * 获取当前TaskImpl的第index个节点上的执行者
	 */
	public ProcessOperator[] getNodeUnderTaker(int nodeIdx) throws Exception {
		return getNodeUnderTaker(nodeIdx, false);
	}

	/**
	 * 获取当前TaskImpl的第index个节点上的执行者
	 */
	public ProcessOperator[] getNodeUnderTaker(int nodeIdx, boolean all) throws Exception {
		// Empty for a missing process, an index outside the node range or a node without report
		// controls; with all false, nodeIdx only gates these checks and the pending operators are
		// built from this instance's completeState.
		initReportProcess();
		if (process == null) {
            return new ProcessOperator[0];
        }
		if (nodeIdx < 0 || nodeIdx >= process.getNodeCount()) {
            return new ProcessOperator[0];
        }
		ProcessNode node = process.getNode(nodeIdx);
		String reportControl = node.getReportControl();
		if (new JSONArray(reportControl).length() == 0) {
            return new ProcessOperator[0];
        }

		if (all) {
			return node.getAllProcessOperator();
		}

		// 节点的任务执行情况
		JSONObject nodeOperaJO = new JSONObject(completeState);
		List<ProcessOperator> ops = makeOperatorList(nodeOperaJO, nodeOperaJO.keys());
		return ops.toArray(new ProcessOperator[ops.size()]);
	}

	/**
	 * Reads the "parameters" array of the first report control and copies the value of the first
	 * parameter named "__cutpage__"; a control without that array throws JSONException.
	 */
	private void getCutpageAndPutInParameters(ProcessNode currentNode, JSONObject jo) throws JSONException {
		JSONArray reportControlJSONArray = new JSONArray(currentNode.getReportControl());
		JSONObject controlJSO = (JSONObject) reportControlJSONArray.get(0);
		JSONArray pArray = (JSONArray) controlJSO.get("parameters");

		for (int j = 0; j < pArray.length(); j++) {
			JSONObject parameterJO = (JSONObject) pArray.get(j);
			if (ComparatorUtils.equals(parameterJO.get("name"), "__cutpage__")) {
				jo.put(CUTPAGE, parameterJO.optString("value"));
				break;
			}
		}
	}

	/**
	 * For each report path, pending executors are joined with "##" and typed by the first pending
	 * one. Example: {"a.cpt":{"lisi":0,"wang":1,"zhao":0}} gives "t##t##lisi##zhao", with t the
	 * type of lisi; a path with no pending executor adds nothing.
	 */
	private List<ProcessOperator>  makeOperatorList(JSONObject nodeOperaJO, Iterator it) throws Exception {
		List<ProcessOperator> operatorList = new ArrayList<ProcessOperator>();

		while (it.hasNext()) {
			String key = Utils.objectToString(it.next());
			JSONObject tmpObj = nodeOperaJO.getJSONObject(key);
			Iterator inner = tmpObj.keys();
			int operator_type = -1;
			String operator_names = "";
			while (inner.hasNext()) {
				String userName = Utils.objectToString(inner.next());
				int completed = Integer.parseInt(tmpObj.getString(userName));
				if(completed == NOT_COMPLETE){
					if(operator_type < 0){
						operator_type = ProcessOperatorManager.getOperatorType(userName);
					}
					operator_names += userName + "##";
				}
			}
			if(operator_names.endsWith("##")){
				operator_names = operator_names.substring(0,operator_names.length() - 2);
			}
			if(operator_type >= 0 && operator_names.length() > 0){
				String operatorString = operator_type + "##"
									+ operator_type + "##" + operator_names;
				ProcessOperator operator = ProcessOperatorManager.createOperator(operatorString);
				operatorList.add(operator);
			}
		}
		return operatorList;
	}

	/**
	 * 获取某一用户所对应的报表模板
	 */
	public String getUserReportPath(long userId) {

		// With more than one control, the first whose operator covers the user wins; otherwise the
		// first control is used, an empty list gives null, and any error, including a missing
		// current node, gives null.
		ProcessNode currentNode = getCurrentNode();
		try {
			JSONArray reportControlJSONArray = new JSONArray(currentNode.getReportControl());

			if(reportControlJSONArray.length() == 0){
				return null;
			}

            int length = reportControlJSONArray.length();
            if(length > MIN_INDEX){
                for(int i=0; i< length; i++){
                    ReportControl rc = new ReportControl(reportControlJSONArray.getString(i));
                    if (rc.isUnderTakeBy(userId)) {
                        return rc.getReportPath();
                    }
                }
            }
            // 未匹配到时默认使用第一个模版
            ReportControl rc = new ReportControl(reportControlJSONArray.getString(0));
            return rc.getReportPath();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断是否为离线打印的授权操作者
	 *
	 * @param offlineNodeIdx
	 *            目标节点
	 * @param operatorId
	 *            操作者id
	 */
	public boolean isValidOfflineOperator(long operatorId, int offlineNodeIdx) {
		// Requires the requested node to be the current one, the user to be pending there, and the
		// node to need offline reporting.
		return offlineNodeIdx == currentNodeIdx && isUnderTakeBy(operatorId) && getCurrentNode().isNeedOfflineReport();
	}

	/**
	 * 添加批注
	 *
	 * @param nodeIdx
	 *            批注对应的节点编号
	 * @param senderName
	 *            批注人名字，例如 zhangsan/CEO
	 * @param text
	 *            批注内容
	 */
	public boolean addNote(int nodeIdx, String senderName, String text) {
		// Uses the current time in the same format the four-argument overload documents.
		String time = DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", new Date());
		return addNote(nodeIdx, senderName, text, time);
	}

	/**
	 * 添加批注，形如：
	 *
	 * <pre>
	 * 	<code>
	 * [
	 * 	{“message”：”属实，请尽快办理”，“nodeIdx”，2，“user”，”zhangsan/CEO”},
	 * 	{“message”：”请跟进”，“nodeIdx”，1，“user”，”lisi/0002”}
	 * ]
	 * </code>
	 * </pre>
	 *
	 *
	 * @param nodeIdx
	 *            批注对应的节点编号
	 * @param senderName
	 *            批注人名字，例如 zhangsan/CEO
	 * @param text
	 *            批注内容
	 * @param time
	 *            批注时间，格式为 yyyy-MM-dd HH:mm:ss
	 */
	public boolean addNote(int nodeIdx, String senderName, String text, String time) {

		try {
			// The note is set in memory before the DAO call, so a failed updateNote returns false
			// while this object already holds the new note.
			JSONArray array = note == null ? new JSONArray() : new JSONArray(note);

			JSONObject jo = new JSONObject();
			jo.put("nodeIdx", nodeIdx);
			jo.put("user", senderName);
			jo.put("message", text);
			jo.put("time", time);
			array.put(jo);

			String noteString = array.toString();

			setNote(noteString);
			return ProcessTaskImplDAO.getInstance().updateNote(id, noteString);
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 退回直属上一级节点
	 */
	public JSONObject getBackTarget() throws Exception {
		initReportProcess();
		int targetIdx = currentNodeIdx;
		JSONObject fromOpToCtlJSONObj = new JSONObject();
		// The post-decrement tests the old index and then leaves targetIdx on the previous node.
		// Example: at node 3 the target is node 2; at node 0, or with no process, the result is
		// empty.
		if (targetIdx-- <= 0 || process == null) {
			return fromOpToCtlJSONObj;
		}

		ProcessNode targetNode = process.getNode(targetIdx);
		String targetControlJSONStr = targetNode.getReportControl();
		JSONArray fromCtlToOpJSOAry = new JSONArray(targetControlJSONStr);
		boolean needCompleteAll = targetNode.isNeedAllComplete();
		String backToRole = "";
		JSONObject canSelectOperatorJO = getOperateJSON();
		// With no selected operators, candidates are rebuilt from the sender names, but only when
		// every control of the previous node uses the data-source operator type.
		if (canSelectOperatorJO.length() == 0) {
			if (lastNodeUseDataSource()) {
				canSelectOperatorJO = getNewOperateJSON();
			}
		}

		backToRole = getBackOperator(targetIdx);

		if (fromCtlToOpJSOAry.length() == 0) {
			return fromOpToCtlJSONObj;
		}

		// Controls sharing a report path append to the same array, so the result maps each path to
		// every operator choice for it.
		for (int i = 0; i < fromCtlToOpJSOAry.length(); i++) {
			ReportControl singleControlJSObj = new ReportControl(fromCtlToOpJSOAry.getJSONObject(i));
			JSONArray singleControlResultJSOAry = null;
			if(fromOpToCtlJSONObj.has(singleControlJSObj.getReportPath())){
				singleControlResultJSOAry = (JSONArray)fromOpToCtlJSONObj.get(singleControlJSObj.getReportPath());
			}else{
				singleControlResultJSOAry = new JSONArray();
			}

			fromOpToCtlJSONObj.put(singleControlJSObj.getReportPath(),
					singleControlJSObj.getOperator().toJSONArray(canSelectOperatorJO, needCompleteAll, singleControlResultJSOAry, backToRole, leapfrogBack()));
		}

		return fromOpToCtlJSONObj;
	}

	/**
	 * Needs the task (looked up by its treated id when not cached) and throws when it cannot be
	 * found; true only when the task allows it and the process is a straight line.
	 */
	public boolean leapfrogBack() throws Exception {
		ProcessTask processTask = getTask();
		if (processTask == null) {
			processTask = ProcessTaskDAO.getInstance().findByID(ProcessUtils.getTreatedTaskId(getTaskId()));
		}
		if (processTask == null) {
			throw new Exception("invalid task id: " + getTaskId());
		}
		initReportProcess();

		return process != null && processTask.isLeapfrogBack() && process.isStraightLineProcess();
	}

	/**
	 * Same task lookup and failure rule as leapfrogBack.
	 */
	public boolean taskNameCalculateOnce() throws Exception {
		ProcessTask processTask = getTask();
		if (processTask == null) {
			processTask = ProcessTaskDAO.getInstance().findByID(ProcessUtils.getTreatedTaskId(getTaskId()));
		}
		if (processTask == null) {
			throw new Exception("invalid task id: " + getTaskId());
		}
		initReportProcess();

		return process != null && processTask.isTaskNameCalculateOnce();
	}

    /**
     * Only from node 2 onward, where jumping to the start differs from stepping back once;
     * otherwise the caller's object gets no "startTarget" key. leapfrogBack returning true
     * guarantees process is loaded.
     */
    public void getStartTarget(JSONObject targetJSONObj) throws Exception {
        JSONObject startTarget = new JSONObject();

        if(leapfrogBack() && currentNodeIdx > 1){
	        ProcessNode startNode = process.getNode(0);
	        String backToRole = getBackOperator(0);
	        String startControlJSONStr = startNode.getReportControl();
	        JSONArray fromCtlToOpJSOAry = new JSONArray(startControlJSONStr);

	        JSONObject canSelectOperatorJO = getOperateJSON();
	        if (canSelectOperatorJO.length() == 0) {
	            if (lastNodeUseDataSource()) {
	                canSelectOperatorJO = getNewOperateJSON();
	            }
	        }

	        boolean needCompleteAll = startNode.isNeedAllComplete();

	        if (fromCtlToOpJSOAry.length() != 0) {
	            for (int i = 0; i < fromCtlToOpJSOAry.length(); i++) {
	                ReportControl singleControlJSObj = new ReportControl(fromCtlToOpJSOAry.getJSONObject(i));
	                JSONArray singleControlResultJSOAry = null;
	                if(startTarget.has(singleControlJSObj.getReportPath())){
	                    singleControlResultJSOAry = (JSONArray)startTarget.get(singleControlJSObj.getReportPath());
	                }else{
	                    singleControlResultJSOAry = new JSONArray();
	                }

	                startTarget.put(singleControlJSObj.getReportPath(),
	                        singleControlJSObj.getOperator().toJSONArray(canSelectOperatorJO, needCompleteAll, singleControlResultJSOAry, backToRole, leapfrogBack()));
	            }
	        }
	        targetJSONObj.put("startTarget", startTarget);
        }
    }

	//退回节点所对应的办理人集合(一般一个节点就一个人),用来选中该节点
	private String getBackOperator(int index) throws Exception {
        // The break leaves only the inner loop, so the last route point for the index wins, such
        // as a node visited again after a send-back.
        String backTarget = "";
        JSONArray jsA = new JSONArray(getNodeRoute());
        for (int i = 0; i < jsA.length(); i++) {
            JSONObject jsO = jsA.getJSONObject(i);
            Iterator keys = jsO.keys();
            while (keys.hasNext()) {
                String key = Utils.objectToString(keys.next());
                if (Integer.parseInt(key) == index) {
                    backTarget = jsO.getString(key);
                    break;
                }
            }
        }

        // When that operator is not on any full route shared with this instance's operator, the
        // operator at position index of the first matching comma-separated route is used. Example:
        // route "lisi,zhangsan,wang" and index 1 give "zhangsan".
        if (isUseDataSource()) {
        	List<String> list = getProcessTask().getFullNodeRoutes();
            if(!isInNodePath(list, backTarget)) {
            	for (String routeStr: list) {
            		String[] routeNodes = routeStr.split(",");

            		if(routeStr.contains(getNodeOperatorFromCompleteState(getCompleteState()))){
            			backTarget = routeNodes[index];
            			break;
            		}
            	}
            }
        }

        return backTarget;
    }

	//判断需要退回的办理人是否可以选中
	private boolean isInNodePath(List<String> nodeRoutes, String nodeOperator) throws Exception {

		// Plain substring tests, so a name contained in a longer name also matches.
		boolean isInNodePath = false;

		for (String routeStr: nodeRoutes) {
    		if(routeStr.contains(getNodeOperatorFromCompleteState(getCompleteState())) && routeStr.contains(nodeOperator)){
    			isInNodePath = true;
    			break;
    		}
    	}
		return isInNodePath;
	}

	/**
	 * Asks getAllSender(true) for full sender names, splits its text on commas and keeps the text
	 * before any parenthesis, each mapped to flag "0". Example: "lisi(x)" becomes the key "lisi".
	 */
	private JSONObject getNewOperateJSON() throws JSONException {
        String allSender = getAllSender(true).toString();
        String[] allNewSender = allSender.split(",");
        JSONObject canSelectOperatorJO = new JSONObject();
        for (int i = 0; i < allNewSender.length; i++) {
            // 去掉括号及其后的内容
            Pattern p  =  Pattern.compile( "[()]" );
            String[] senderArr = p.split(allNewSender[i]);
            String newSenderStr = senderArr[0];
            canSelectOperatorJO.put(newSenderStr, "0");
        }
        return canSelectOperatorJO;
    }

    private boolean lastNodeUseDataSource() throws JSONException {
        // Starts true, so a previous node with no report controls counts as data-source driven.
        boolean getDataSource = true;
        String preNodeControlJSONStr = process.getNode(currentNodeIdx - 1).getReportControl();
        JSONArray preCtlToOpJSOAry = new JSONArray(preNodeControlJSONStr);
        for (int i = 0; i < preCtlToOpJSOAry.length(); i++) {
            JSONObject preCtlToOpJSObj = preCtlToOpJSOAry.getJSONObject(i);
            String operator = preCtlToOpJSObj.getString("operator");
            if (operator!=null) {
                // Example: "p:1##3##lisi" gives ops[1] "1##3##lisi" and operatorTypeStr "3".
                // An operator without a colon or without a second ## part throws
                // ArrayIndexOutOfBoundsException.
                String[] ops = operator.split(OPERATOR_DELIMITER);
                String type = ops[1];
                String operatorTypeStr = type.split("##")[1];
                int operatorType = Integer.parseInt(operatorTypeStr);
                if (operatorType != DATA_SOURCE) {
                    getDataSource = false;
                }
            }
        }
        return getDataSource;
    }




	/**
	 * 流程任务实例，退回
	 * @param userId
	 * @param changedCellJSON
	 * @param target
	 */
	public void taskBack(long userId, String document, String changedCellJSON, String target) throws Exception {

		// The caller is marked done on the document path and becomes the sender before anything is
		// sent back.
		setCurrentOperatorCompleted(userId, document);

        updateSendInfo(userId);

        // Without changed cells only this instance's flags are reset; nothing is saved or deleted
        // on this branch.
        if (changedCellJSON == null) {
            resetCompleteState();
        } else {
            ProcessTask task = getTask();
            int targetIdx = this.getCurrentNodeIdx();

            if (targetIdx > 0) {
                --targetIdx;
                if ("startTarget".equals(target)) {
                    targetIdx = 0;
                }
                List<ProcessTaskImpl> allTaskImpl = task.getAllProcessTaskImpl(targetIdx);
                for (int i = 0; i < allTaskImpl.size(); i++) {
                    ProcessTaskImpl eachTaskImpl = allTaskImpl.get(i);

                    String completeStateString = eachTaskImpl.getCompleteState();
                    JSONObject completeStateJSObj = new JSONObject(completeStateString);
                    JSONObject indexUnitJSObj = new JSONObject(changedCellJSON);
                    Iterator indexUnitIt = indexUnitJSObj.keys();

                    while (indexUnitIt.hasNext()) {
                        String indexStr = Utils.objectToString(indexUnitIt.next());
                        if (!completeStateJSObj.has(indexStr)) {
                            continue;
                        }

                        JSONObject completeJSObj = completeStateJSObj.getJSONObject(indexStr);
                        JSONArray completeJSOAry = indexUnitJSObj.getJSONArray(indexStr);

                        for (int j = 0; j < completeJSOAry.length(); j++) {
                            JSONObject userJSObj = completeJSOAry.getJSONObject(j);
                            String authority = userJSObj.optString("value");
                            if (completeJSObj.has(authority)) {
                                this.fireNodeChange(userId, document, targetIdx, authority);
                                completeJSObj.put(authority, NOT_COMPLETE);
                                // The returned id feeds the next send-back as its sender, which
                                // changes when leapfrog back is enabled.
                                userId = this.sendBackTaskImpl(userId, task, targetIdx, eachTaskImpl, completeStateJSObj);
                            }
                        }
                    }
                }
            }
            // After the reopened instances are saved, this instance is deleted and cleared.
            ProcessTaskImplDAO.getInstance().delete(this);
            this.clear();
        }

	}

	/**
	 * Every key from ProcessManager.getUserOps that appears under reportPath is set to COMPLETE; a
	 * null or unknown path leaves the flags as they were. Only the in-memory string changes.
	 */
	public void setCurrentOperatorCompleted(long userId,String reportPath) throws Exception {
		JSONObject completeStateJSONObj = new JSONObject(completeState);
        List<String> accountOperations = ProcessManager.getUserOps(userId);
        // 根据reportPath，更改完成情况
        if (reportPath != null && completeStateJSONObj.has(reportPath)) {
            JSONObject userJSONOBj = completeStateJSONObj.getJSONObject(reportPath);
            Iterator userKeys = accountOperations.iterator();
            while (userKeys.hasNext()) {
                String key = Utils.objectToString(userKeys.next());
                if (!userJSONOBj.has(key)) {
                    continue;
                }
                userJSONOBj.put(key, COMPLETE);
            }
       }
       completeState = completeStateJSONObj.toString();
	}

	private long sendBackTaskImpl(long senderId, ProcessTask task, int targetIdx, ProcessTaskImpl eachTaskImpl, JSONObject completeStateJSObj) throws Exception {

		long svrUsrId = senderId;
        // The reopened instance inherits this instance's route, batch id and notes so its history
        // continues.
        eachTaskImpl.setNodeRoute(nodeRoute);
        eachTaskImpl.setFrTaskId(this.frTaskId);
        eachTaskImpl.setNote(this.getNote());
        eachTaskImpl.initCompleteState(completeStateJSObj.toString());
        eachTaskImpl.setCurrentNodeIdx(targetIdx);
        eachTaskImpl.updateSendInfo(svrUsrId);
        if (leapfrogBack()) {
        	// With leapfrog back, the recorded operator becomes the first user of node targetIdx +
        	// 1 instead of the caller.
        	svrUsrId = task.getAllProcessOperator(targetIdx + 1).getAllUserId()[0];
        }
        eachTaskImpl.setOperatorOffset(svrUsrId);
        eachTaskImpl.setOperatorOffsetName(ProcessUtils.getUserNameById(svrUsrId));
        // The DATA_SOURCE state marks the instance as sent back, so its next forward goes through
        // backTaskToNext.
        eachTaskImpl.setState(ProcessTaskImpl.DATA_SOURCE);
        if (task.isTaskNameCalculateOnce()) {
        	eachTaskImpl.setName(this.name);
        }
        this.updateSendInfo(svrUsrId);
        ProcessTaskImplDAO.getInstance().saveOrUpdate(eachTaskImpl);
        eachTaskImpl.updateAlerted(false);
        eachTaskImpl.startAlertSchedule();

        return svrUsrId;
	}



	/**
	 * 流程任务实例，继续移交下一节点，或者流程结束
	 * @param authority 办理人
	 * @param reportPath 完成情况中对应的键
	 * @param aimState 到下一节点后的状态，-1时使用节点默认状态
	 * @throws Exception
	 */
	public void taskForward(long authority, String reportPath, int aimState) throws Exception {

        // Completion is saved before deciding whether to advance, so the flag persists even when
        // other executors still block the node.
        setCurrentOperatorCompleted(authority, reportPath);

        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);

        // A node that does not need everyone, or has one operator, advances on any one completion
        // unless the instance was sent back; otherwise every flag must be set.
        boolean directToNext = isDirectToNext() && !isSentBackTask();	//非驳回任务，且不需要所有人完成或只有一个人的操作节点
        if (directToNext || checkAllComplete()) {		//或者操作节点的所有人都完成了任务

	        updateSendInfo(authority);
			// At the last node the task may close; elsewhere it moves on and this instance's alert
			// and remind toasts are marked processed.
			if (isLastNode()) {		//已到流程的最后一个节点
				dealWithLastNode(authority, reportPath, aimState);
			} else {	//流程未走到最后一个节点
				nodeToNext(authority, reportPath, aimState);
				updateMessageProcessed();
			}
		}
	}

	/* 被退回任务需要所有人都完成才跳转下一节点 */
	private boolean isSentBackTask() {
		return this.state == DATA_SOURCE;
	}

	/* 只需要任一办理者完成即可跳转下一节点 */
	private boolean isDirectToNext() throws Exception {
		// getOperatorNumFromCurrentNodeIdx counts the operators of the node's first report
		// control.
		return !this.needAllComplete || getOperatorNumFromCurrentNodeIdx() == CURRENT_OPERATOR;
	}

	/**
	 * One id per route point, in route order. Example: [{"0":"lisi"},{"1":"wang"}] gives the ids
	 * of lisi and wang; repeated points give repeated ids.
	 */
	public Long[] getRouteNodeOperatorIds() throws Exception {
		Long[] routePoints;
		String nodeRoute = getNodeRoute();
		JSONArray array = new JSONArray(nodeRoute);
		routePoints = new Long[array.length()];
       	 	for (int i = 0; i < array.length(); i++) {
            		JSONObject node = array.getJSONObject(i);
			Iterator ki = node.keys();
			while(ki.hasNext()) {
				String idx = Utils.objectToString(ki.next());
				// 每一个路线点可能因为多级退回，而多次重复出现
				long Id = ProcessUtils.getUserIdFromStr(node.getString(idx));
				routePoints[i] = Id;
			}
		}
		return routePoints; 
	}

	public int getOperatorNumFromCurrentNodeIdx() throws Exception {
		String[] nodeArr = getNodeArrFromProcess();
		// The node is reloaded through the DAO by its id in the process node array; a missing node
		// gives 0, and a node without controls throws.
		long currentNodeId = ProcessUtils.getIdFromStr(nodeArr.length > currentNodeIdx ? nodeArr[currentNodeIdx]: "");

		ProcessNode currentNode = ProcessNodeDAO.getInstance().findByID(currentNodeId);
		if (currentNode != null) {
			String reportControlJSONStr = currentNode.getReportControl();
			JSONArray reportControlJSONArray = new JSONArray(reportControlJSONStr);
			ReportControl eachReportControl = new ReportControl(reportControlJSONArray.getString(0));
			ProcessOperator po = eachReportControl.getOperator();
			return po.getOperatorCount();
		}
		return 0;
	}

	public void initOperateJSON(JSONObject operateJSON) {
		this.operatorJSON = operateJSON.toString();
	}

	/**
	 * Each call parses a fresh object, so changes to it do not reach operatorJSON; use
	 * initOperateJSON or setOperateJSON.
	 */
	public JSONObject getOperateJSON() throws JSONException {
		return new JSONObject(this.operatorJSON);
	}

	/**
	 * 处理最后一个节点
	 */
	private void dealWithLastNode(long authority, String reportPath, int aimState) throws Exception {
		// Closes the task once no other executor blocks it; with several operators that must all
		// finish, leftover instances are pruned first.
		boolean allComplete = lastNodeAllComplete(authority, reportPath, aimState);
        // 最后一个节点，是全完，且不是单人办理
        if (allComplete) {
			if (this.needAllComplete && getOperatorNumFromCurrentNodeIdx() > CURRENT_OPERATOR) {
				dealLastNodeNeedAllComplete(authority);
			}
			this.taskClose(authority, false);
		}
	}

	private void dealLastNodeNeedAllComplete(long userId) throws Exception {
		// Stops entirely at the first completion entry whose text contains ROLE_DIFF; otherwise
		// last-node instances whose entry lacks this user's name are deleted.
		List<ProcessTaskImpl> sameTaskImpls = getProcessTask().getAllProcessTaskImpl(taskId);
		for (int i = 0, len = sameTaskImpls.size(); i < len; i++) {
			ProcessTaskImpl iTaskImpl = sameTaskImpls.get(i);
			if (iTaskImpl.isLastNode()) {
				String completeStateString = iTaskImpl.getCompleteState();
				JSONObject completeStateJSObj = new JSONObject(completeStateString);
				Iterator it = completeStateJSObj.keys();
				while(it.hasNext()){
					  String key = Utils.objectToString(it.next());
					  JSONObject tmpObj = completeStateJSObj.getJSONObject(key);
					  String tmpStr = tmpObj.toString();
					  if(tmpStr.contains(ROLE_DIFF)){
						  return;
					  }
					  boolean hasUser = tmpObj.has(ProcessUtils.getUserNameById(userId));
					  if(hasUser){
						 continue;
					  }else{
						  ProcessTaskImplDAO.getInstance().delete(iTaskImpl);
	                	  ProcessManager.removeTask(iTaskImpl.getId());
					  }
				}
			}
		}
	}

	private boolean lastNodeAllComplete(long authority, String reportPath, int aimState) throws Exception {

		boolean allComplete = true;
		// Only all-must-finish nodes with several operators need checking; otherwise the result
		// stays true.
		if(this.needAllComplete && getOperatorNumFromCurrentNodeIdx() > CURRENT_OPERATOR){//需要所有人办理、节点有多个执行人
			ProcessTask pt = getProcessTask();
			List<ProcessTaskImpl> sameTaskImpls = pt.getAllProcessTaskImpl(taskId);
			Iterator it = sameTaskImpls.iterator();
			//遍历任务实例，取出自己处理过的任务实例
			while(it.hasNext()){
				ProcessTaskImpl iTaskImpl = (ProcessTaskImpl) it.next();
				String completeStateString = iTaskImpl.getCompleteState();
				JSONObject completeStateJSObj = new JSONObject(completeStateString);
				Iterator itJsonKey = completeStateJSObj.keys();
				while(itJsonKey.hasNext()){//遍历一个ProcessTaskImpl中所有节点
					  String key = Utils.objectToString(itJsonKey.next());
					  JSONObject tmpObj = completeStateJSObj.getJSONObject(key);
					  if(tmpObj.has(ProcessUtils.getUserNameById(authority))){
						  it.remove();
						  break;
					  }
				 }
			}
			int count = sameTaskImpls.size();
			for(int i = 0; i<count; i++){
				ProcessTaskImpl  skipProcessTaskImpl = sameTaskImpls.get(i);
				allComplete = taskCompleted(authority,skipProcessTaskImpl) && allComplete;
			}

		}
		return allComplete;
	}

	/**
	 * Entries naming the acting user are skipped; the first NOT_COMPLETE flag elsewhere makes the
	 * result false.
	 */
	private boolean taskCompleted(long authority, ProcessTaskImpl skipProcessTaskImpl) throws JSONException {
		boolean allComplete = true;
		String completeStateString = skipProcessTaskImpl.getCompleteState();
		JSONObject completeStateJSObj = new JSONObject(completeStateString);
		Iterator itJsonKey = completeStateJSObj.keys();
		while(itJsonKey.hasNext()){//遍历一个ProcessTaskImpl中所有节点
			  String key = Utils.objectToString(itJsonKey.next());
			  JSONObject tmpObj = completeStateJSObj.getJSONObject(key);
			  if(tmpObj.has(ProcessUtils.getUserNameById(authority))){
				  continue;
			  }else{
				  Iterator it = tmpObj.keys();
				  while(it.hasNext()){
					  String user = Utils.objectToString(it.next());
					  int value = tmpObj.getInt(user);
					  if(NOT_COMPLETE == value){
						  allComplete = false;
						  return allComplete;
					  }
				  }
			  }
			 }
		return allComplete;
	}

	/**
     * 继续移交下一节点
     *
     * @param authority 当前办理人
     * @param reportPath
	 * @throws Exception
     */
	private void nodeToNext(long authority, String reportPath, int aimState)
			throws Exception {

		ProcessTask task = getProcessTask();

		//获取下一节点当前流程所有实例
		List<ProcessTaskImpl> allTaskImpl = task.getAllProcessTaskImpl(this.getCurrentNodeIdx() + 1);

		//判断是驳回到下一节点任务还是顺序任务
		if(isSentBackTask()){//被退回的任务
			this.backTaskToNext(task, allTaskImpl, authority, aimState, reportPath);
		}else{//顺序任务
			normalTaskToNext(authority, reportPath, aimState, task, allTaskImpl);
		}
	}

	/**
	 * Always reads the task fresh through the DAO, unlike initProcessTask, which caches it in
	 * task.
	 */
	private ProcessTask getProcessTask() throws Exception {
		long id = ProcessUtils.getTreatedTaskId(this.taskId);
		return ProcessTaskDAO.getInstance().findByID(id);
	}

	private void normalTaskToNext(long authority, String reportPath, int aimState,
			ProcessTask task, List<ProcessTaskImpl> allTaskImpl)
			throws Exception {
		// For each next-node instance, one of three strategies runs per pending operator and the
		// resulting instance gets aimState, or its default state when aimState is -1, before
		// update.
		int count = allTaskImpl.size();
		//遍历下一节点当前流程所有实例
		for (int i = 0; i < count; i++) {
		    ProcessTaskImpl tmpTaskImpl = allTaskImpl.get(i);
		    tmpTaskImpl.setFrTaskId(this.frTaskId);
		    /**
		     * 去掉后续实例中也含有的执行人
		     */
		    JSONObject uniqueOperatorJSONObj = getFilteredOperateJSON(allTaskImpl, count, i, tmpTaskImpl);

		    ProcessOperator[] operatores = tmpTaskImpl.getNodeUnderTaker(this.getCurrentNodeIdx() + 1);
		    for (int j = 0; j < operatores.length; j++) {

			    ProcessTaskImpl targetTaskImpl = null;
		    	if(tmpTaskImpl.isUseDataSource() ){//节点使用数据源
		    		targetTaskImpl =  dataSourceTaskToNext(task, tmpTaskImpl, uniqueOperatorJSONObj,authority,reportPath);

				} else {
					//需要所有办理者完成
			        if (this.needAllComplete && getOperatorNumFromCurrentNodeIdx() > ProcessTaskImpl.CURRENT_OPERATOR) {

			        	targetTaskImpl  = allCompleteTaskToNext(task,i,tmpTaskImpl,count,authority,reportPath);

			        } else {
					    targetTaskImpl = notAllCompleteTaskToNext(task,i,count,tmpTaskImpl,authority,reportPath);
				    }
				}
				if(aimState != -1){
					targetTaskImpl.setState(aimState);
				}else{
					targetTaskImpl.setState(targetTaskImpl.getDefaultState());
				}
				ProcessTaskImplDAO.getInstance().update(targetTaskImpl);
		    }

		}
	}

	private JSONObject getFilteredOperateJSON(List<ProcessTaskImpl> allTaskImpl, int count,
			int i, ProcessTaskImpl tmpTaskImpl) throws JSONException {
		JSONObject uniqueOperatorJSONObj = tmpTaskImpl.getOperateJSON();
	    for (int k = i + 1; k < count; k++) {
	        ProcessTaskImpl tmpTaskImpl_k = allTaskImpl.get(k);
	        JSONObject uniqueOperatorJSONObj_k = tmpTaskImpl_k.getOperateJSON();
	        Iterator iterator = uniqueOperatorJSONObj.keys();
	        while (iterator.hasNext()) {
	            if (uniqueOperatorJSONObj_k.has(iterator.next().toString())) {
	                iterator.remove();
	            }
	        }
	    }
		return uniqueOperatorJSONObj;
	}

	/**
	 * 遍历任务实例，取出退回任务目标实例
	 */
	private void backTaskToNext(ProcessTask task, List<ProcessTaskImpl> allTaskImpl, long userId,int aimState, String reportPath)  {
		// Only the first next-node instance pending for the user named in operatorOffsetName is
		// issued, and the method returns right after; any exception is logged and nothing
		// propagates.
		try{
			List<ProcessTaskImpl> allTaskImpls = task.getAllTaskImpl();
			for (int i = 0; i < allTaskImpl.size(); i++) {
		        ProcessTaskImpl tmpTaskImpl = allTaskImpl.get(i);
		        boolean isUnderTask = tmpTaskImpl.isUnderTakeBy(ProcessUtils.getUserIdFromStr(this.operatorOffsetName));
		        if(isUnderTask){
		        	List<ProcessTaskImpl> completeList = new ArrayList<ProcessTaskImpl>();
		        	if(this.isAllComplete(allTaskImpls,completeList) || this.isDirectToNext()){
		        		// 只需任一办理者完成时，仅删除当前实例
			        	if(this.isDirectToNext()){
			        		completeList = new ArrayList<ProcessTaskImpl>();
			        		completeList.add(this);
			        	}
			        	deleteTaskImpl(completeList,true, false);
		        		ProcessTaskImpl targetTaskImpl = allTaskImpl.get(i);
		        		taskToIssue(task, targetTaskImpl, userId, reportPath);
		        		if(aimState != -1){
							targetTaskImpl.setState(aimState);
						}else{
							targetTaskImpl.setState(targetTaskImpl.getDefaultState());
						}
						ProcessTaskImplDAO.getInstance().saveOrUpdate(targetTaskImpl);
		        		return;
					}
		        }
			}
		}catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

	}

	/**
	 * 同一办理人的实例是否都已完成，已完成的实例放入completeList
	 * @param allTaskImpl
	 * @param completeList
	 */
	private boolean isAllComplete(List<ProcessTaskImpl> allTaskImpl,
			List<ProcessTaskImpl> completeList) throws Exception {
		// Walks instances with the same operator id or name, collecting complete ones and stopping
		// at the first incomplete; the result is that of the last one checked, so no match gives
		// false.
		boolean isAllComplete = false;
		for(int i =0;i< allTaskImpl.size();i++){
			ProcessTaskImpl tmpTaskImpl = allTaskImpl.get(i);
			boolean sameOperator = tmpTaskImpl.getOperatorOffset() == this.operatorOffset || ComparatorUtils.equals(tmpTaskImpl.getOperatorOffsetName(), this.operatorOffsetName);
			if(sameOperator){
				isAllComplete = tmpTaskImpl.isCompleted();
				if(isAllComplete){
					completeList.add(tmpTaskImpl);
				}else{
					break;
				}
			}
		}
		return isAllComplete;
	}

	/**
	 * 本节点所有执行者的实例都存在时，才删除这些实例并派发下一节点
	 *
	 * @param task
	 * @param i
	 * @param tmpTaskImpl
	 * @param count
	 * @param authority
	 * @return
	 * @throws Exception
	 */
	private ProcessTaskImpl allCompleteTaskToNext(ProcessTask task, int i,
			ProcessTaskImpl tmpTaskImpl, int count, long authority, String reportPath) throws Exception {
		// Returns this unchanged when some executor of the current node has no instance yet (a
		// null entry); then nothing is deleted or issued.
		ProcessTaskImpl targetTaskImpl = this;
		ProcessOperator op = task.getAllProcessOperator(this.getCurrentNodeIdx());
		String[] allExecutorArr = op.getIds();
		int opCount = op.getOperatorCount();
		boolean allCompleted = true;
		//批量删除
		List list =  new ArrayList();
		for(int j = 0;j < opCount;j++){
			List<ProcessTaskImpl> toDelTaskImpl = op.isRole() ?
					task.getProcessTaskImplByRole(allExecutorArr[j],currentNodeIdx) :
					task.getProcessTaskImplByUsername(allExecutorArr[j],this.getCurrentNodeIdx(),tmpTaskImpl);
			for(int k = 0;k < toDelTaskImpl.size();k++){
				if(toDelTaskImpl.get(k) != null){
					list.add(toDelTaskImpl.get(k));
				}else{
					allCompleted = false;
					break;
				}
			}
		}

		if(allCompleted){
			//最后一个实例时才删除
			boolean isLastInstance = i == count - 1;
			deleteTaskImpl(list,isLastInstance,false);
			targetTaskImpl = tmpTaskImpl;
			taskToIssue(task, tmpTaskImpl, authority, reportPath);
		}

		return targetTaskImpl;
	}

	/**
	 * 分离下游任务并派发
	 */
	private void taskToIssue(ProcessTask task, ProcessTaskImpl tmpTaskImpl, long authority, String reportPath) throws Exception {
		// The route change is recorded before the target's fields are overwritten, using the
		// operator named in the target's completeState.
		String completeStateString = tmpTaskImpl.getCompleteState();
		fireNodeChange(authority, reportPath, this.currentNodeIdx + 1,this.getNodeOperatorFromCompleteState(completeStateString));
        if (taskNameCalculateOnce()) {
        	tmpTaskImpl.setName(this.name);
        }
		tmpTaskImpl.setNodeRoute(this.nodeRoute);
		tmpTaskImpl.setTaskId(this.taskId);
		tmpTaskImpl.setFrTaskId(this.frTaskId);
        tmpTaskImpl.setNote(this.getNote());
        tmpTaskImpl.setSenderId(authority);
        tmpTaskImpl.setSender(ProcessUtils.getUserNameById(authority));
        tmpTaskImpl.setSendTime(new Date());
        tmpTaskImpl.setCurrentNodeIdx(this.currentNodeIdx + 1);

		task.issueTask(tmpTaskImpl);
	}

	/**
	 * Returns the last executor key across all entries. Example: {"a.cpt":{"lisi":0}} gives
	 * "lisi"; "{}" gives "".
	 */
	String getNodeOperatorFromCompleteState(String completeState) throws JSONException {
		JSONObject nextNodeUnitList = new JSONObject(completeState);
		Iterator it = nextNodeUnitList.keys();
		String nodeOperator = "";
		while(it.hasNext()){
			JSONObject nodeObj = nextNodeUnitList.getJSONObject(it.next().toString());
			Iterator i = nodeObj.keys();
			while(i.hasNext()){
				nodeOperator = Utils.objectToString(i.next());
			}
		}
		return nodeOperator;
	}

	/**
	 * 最后一个实例时删除当前实例，然后派发下一节点
	 * @param task
	 * @param i
	 * @param count
	 * @param tmpTaskImpl
	 * @param authority
	 * @return
	 * @throws Exception
	 */
	private ProcessTaskImpl notAllCompleteTaskToNext(ProcessTask task, int i,
			int count, ProcessTaskImpl tmpTaskImpl, long authority, String reportPath) throws Exception {
		// This instance is deleted only in the last iteration, so earlier iterations still use its
		// fields for issuing.
		if (i == count - 1) {//最后一个实例时删除当前实例
			ProcessTaskImplDAO.getInstance().delete(this);
			this.clear();
		}
		taskToIssue(task, tmpTaskImpl, authority, reportPath);
		return tmpTaskImpl;
	}


	/**
	 *  本节点完成情况json中是否所有的人，都已完成本节点的任务
	 */
	private boolean isCompleted() throws Exception {

		// Every flag must be non-zero; an empty map counts as complete.
		String completeStateString = this.getCompleteState();
		JSONObject completeStateJSObj = new JSONObject(completeStateString);
		Iterator completeStateJSObjkeys = completeStateJSObj.keys();
		boolean isCompleted = true;

		while(completeStateJSObjkeys.hasNext()){
			String c_idx = Utils.objectToString(completeStateJSObjkeys.next());
			JSONObject c_idx_JSObj = completeStateJSObj.getJSONObject(c_idx);
			Iterator c_idx_JSObjkeys = c_idx_JSObj.keys();
			while(c_idx_JSObjkeys.hasNext()){
				String nodeExecutor = Utils.objectToString(c_idx_JSObjkeys.next());
				int isComplete = c_idx_JSObj.getInt(nodeExecutor);
				if(isComplete == ProcessTaskImpl.NOT_COMPLETE){
					isCompleted = false;
				}
			}
		}

		return isCompleted;
	}

	private ProcessTaskImpl dataSourceTaskToNext(ProcessTask task, ProcessTaskImpl tmpTaskImpl, JSONObject uniqueOperatorJSONObj, long authority, String reportPath) throws Exception {
		ProcessTaskImpl targetTaskImpl = this;

		String authorityName = ProcessUtils.getUserNameById(authority);
		// Nothing is issued unless the acting user, or one of the user's roles, is among the
		// filtered operators.
		boolean isContainsKey = validateOperateJSON(uniqueOperatorJSONObj, authority, authorityName);

        if (isContainsKey) {
            boolean isAllComplete = true;

            List<ProcessTaskImpl> allTaskImpl = new ArrayList<ProcessTaskImpl>();

            List<String> nodeRoutes = task.getFullNodeRoutes();
            List<ProcessTaskImpl> allTaskImpls = task.getAllTaskImpl();

        	//不需要所有人完成时只处理当前办理人，否则遍历所有执行人
			List<String> previousNodeNames = new ArrayList<String>();
            previousNodeNames.add(authorityName);

    		Iterator nodeNameIt = previousNodeNames.iterator();
    		// Without the all-must-finish rule only the acting user's previous instances are
    		// gathered; with it every filtered operator is.
    		if(needAllComplete){
    			nodeNameIt = uniqueOperatorJSONObj.keys();
    		}

            while (nodeNameIt.hasNext()) {
            	String previousNodeName = (String) nodeNameIt.next();

    			List<ProcessTaskImpl> taskImplsPreNodes = null;
   				if(ReportDelimiter.containsRoleDelimiter(previousNodeName)){
   					taskImplsPreNodes = task.getProcessTaskImplByRole(previousNodeName, this.currentNodeIdx);
   				}else if(!hasRelatedTaskImpl(nodeRoutes, allTaskImpls, previousNodeName)){
       				continue;
       			} else {
       				taskImplsPreNodes = task.getProcessTaskImplByUsername(previousNodeName, this.currentNodeIdx, tmpTaskImpl);
       			}

               for (int k = 0; k < taskImplsPreNodes.size(); k++) {
                   if (taskImplsPreNodes.get(k) != null) {
                       allTaskImpl.add(taskImplsPreNodes.get(k));
                   } else if (this.needAllComplete && getOperatorNumFromCurrentNodeIdx() > CURRENT_OPERATOR) {//需要所有办理者完成
                       isAllComplete = false;
                       break;
                   }
               }
           }

            if (isAllComplete) {
            	// The third argument true keeps every note of the gathered instances when merging.
            	deleteTaskImpl(allTaskImpl,true,true);
            	targetTaskImpl = tmpTaskImpl;
            	targetTaskImpl.setOperateJSON(uniqueOperatorJSONObj.toString());
            	taskToIssue(task, tmpTaskImpl, authority, reportPath);
			}
        }
		return targetTaskImpl;

    }

	//判断用户跟操作者是否匹配
	private boolean validateOperateJSON(JSONObject uniqueOperatorJSONObj, long authority, String authorityName) {
		// Exact user name match first, then role membership; null or empty operators never match.
		if(uniqueOperatorJSONObj == null || uniqueOperatorJSONObj.length() == 0){
			return false;
		}

		if(uniqueOperatorJSONObj.has(authorityName)){
			return true;
		}else{
			boolean isRoleOperator = containsUserRole(uniqueOperatorJSONObj,authority);
			return isRoleOperator;
		}
	}

	//判断用户所属角色是否在这个节点的操作者中
	private boolean containsUserRole(JSONObject uniqueOperatorJSONObj, long authority) {
		// Company roles are checked across all the user's departments, custom roles directly; keys
		// of other role types never match.
		boolean containsUserRole = false;
		Iterator it = uniqueOperatorJSONObj.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			if(!isRoleStr(key)){
				continue;
			}
			long type = parseRoleType(key);
			long roleId = parseRoleId(key);
			PlatformProvider manager = ProcessUtils.P();
			//判断当前用户所属部门职务是否与流程节点绑定的角色匹配
			if(type == ProcessOperator.ROLE_COMPANY){
				long[] comRoles = manager.getCompanyRolesByUserIdWithAllDepartment(authority);	
				containsUserRole =  ArrayUtils.contains(comRoles, roleId);
				if(containsUserRole){
					return containsUserRole;
				}
			}else if(type == ProcessOperator.ROLE_CUSTOM){//判断当前用户角色是否与流程节点绑定的自定义角色匹配
				long[] customRoles = manager.getCustomRolesByUserId(authority);
				containsUserRole = ArrayUtils.contains(customRoles, roleId);
				if(containsUserRole){
					return containsUserRole;
				}
			}
		}

		return containsUserRole;

	}

	/**
	 * 角色类型
	 */
	private long parseRoleType(String roleString) {
		return Long.parseLong(ReportDelimiter.getRoleType(roleString));
	}

	/**
	 * 角色id
	 */
	private long parseRoleId(String roleString) {
		return Long.parseLong(ReportDelimiter.getRoleId(roleString));
	}

	private boolean isRoleStr(String str){
		return ReportDelimiter.containsRoleDelimiter(str);
	}


	private boolean hasRelatedTaskImpl(List<String> nodeRoutes,
			List<ProcessTaskImpl> allTaskImpls, String previousNodeName) {
		// True when any instance's concatenated full route contains the name as a substring.
		boolean isContained = false;
		for(int k = 0;k < allTaskImpls.size();k++){
			ProcessTaskImpl taskImpl = allTaskImpls.get(k);
			String allNodeRoute = taskImpl.getFullNodeRoute(nodeRoutes);
			if(allNodeRoute.contains(previousNodeName)){
				isContained = true;
				break;
			}
		}
		return isContained;
	}

	/**
	 * Concatenates, without separators, every full route containing this instance's operator.
	 * Example: routes "lisi,wang" and "zhao,wang" with operator "wang" give "lisi,wangzhao,wang".
	 */
	public String getFullNodeRoute(List<String> nodeRoutes){
		String allNodeRoute = "";

		try {
			String nodeOperator = this.getNodeOperatorFromCompleteState(this.getCompleteState());
			for(String nodeRoute : nodeRoutes){
				if(nodeRoute.contains(nodeOperator)){
					allNodeRoute += nodeRoute;
				}
			}
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage());
		}

		return allNodeRoute;
	}

	private void deleteTaskImpl(List<ProcessTaskImpl> allTaskImpl, boolean isIssueOver,boolean isDirectToNext) throws Exception {

		// resetIdx tracks the instance with the longest route; ties keep the earliest, and its
		// route becomes this instance's route below.
		int latestRouteIdx = 0;
		int resetIdx = 0;
		JSONArray issuedNotes = new JSONArray();
		for(int i =0;i<allTaskImpl.size();i++){

			ProcessTaskImpl tmpTaskImpl = allTaskImpl.get(i);
			String sonTaskNote = tmpTaskImpl.getNote();
			int delIdx = tmpTaskImpl.getCurrentRouteIdx();
			if(delIdx > latestRouteIdx) {
				latestRouteIdx = delIdx;
				resetIdx = i;
			}

			JSONArray sonTaskNoteJsonArray = sonTaskNote == null ? new JSONArray() : new JSONArray(sonTaskNote);
			//拼接批注
			for(int d = 0;d < sonTaskNoteJsonArray.length();d++){
				JSONObject obj = sonTaskNoteJsonArray.getJSONObject(d);
				int nodeIdx = obj.getInt(SON_TAG_NODE_IDX);
				// All notes of the first instance are kept; later instances contribute only notes
				// at or after their route index, unless isDirectToNext keeps them all.
				if(nodeIdx >= delIdx || i == 0 || isDirectToNext){
					issuedNotes.put(obj);
				}
			}

			if(isIssueOver){
				ProcessTaskImplDAO.getInstance().delete(tmpTaskImpl);
				tmpTaskImpl.clear();
			}
		}
		// This instance's note is replaced by the merged list, which holds its own notes only when
		// it is in the list.
		this.setNote(issuedNotes.toString());
        if(allTaskImpl.size() > resetIdx) {
        	this.setNodeRoute(allTaskImpl.get(resetIdx).getNodeRoute());
        }
	}

	/**
	 * 任务转发成功，更改发送人
	 */
	private void updateSendInfo(long authority) {
        // In memory only; the caller's next save persists it.
        this.senderId = authority;
        this.sender = ProcessUtils.getUserNameById(authority);
        this.sendTime = new Date();
    }

	/**
	 * 结束任务时，调用。任务结束时，（active --> close）
	 *
	 * @throws Exception
	 */
	public void taskClose(long authority) throws Exception {
		taskClose(authority, true);
	}

	/**
	 * Public closing validates the caller; the internal close from dealWithLastNode skips it.
	 * State 4 is what isClosed tests.
	 */
	private void taskClose(long authority, boolean needValidation) throws Exception {
		if (needValidation) {
            checkValidBeforeMove(authority);
		}

		updateSendInfo(authority);
		setState(4);
		ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
		// 结束时相应操作
		fireTaskClose();
	}

    /**
     * 任务二级任务分发。分发此任务下的子任务（子任务完成之前，父任务不能移动）
     *
     * @param authority
     *            当前用户
     * @param sonTaskId
     *            子任务id
     */
	public void taskDistribute(long authority, long sonTaskId) throws Exception {

		// Only a pending undertaker may distribute; the entry records node, user and son task, and
		// only the sonTaskId column is updated.
		checkValidBeforeOperate(authority);

        JSONArray array;
        if (this.sonTaskId == null) {
            array = new JSONArray();
        } else {
            array = new JSONArray(this.sonTaskId);
        }

        JSONObject jo = new JSONObject();
        jo.put(SON_TAG_NODE_IDX, currentNodeIdx);
        jo.put(SON_TAG_USER_ID, authority);
        jo.put(SON_TAG_ID, sonTaskId);

        array.put(jo);
        this.sonTaskId = array.toString();
        ProcessTaskImplDAO.getInstance().updateSonTask(id, this.sonTaskId);
    }

    /**
     * 暂存当前任务结果到数据库
     *
     * @param authority
     *            操作用户或角色
     * @param sessionID
     *            会话id
     */
	public void taskStash(long authority, String sessionID) throws Exception {

        // Needs the caller to be pending at this node but, unlike moving, does not wait for son
        // tasks.
        checkValidBeforeOperate(authority);

		// The session's result book is stored as JSON under this user, this instance and the book
		// path.
		ReportSessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		JSONArray sessionIDInforArray = sessionIDInfor.parseResultBookToJsonArray();
		StashDataDAO.getInstance().saveOrUpdate(authority, id, sessionIDInfor.getBookPath(), sessionIDInforArray.toString());
	}

	/**
	 * 流程任务实例，继续移交下一节点
	 */
	public void taskPass(long authority, String reportPath, int targetIdx) throws Exception {
        checkValidBeforeMove(authority, targetIdx);
		// The value of EMPTY_OPERATORJSON is passed as aimState, so the next node gets that state.
		// targetIdx only feeds the node check above.
		taskForward(authority, reportPath, ProcessTaskImpl.EMPTY_OPERATORJSON);
	}

	/**
	 * 流程任务实例，推进一节点
	 */
	public void taskReport(long authority ,String reportPath, int targetIdx) throws Exception {
        checkValidBeforeMove(authority, targetIdx);
        // -1 makes the next node take its default state; targetIdx only feeds the node check.
        taskForward(authority, reportPath, -1);
	}

	/**
	 * 判断authority是否有操作的权限，taskdistribute与taskstash不需要检测子任务完成与否
	 */
    private void checkValidBeforeOperate(long authority) throws Exception {
        // Raises the localized no-property error when the caller is not pending at the current
        // node.
        if (!ArrayUtils.contains(getCurrentUnderTakerIds(), authority)) {
			throw new Exception(Inter.getLocText("FR-Engine_RP_No_Property"));
		}
    }

    /**
     * 判断authority是否有权利行为操作，并且校验子任务是否完成
     *
     * @param authority
     *            用户权限
     */
    public void checkValidBeforeMove(long authority) throws Exception {
        checkValidBeforeMove(authority, -1);
    }

    /**
     * 判断authority是否有权利行为操作，并且校验子任务是否完成（必须满足，子任务完成之后，才能完成父任务的当前操作）
     *
     * @param authority
     *            用户权限
     * @param targetIdx
     *            目标节点，只能是当前节点
     */
    public void checkValidBeforeMove(long authority, int targetIdx) throws Exception {
        // -1 skips the node check; any other index must equal currentNodeIdx. Then the caller must
        // be pending, and son tasks they distributed at this node must be finished.
        if (targetIdx >= 0 && targetIdx > currentNodeIdx) {
            throw new Exception("invalid node");
        }
        if (targetIdx >= 0 && targetIdx < currentNodeIdx) {
            throw new Exception("completed node");
        }
        if (!isUnderTakeBy(authority)) {
            throw new Exception(Inter.getLocText("FR-Engine_RP_NO_Privilege"));
        }
        if (!sonTaskComplete(authority)) {
            throw new Exception(Inter.getLocText("FR-Engine_RP_Son_Task_Not_Complete"));
        }
    }

	/**
	 * 检查所有由本任务引发分发的 -- 子任务-- 的分发是否完成
	 */
    private boolean sonTaskComplete(long userId) {
        // Only entries for this node and user count; deleted son tasks are ignored, and a parse
        // error is logged and treated as complete.
        if (sonTaskId == null) {
            return true;
        }
        try {
			JSONArray array = new JSONArray(sonTaskId);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				if (jo.getInt(SON_TAG_NODE_IDX) != currentNodeIdx || jo.getInt(SON_TAG_USER_ID) != userId) {
					continue;
				}
				long sonTaskId = ProcessUtils.getTreatedTaskId(jo.getLong(SON_TAG_ID));
				ProcessTask sonTask = ProcessTaskDAO.getInstance().findByID(sonTaskId);
				if (sonTask == null) {
					// 子任务已经被删除了
					continue;
				}
				if (!sonTask.isIssueOver()) {
					// 被分发的子任还没分发完
					return false;
				}
				List<ProcessTaskImpl> impls = sonTask.getAllTaskImpl();
				for (ProcessTaskImpl impl : impls) {
					if (!impl.isClosed()) {
						// 被分发的子任务还在办理中
						return false;
					}
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return true;
		}

		return true;
	}

	/**
	 * 节点移交时更新nodeRoute
	 */
	private void fireNodeChange(long senderUserId, String documentName, int nextNodeIdx,String operatorName) {
	    // Example: route [{"0":""}] at node 0, sender lisi, next node 1 with operator wang becomes
	    // [{"0":"lisi"},{"1":"wang"}]; if the last point is already nextNodeIdx, only its operator
	    // is replaced.
	    try {
            JSONArray array = new JSONArray(this.nodeRoute);

            if (array.length() > 0) {
                int routeIdx = array.length() - 1;
                JSONObject node = array.getJSONObject(routeIdx);
                int currentNodeRoute = getNodeIdxFromNode(node);
                // The point of the node being left names the user who acted there.
                if (currentNodeRoute == currentNodeIdx) {
                    node.put(String.valueOf(currentNodeRoute), ProcessUtils.getUserNameById(senderUserId));
                }
                if (currentNodeRoute != nextNodeIdx) {
                    addRouteNode(array, nextNodeIdx, operatorName);
                } else {
                    updateRouteNode(node, currentNodeRoute, operatorName, array, routeIdx);

                }
            } else {
                addRouteNode(array, nextNodeIdx, operatorName);
            }

            this.nodeRoute = array.toString();
        } catch (Exception e) {
		}

		// 首个节点只需任一人办理时，重置任务id
		if (isNeedUpdateTaskId()) {
			setTaskId(updateTaskId(this.nodeRoute));
		}
	    try{
	    	// The sender's stashed data for this document is dropped once the node changes.
	    	StashDataDAO.getInstance().delete(senderUserId, id, documentName);
	    }catch (Exception ex){

	    }

		// Resetting alerted lets the new node raise its own alert.
		this.updateAlerted(false);
		startAlertSchedule();
	}

	// 首个节点需要所有人完成时，不更新taskId
	private boolean isNeedUpdateTaskId() {
		// Looks only at the first node of the process; a missing node or any error gives false.
		try {
			String[] nodeArr = getNodeArrFromProcess();
			long currentNodeId = ProcessUtils.getIdFromStr(nodeArr.length > 0 ? nodeArr[0] : "");
			ProcessNode currentNode = ProcessNodeDAO.getInstance().findByID(currentNodeId);
			boolean needUpdate = currentNode != null && !currentNode.isNeedAllComplete();
			return needUpdate;
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	// 新taskId = 原始taskId + "00000" + 首个路线点办理人的id（路线点多于一个时）
	private long updateTaskId(String nodeRoute) {
		// Example: treated id 12 with a first route point whose user id is 7 gives 12000007; with
		// one route point the treated id is returned, and a result beyond long range throws
		// NumberFormatException.
		long rawTaskId = ProcessUtils.getTreatedTaskId(getTaskId());
		String newTaskId = String.valueOf(rawTaskId);
		try {
			JSONArray array = new JSONArray(nodeRoute);
			if (array.length() > 1) {
				JSONObject firstNode = array.getJSONObject(0);
				String userId = String.valueOf(ProcessUtils.getUserIdFromStr(firstNode.optString(String.valueOf(0))));
				newTaskId = newTaskId + "00000" + userId;
			}
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return Long.parseLong(newTaskId);
	}

	/**
	 * A JSON error is logged, but the point is still appended, possibly empty.
	 */
	private void addRouteNode(JSONArray routeNodeJSOAry, int idx, String authority) {
		JSONObject routeNodePointJSObj = new JSONObject();
		try {
			routeNodePointJSObj.put(String.valueOf(idx), authority);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		routeNodeJSOAry.put(routeNodePointJSObj);
	}

	private void updateRouteNode(JSONObject lastNodePoint,
			int lastNodeIdx, String nodeOperator, JSONArray routeNodeJSOAry,
			int lastRoutePointIdx) throws JSONException {
		// Rebuilds the point only when the operator differs; removing then appending keeps order
		// only because callers pass the last index.
		String currentNodeOperator = lastNodePoint.getString(String.valueOf(lastNodeIdx));
		if(!ComparatorUtils.equals(currentNodeOperator, nodeOperator)) {
			routeNodeJSOAry.remove(lastRoutePointIdx);
			JSONObject linkedRoutePointJSObj = new JSONObject();
			linkedRoutePointJSObj.put(String.valueOf(lastNodeIdx), nodeOperator);
			routeNodeJSOAry.put(linkedRoutePointJSObj);
		}
	}

	/**
	 * 任务结束，对消息队列的影响
	 */
	private void fireTaskClose() {
		// Toasts are marked processed first; cancel(true) may interrupt a timer task already
		// running.
		updateMessageProcessed();
		// 取消定时器
		if (overTimer != null) {
			overTimer.cancel(true);
		}
		if (alertTimer != null) {
			alertTimer.cancel(true);
		}
	}

	/**
	 * Each toast failure is logged on its own so the rest are still updated.
	 */
	public void updateMessageProcessed() {
		try {
			List<AlertToast> alerts = AlertToastDAO.getInstance().listByFieldValue(
					"taskId",
					id);
			for (AlertToast at : alerts) {
				try {
					AlertToastDeal.getInstance().updateProcessed(at.getId());
				} catch (Exception e) {
					FRContext.getLogger().error("error on update alert");
				}
			}

			List<RemindToast> rms = RemindToastDAO.getInstance().listByFieldValue(
					"taskId",
					id);
			for (RemindToast rt : rms) {
				try {
					RemindToastDeal.getInstance().updateProcessed(rt.getId());
				} catch (Exception e) {
					FRContext.getLogger().error("error on update remind");
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on update toast");
		}
	}

	public void startOverTimeSchedule() {
		try {
        	initProcessTask();
			// A past deadline marks the instance overdue at once; a future one schedules a single
			// run at the deadline.
			final Date preDealDate = deadLine;
			if(preDealDate == null){
				return;
			}
			long afterTime = preDealDate.getTime() - System.currentTimeMillis();
			if (preDealDate.before(new Date())) {
	            dealTaskOverTime();
			} else {
				overTimer = TaskTimerImpl.NOTIFICATION_TIMER.schedule(new TimerTask() {

					@Override
					public void run() {
						dealTaskOverTime();
					}
				}, afterTime, TimeUnit.MILLISECONDS);

			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on overTimeSchedule");
		}
	}

	private void dealTaskOverTime() {
		try {
			// Sets state 5 in memory and writes only the state column; failures are ignored.
			this.state = 5;
			ProcessTaskImplDAO.getInstance().updateState(id, state);
		} catch (Exception e) {
			// nothing
		}
	}

	/**
	 * 给当前任务表单的办理人，做预警功能
	 */
	private void dealTaskAlert(final AlertControl ac) {

		// Emails go out on separate threads with failures ignored; toasts are saved and the user's
		// alerts refreshed. Setting alerted afterwards stops startAlertSchedule from re-raising an
		// alert whose time already passed.
		try {
			long[] underTakers = getCurrentUnderTakerIds();
			for (int i = 0; i < underTakers.length; i++) {
				long user = underTakers[i];
				if (ac.isEmail() || ac.isAll()) {
					final String underTakerEmail = ProcessUtils.getUserEmail(user);			
					final String underTakerEmailTitle = getName();
					final String underTakerEmailContext = getName()
													+ Inter.getLocText("FR-Engine_RP_Have_Come_To_You_For")
													+ ac.getTimeString()
													+ ","
													+ Inter.getLocText("FR-Engine_RP_Deal_With_It_As_Soon_As_Possible");
					Thread sendEmailThread = new Thread(){
						public void run(){
							try {
								 ConfigManager.getProviderInstance().getEmailManager().send(underTakerEmail, underTakerEmailTitle, underTakerEmailContext);
							} catch (Exception e) {
								// nothing
							}
						}
					};
					sendEmailThread.start();
				}
				if (ac.isToast() || ac.isAll()) {
					AlertToast at = new AlertToast(id, taskId, user, ProcessUtils.getUserNameById(user), getName(),
							getUserReportPath(user), deadLine, false);
					at.setCreateTime(new Date());
					AlertToastDeal.getInstance().save(at);
					ProcessManager.checkAlert(user);
				}
			}
			updateAlerted(true);
		} catch (Exception e) {
			FRContext.getLogger().error("error on create alert");
		}

	}

	public void startAlertSchedule() {
		try {
            initReportProcess();
            if (process == null) {
                return;
            }

            // An index beyond the node array throws here and is only logged.
            long id = ProcessUtils.getIdFromStr(process.getNodesArr()[currentNodeIdx]);
			String alertControl = ProcessNodeDAO.getInstance().findByID(id).getAlertControl();
			// The old timer is cancelled before the node's settings are checked, so a node without
			// alert settings leaves no timer running.
			if(alertTimer != null){
				alertTimer.cancel(true);
			}

			if (alertControl == null) {
				return;
			}
			final AlertControl ac = new AlertControl(alertControl);
			if (!ac.isValid()) {
				return;
			}

			Calendar time = Calendar.getInstance();
			// Counts from sendTime, so time already elapsed reduces the delay. Example: sent at
			// 10:00 with two hours configured alerts at 12:00.
			time.setTimeInMillis(sendTime.getTime() + ac.getTimeMil());
			final Date preDealDate = time.getTime();
			if (preDealDate.after(new Date())) {
				alertTimer = TaskTimerImpl.NOTIFICATION_TIMER.schedule(new TimerTask() {

					@Override
					public void run() {
						dealTaskAlert(ac);
					}
				}, preDealDate.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			} else {
				if(alerted){
					return;
				}
				dealTaskAlert(ac);
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on alertSchedule");
		}

	}

	private void makeRemind() {
		// Reads the remind settings from the cached task; email and toast reminders are handled
		// independently.
		String remindControl = this.task.getRemindControl();
		if (remindControl == null) {
			return;
		}
		try {
			RemindControl rc = new RemindControl(remindControl);
			long[] underTakers = getCurrentUnderTakerIds();
			if (rc.isUseEmail()) {
				makeEmailRemind(rc, underTakers);
				
			}
			if (rc.isUseToast()) {
				makeToastRemind(rc, underTakers);
				
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on make remind");
		}

	}

	private void makeEmailRemind(RemindControl rc, long[] underTakers)
			throws Exception {

		EmailManagerProvider emailManager = ConfigManager.getProviderInstance().getEmailManager();
		JSONArray jsonArray = new JSONArray(rc.getEmail_to());

		String email_title = rc.getEmail_title();
		String email_context = rc.getEmail_context();

		for (int i = 0; i < jsonArray.length(); i++) {

			String authority = jsonArray.getString(i);
			//只含数字和分隔符时按办理人发送，含@时视为邮箱地址
			if (authority.matches("[\\d" + ReportDelimiter.getDelimiter() + "]+")) {
				long[] userIds = ProcessOperatorManager.getAllUserId(authority);
				for (int j = 0; j < userIds.length; j++) {
					if (ArrayUtils.contains(underTakers, userIds[j])) {
						String tos = ProcessUtils.getUserEmail(userIds[j]);
						emailManager.send(tos, email_title, email_context);
					}
				}
			} else if (authority.contains("@")) {
				emailManager.send(authority, email_title, email_context);
			}
		}
	}


	private void makeToastRemind(RemindControl rc, long[] underTakers)
			throws Exception {
		JSONArray jsonArray = new JSONArray(rc.getToast_to());
		int jsLen = jsonArray.length();

		for (int i = 0; i < jsLen; i++) {
			// Only pending undertakers get a toast, saved and followed by a refresh of that user's
			// reminders.
			long user = ProcessUtils.getUserIdFromStr(jsonArray.getString(i));
			if(ArrayUtils.contains(underTakers, user)){
				RemindToast rt = new RemindToast(id, taskId, user, ProcessUtils.getUserNameById(user),
											rc.getToast_context(), getUserReportPath(user),
											deadLine, false);
				rt.setCreateTime(new Date());
				RemindToastDeal.getInstance().save(rt);
				ProcessManager.checkRemind(user);
			}
		}
	}

	/**
	 * 任务发出后，触发的一些行为
	 */
	public void onIssue() {
		// Reminders, the offline email check and both timers run in this order each time the
		// instance is issued.
		makeRemind();
		checkAndSendOfflineEmail();//是离线打印的授权操作者时发送邮件通知
		startAlertSchedule();
		startOverTimeSchedule();
	}


	private void checkAndSendOfflineEmail() {
		// Does nothing when no WriteHTMLExporterProvider is registered under its simple class
		// name.
		WriteHTMLExporterProvider singleProvider=(WriteHTMLExporterProvider) ExtraReportClassManager.getInstance().getSingle(WriteHTMLExporterProvider.class.getSimpleName());
		if(singleProvider!=null){
			singleProvider.checkAndSendOfflineEmail(gC.A,gC.B);
		}
	}

	/**
	 * 任务尝试恢复，触发的一些行为
	 */
	public void onResume() {
		// Both timer starters first try to load the task and process, so tryCleanDamageTaskImpl
		// runs after those attempts.
		startOverTimeSchedule();
		startAlertSchedule();
		tryCleanDamageTaskImpl();
	}

	private boolean tryCleanDamageTaskImpl() {
		// An instance whose task or process could not be loaded is removed through clear.
		if (this.task == null || this.process == null) {
			this.clear();

			FRContext.getLogger().error("Removed damage taskImpl " + this.id + " (id).");
			return true;
		}

		return false;
	}

	/**
	 * 返回任务是否已关闭
	 */
	public boolean isClosed() {
		return state == 4;
	}

	private boolean isLastNode() {
		initReportProcess();
		if (process == null) {
			return false;
		}
		// A missing process gives false, so the last-node path is never taken without one.
		return (currentNodeIdx >= process.getNodeCount() - 1);
	}

	/**
	 * 初始化processTask字段
	 */
	private void initProcessTask() {
		try {
        	// Loads by the treated task id only while task is null; failures are logged and leave
        	// it null.
        	if (this.task == null) {
        		long id = ProcessUtils.getTreatedTaskId(taskId);
        		task = ProcessTaskDAO.getInstance().findByID(id);
        	}
		} catch (Exception e) {
			FRContext.getLogger().error("error on init task");
		}
	}

	private String[] getNodeArrFromProcess(){

		initReportProcess();
		if(process != null){
			return process.getNodesArr();
		}
		return new String[0];
	}

	private void initReportProcess() {
		try {

			if (process == null) {
				// The task's own process is preferred; otherwise it is loaded by processId, with
				// failures only logged.
				if (task != null && task.getProcess() != null) {// task包含了process，优先从task获取
					process = task.getProcess();
				} else {
                    process = ReportProcessDAO.getInstance().findByID(processId);
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on init process");
		}
	}

	/**
	 * Updates memory first, then only the alerted column.
	 */
	private void updateAlerted(boolean alerted) {

		this.alerted = alerted;
		try {
			ProcessTaskImplDAO.getInstance().updateAlerted(id, alerted);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public List<ProcessTask> getAllSonTask() {
		List<ProcessTask> sonTaskList = new ArrayList<ProcessTask>();
		if(sonTaskId == null){
        	return sonTaskList;
        }
        try{
            JSONArray array = new JSONArray(sonTaskId);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                // Son tasks that no longer exist are skipped.
                long id = ProcessUtils.getTreatedTaskId(jo.getLong(SON_TAG_ID));
                ProcessTask task = ProcessTaskDAO.getInstance().findByID(id);
                if (task != null) {
                    sonTaskList.add(task);
                }
            }
        }catch(Exception e){
            FRContext.getLogger().error(e.getMessage(), e);
        }
		return sonTaskList;
	}

	public void clear() {
		// Removes the instance from ProcessManager, deletes its row and marks its toasts
		// processed; database errors are logged, and son tasks are still cleared afterwards.
		ProcessManager.removeTask(id);
		/**
		 * 删除实例，并将预警、提醒信息置为已处理
		 */
		try {
			ProcessTaskImplDAO.getInstance().deleteByID(id);

			List<AlertToast> alerts = AlertToastDAO.getInstance().listByFieldValue(
					"taskId",
					id);
			for (AlertToast at : alerts) {
				AlertToastDeal.getInstance().updateProcessed(at.getId());
			}


			List<RemindToast> rms = RemindToastDAO.getInstance().listByFieldValue(
					"taskId",
					id);
			for (RemindToast rt : rms) {
				RemindToastDeal.getInstance().updateProcessed(rt.getId());
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		if (sonTaskId == null) {
			return;
		}

		List<ProcessTask> relatedSonTasks = getAllSonTask();
		for (ProcessTask sonTask : relatedSonTasks) {
			sonTask.clear();
		}
	}

	/**
	 * The shallow Object.clone copy, sharing every referenced object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
