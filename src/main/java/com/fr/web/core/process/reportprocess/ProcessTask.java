/*
 * Represents one issued run of a process and creates, stores and finds its instances. issue builds
 * node 0's instances, gives them one shared batch id and a starting route, then stores each one
 * and starts its timers through issueTask. IssueControl drives issue on a schedule, and onResume
 * restores that schedule after a restart. Instances are found by listing those of the same process
 * and keeping the ones whose task id, with any user suffix removed by ProcessUtils, equals this
 * id. The process is loaded lazily into a transient field, and clear drops the schedule, then the
 * instances, then the row.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * An issued task: one run of a process, the owner of its instances (ProcessTaskImpl).
 */
public class ProcessTask implements ProcessElement, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Shared source of the four random digits that make a batch id.
     */
    private static final Random RANDOM = new Random();

    /**
     * The names match the fields below one for one; schedule is stored too, even though it is
     * package-private.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTask.class,
            new Table("FR_PROCESS_TASK"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)),
            new CommonFieldColumnMapper("processId", -5, new ColumnSize(8), false),
            new CommonFieldColumnMapper("parentId", -5, new ColumnSize(8), false),
            new CommonFieldColumnMapper("creatorId", -5, new ColumnSize(8), false),
            new CommonFieldColumnMapper("name", 12, new ColumnSize(1024), false),
            new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), true),
            new CommonFieldColumnMapper("deadLineDate", 4, new ColumnSize(4), false),
            new CommonFieldColumnMapper("deadLineType", 12, new ColumnSize(8), true),
            new CommonFieldColumnMapper("remindControl", 12, new ColumnSize(2048), true),
            new CommonFieldColumnMapper("issueOver", 16, new ColumnSize(1), false),
            new CommonFieldColumnMapper("leapfrogBack", 16, new ColumnSize(1), false),
            new CommonFieldColumnMapper("taskNameCalculateOnce", 16, new ColumnSize(1), false),
            new CommonFieldColumnMapper("schedule", 12, new ColumnSize(1024), true)}, 0);

    private long id = -1L;
    private long processId = -1L;
    private long parentId = -1L;
    private long creatorId = -1L;
    private String name = "";
    private Date createTime = new Date();
    private int deadLineDate = -1;
    private String deadLineType;
    private String remindControl;
    private boolean issueOver = false;
    private boolean leapfrogBack = false;
    private boolean taskNameCalculateOnce = false;
    // the issue schedule (IssueControl JSON) kept for resuming after a restart
    String schedule;
    /**
     * The cached process, not serialised; loaded on first use by getProcess.
     */
    private transient ReportProcess process;

    public long getId() {
        return id;
    }

    public long getProcessId() {
        return processId;
    }

    public long getParentId() {
        return parentId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getDeadLineDate() {
        return deadLineDate;
    }

    public String getDeadLineType() {
        return deadLineType;
    }

    public String getRemindControl() {
        return remindControl;
    }

    public boolean isIssueOver() {
        return issueOver;
    }

    public boolean isLeapfrogBack() {
        return leapfrogBack;
    }

    public boolean isTaskNameCalculateOnce() {
        return taskNameCalculateOnce;
    }

    /**
     * A found process is cached; a null result is not, so the next call reads again.
     */
    public ReportProcess getProcess() throws Exception {
        if (process == null) {
            process = ReportProcessDAO.getInstance().findByID(processId);
        }
        return process;
    }

    /**
     * Creates and hands out the instances of the first node, all of one batch.
     */
    public void issue() throws Exception {
        // This id followed by four random digits from 1000 to 9999: id 42 and a draw of 537 give
        // 421537. Every node-0 instance gets the same value, marking one batch. An id of 16 or
        // more digits makes the text too long for a long, and parseLong throws.
        long frTaskId = Long.parseLong(id + "" + (1000 + RANDOM.nextInt(9000)));
        // The int literal picks the node version of getAllProcessTaskImpl, which builds new
        // instances; a long would pick the stored-instance version.
        for (ProcessTaskImpl impl : getAllProcessTaskImpl(0)) {
            impl.setFrTaskId(frTaskId);
            // The route starts with node 0 mapped to the operator found from the fresh complete
            // state.
            String lastKey = impl.getNodeOperatorFromCompleteState(impl.getCompleteState());
            impl.setNodeRoute(new JSONArray().put(new JSONObject().put("0", lastKey)).toString());
            issueTask(impl);
        }
        // Logged only after every instance is issued; an exception in the loop skips the log and
        // the instances after it.
        ProcessManager.log(creatorId, processId, id, Inter.getLocText("FR-Engine_RP_Deliver"));
    }

    public void makeIssueOver() throws Exception {
        // Stored before leaving the issuing set, so a failed save keeps the id in it.
        issueOver = true;
        ProcessTaskDAO.getInstance().saveOrUpdate(this);
        ProcessManager.REPORT_PROCESS_ISSUING_TASK_IDS.remove(id);
    }

    /**
     * After a restart a task whose issue is not over gets its schedule back.
     */
    public void onResume() throws Exception {
        // Tasks issued without a schedule, or whose issue is already over, are not resumed.
        if (schedule != null && !issueOver) {
            new IssueControl(new JSONObject(schedule)).issueTask(this);
        }
    }

    /**
     * Stores an instance that is ready to act and starts its reminders and timers.
     */
    public void issueTask(ProcessTaskImpl impl) throws Exception {
        // The task is set before the save and onIssue runs only after it, so a failed save throws
        // before any reminder or timer starts.
        impl.setTask(this);
        ProcessTaskImplDAO.getInstance().saveOrUpdate(impl);
        impl.onIssue();
    }

    /**
     * New, not yet stored instances for node nodeIdx: one per template of the node, every
     * operator of the template pending.
     */
    public List<ProcessTaskImpl> getAllProcessTaskImpl(int nodeIdx) throws Exception {
        List<ProcessTaskImpl> list = new ArrayList<ProcessTaskImpl>();
        // Relies on getProcess having filled process; a missing process or node gives an empty
        // list.
        ProcessNode node = getProcess() == null ? null : process.getNode(nodeIdx);
        if (node == null) {
            return list;
        }
        JSONArray controls = new JSONArray(node.getReportControl());
        for (int i = 0; i < controls.length(); i++) {
            ReportControl rc = new ReportControl(controls.getJSONObject(i));
            ProcessOperator op = rc.getOperator();
            JSONObject keys = new JSONObject();
            // User operators are expanded to login names, one key per user, while role operators
            // keep their role keys; repeated users fold into one key, since JSON keys are unique.
            if (op.isUser()) {
                for (long userId : op.getAllUserId()) {
                    keys.put(ProcessUtils.getUserNameById(userId), ProcessTaskImpl.NOT_COMPLETE);
                }
            } else {
                for (String roleKey : op.getIds()) {
                    keys.put(roleKey, ProcessTaskImpl.NOT_COMPLETE);
                }
            }
            // the operator JSON holds who passes the task over: the senders a data set maps to
            JSONObject senders = new JSONObject();
            // Only the inner keys of each entry are collected; the outer keys and the inner values
            // are dropped.
            for (Iterator it = op.getOperateJSON().keys(); it.hasNext(); ) {
                JSONObject from = op.getOperateJSON().getJSONObject((String) it.next());
                for (Iterator f = from.keys(); f.hasNext(); ) {
                    senders.put((String) f.next(), ProcessTaskImpl.NOT_COMPLETE);
                }
            }
            // i is the template index within the node; creatorId is narrowed to int here.
            ProcessTaskImpl impl = new ProcessTaskImpl(this, senders.toString(), i, (int) creatorId, node.isNeedAllComplete());
            impl.setCurrentNodeIdx(nodeIdx);
            // The complete state maps the template's report path to its pending keys, for example
            // {"path": {"u1": NOT_COMPLETE, "role": NOT_COMPLETE}}.
            impl.initCompleteState(new JSONObject().put(rc.getReportPath(), keys).toString());
            impl.setUseDataSource(op.isUseDataSource());
            list.add(impl);
        }
        return list;
    }

    /**
     * The stored instances carrying exactly this instance task id.
     */
    public List<ProcessTaskImpl> getAllProcessTaskImpl(long implTaskId) throws Exception {
        // Exact match on the stored task id, so unlike getAllTaskImpl the user suffix is not
        // removed; each instance is linked back to this task.
        List<ProcessTaskImpl> list = ProcessTaskImplDAO.getInstance().listByFieldValue(ProcessTaskImpl.TASK_ID, implTaskId);
        for (ProcessTaskImpl impl : list) {
            impl.setTask(this);
        }
        return list;
    }

    /**
     * All stored instances of this task.
     */
    public List<ProcessTaskImpl> getAllTaskImpl() throws Exception {
        // Lists by process first, then drops instances of other tasks of the same process: for
        // task 120, ids 120 and 120000007 both stay.
        List<ProcessTaskImpl> list = ProcessTaskImplDAO.getInstance().listByFieldValue(ProcessTaskImpl.PROCESS_ID, processId);
        for (Iterator<ProcessTaskImpl> it = list.iterator(); it.hasNext(); ) {
            ProcessTaskImpl impl = it.next();
            if (ProcessUtils.getTreatedTaskId(impl.getTaskId()) != id) {
                it.remove();
            } else {
                impl.setTask(this);
            }
        }
        return list;
    }

    /**
     * The operators of all templates of a node merged into one.
     */
    public ProcessOperator getAllProcessOperator(int nodeIdx) throws Exception {
        // A single template's operator is returned as it is.
        ProcessOperator[] ops = getProcess().getNode(nodeIdx).getAllProcessOperator();
        if (ops.length == 1) {
            return ops[0];
        }
        // Several templates merge into one operator text. The type comes from the first operator
        // alone, 2 for a role and 1 otherwise, and is written twice, followed by every id of every
        // operator. Two user templates with ids a and b give "1##1##a##b"; no templates give
        // "1##1".
        int type = ops.length > 0 && ops[0].isRole() ? 2 : 1;
        StringBuilder sb = new StringBuilder().append(type).append("##").append(type);
        for (ProcessOperator op : ops) {
            for (String id : op.getIds()) {
                sb.append("##").append(id);
            }
        }
        return ProcessOperatorManager.createOperator(sb.toString());
    }

    public List<ProcessTaskImpl> getProcessTaskImplByRole(String roleKey, int nodeIdx) throws Exception {
        // A null ref means instances of every batch at the node are searched.
        return getProcessTaskImplByKey(roleKey, nodeIdx, null);
    }

    public List<ProcessTaskImpl> getProcessTaskImplByUsername(String userName, int nodeIdx, ProcessTaskImpl ref) throws Exception {
        return getProcessTaskImplByKey(userName, nodeIdx, ref);
    }

    /**
     * The instances at the node where the key has acted; a null stands for one where it has not
     * (or for none at all).
     */
    private List<ProcessTaskImpl> getProcessTaskImplByKey(String key, int nodeIdx, ProcessTaskImpl ref) throws Exception {
        List<ProcessTaskImpl> found = new ArrayList<ProcessTaskImpl>();
        for (ProcessTaskImpl impl : getAllTaskImpl()) {
            // With a ref, only instances of its batch count.
            if (impl.getCurrentNodeIdx() != nodeIdx || (ref != null && !impl.isSameBatch(ref))) {
                continue;
            }
            JSONObject state = new JSONObject(impl.getCompleteState());
            for (Iterator it = state.keys(); it.hasNext(); ) {
                JSONObject users = state.getJSONObject((String) it.next());
                // Only the first report path holding the key is looked at for each instance.
                if (users.has(key)) {
                    found.add(users.getInt(key) == ProcessTaskImpl.NOT_COMPLETE ? null : impl);
                    break;
                }
            }
        }
        // An empty result still holds one null, so callers never see an empty list.
        if (found.isEmpty()) {
            found.add(null);
        }
        return found;
    }

    /**
     * For each instance, the operators on its route, one position per node, joined by ",".
     */
    public List<String> getFullNodeRoutes() throws Exception {
        List<String> routes = new ArrayList<String>();
        // A missing process gives an empty string for each instance.
        int count = getProcess() == null ? 0 : process.getNodeCount();
        for (ProcessTaskImpl impl : getAllTaskImpl()) {
            String[] names = new String[count];
            JSONArray route = new JSONArray(impl.getNodeRoute());
            for (int i = 0; i < route.length(); i++) {
                // Entries that are not objects are skipped; a later entry for the same node index
                // overwrites an earlier one.
                JSONObject point = route.optJSONObject(i);
                if (point == null) {
                    continue;
                }
                for (Iterator it = point.keys(); it.hasNext(); ) {
                    String idx = (String) it.next();
                    // A node index at or beyond the node count throws.
                    names[Integer.parseInt(idx)] = point.getString(idx);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Example with 3 nodes and route [{"0":"u1"},{"1":"r"}]: "u1,r," with the empty
                // last position kept.
                sb.append(i > 0 ? "," : "").append(names[i] == null ? "" : names[i]);
            }
            routes.add(sb.toString());
        }
        return routes;
    }

    /**
     * Removes the task, its pending issue and all its instances.
     */
    public void clear() {
        // The pending issue is dropped first, so it stops even if the deletion below fails.
        ProcessManager.clearIssue(id);
        ProcessManager.REPORT_PROCESS_ISSUING_TASK_IDS.remove(id);
        try {
            // Instances go before the task row; a failure stops there, leaves the row in place,
            // and is only reported, not thrown.
            for (ProcessTaskImpl impl : getAllTaskImpl()) {
                impl.clear();
            }
            ProcessTaskDAO.getInstance().delete(this);
        } catch (Exception e) {
            ProcessManager.error(e.getMessage());
        }
    }

    public JSONObject createJSONObject() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", getName());
        jo.put("processId", processId);
        // Names are looked up at call time; an unknown creator shows as "".
        jo.put("processName", ProcessManager.getProcessName(processId));
        jo.put("creatorId", creatorId);
        jo.put("creatorName", ProcessUtils.getUserName(creatorId));
        jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", createTime));
        jo.put("issueOver", issueOver);
        return jo;
    }
}
