/*
 * Turns JSON task settings from the front end into stored ScheduleTask records and registers them
 * with the shared Quartz scheduler from ScheduleContext. The task name is the job name and the
 * reportlet path is the job group, and deleting, pausing and rescheduling all find the job by that
 * pair. Adding saves the task, saves its extra output actions, then schedules it. Updating first
 * copies the ids of the task's current output rows into a scratch JSONObject, overwrites and saves
 * the task, replaces its job, and only then deletes those old rows. Retries and run-now requests
 * schedule a clone of the task as a separate, timestamp-named job with a single OnceITrigger.
 */
package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.job.FormletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.job.WriteReportletJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.web.ShowType;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.dao.ScheduleSettingsManager;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduleMessageAction;
import com.fr.schedule.output.ScheduleSMSAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.output.fun.impl.AbstractExtraOutputFileActionProvider;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.task.model.TriggerGroup;
import com.fr.schedule.task.model.UserGroup;
import com.fr.schedule.util.ExecuteType;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleState;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.util.Date;
import java.util.List;

public class EntryManager {
	/**
	 * Loads every task whose groupId matches and converts each to JSON. A task whose conversion
	 * throws is logged and left out, so the array can be shorter than the list.
	 */
	public static JSONArray getTasks(long groupId) {
		JSONArray array = JSONArray.create();
		List tasks = ScheduleContext.createDAOSession().listByFieldValue(
				ScheduleTask.class, "groupId", new Long(groupId));
		for (int i = 0; i < tasks.size(); i++) {
			ScheduleTask task = (ScheduleTask) tasks.get(i);
			try {
				array.put(task.createJSONConfig());
			} catch (Exception e) {
				ScheduleLogUtils.error(e);
			}
		}
		return array;
	}

	/**
	 * 使用对象作为参数
	 * 
	 * @param op
	 * @throws Exception
	 */
	public static void addOrUpdateTask(JSONObject op) throws Exception {
		// Only the presence of the "id" key chooses the path; its value is not checked here.
		if (op.has("id")) {
			updateTask(op);
		} else {
			addTask(op);
		}
	}
	
	/**
	 * Runs right after the task is saved, and hands each extra output provider the id of the
	 * task's FileActionList so the provider can store its own rows against it.
	 */
	private static void extraOutputFileAction2DB(ScheduleTask task) {
		if (task != null && task.getScheduledOutput() != null) {
			FileActionList fileActionList = task.getScheduledOutput().getOutputFileActionList();
			for (AbstractExtraOutputFileActionProvider actionProvider : fileActionList.getExtraOutputFileActionList()) {
				actionProvider.action2DB(fileActionList.getId());
			}
		}
	}

	/**
	 * optLong returns 0 for a missing key, so a row is deleted only when getAllOutputActionID
	 * recorded a positive id for it. Each delete opens its own DAO session.
	 */
	private static void deleteOldOutputInfo(JSONObject op) {
		if (op.optLong("oldFileActionListID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(FileActionList.class, op.optLong("oldFileActionListID"));
		}
		if (op.optLong("oldEmailNotificationID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(EmailNotification.class, op.optLong("oldEmailNotificationID"));
		}
		if (op.optLong("oldClassOutputFileActionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(ClassOutputFileAction.class, op.optLong("oldClassOutputFileActionID"));
		}
		if (op.optLong("oldFtpTransmissionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(FTPTransmission.class, op.optLong("oldFtpTransmissionID"));
		}
		if (op.optLong("oldPushOutputFileActionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(PushOutputFileAction.class, op.optLong("oldPushOutputFileActionID"));
		}
		if (op.optLong("oldPrintRWorkbookActionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(PrintRWorkbookAction.class, op.optLong("oldPrintRWorkbookActionID"));
		}
		if (op.optLong("oldScheduleSMSActionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(ScheduleSMSAction.class, op.optLong("oldScheduleSMSActionID"));
		}
		if (op.optLong("oldScheduleMessageActionID") > 0) {
			ScheduleContext.createDAOSession().deleteByPrimaryKey(ScheduleMessageAction.class, op.optLong("oldScheduleMessageActionID"));
		}
	}

	/**
	 * Writes the ids of the task's current output objects under the "old…ID" keys that
	 * deleteOldOutputInfo reads. If any getter throws, the error is logged and the keys already
	 * written stay, so only those rows are deleted later.
	 */
	private static void getAllOutputActionID(ScheduleTask t, JSONObject op) {
		try {
			if (t.getScheduledOutput().getOutputFileActionList() != null) {
				op.put("oldFileActionListID", t.getScheduledOutput().getOutputFileActionList().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getEmailNotification() != null) {
				op.put("oldEmailNotificationID", t.getScheduledOutput().getOutputFileActionList().getEmailNotification().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getClassOutputFileAction() != null) {
				op.put("oldClassOutputFileActionID", t.getScheduledOutput().getOutputFileActionList().getClassOutputFileAction().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getFtpTransmission() != null) {
				op.put("oldFtpTransmissionID", t.getScheduledOutput().getOutputFileActionList().getFtpTransmission().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction() != null) {
				op.put("oldPushOutputFileActionID", t.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getPrintRWorkbookAction() != null) {
				op.put("oldPrintRWorkbookActionID", t.getScheduledOutput().getOutputFileActionList().getPrintRWorkbookAction().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getScheduleSMSAction() != null) {
				op.put("oldScheduleSMSActionID", t.getScheduledOutput().getOutputFileActionList().getScheduleSMSAction().getId());
			}
			if (t.getScheduledOutput().getOutputFileActionList().getScheduleMessageAction() != null) {
				op.put("oldScheduleMessageActionID", t.getScheduledOutput().getOutputFileActionList().getScheduleMessageAction().getId());
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	public static void addTask(JSONObject o) throws Exception {
		String name = o.optString("name");
		String resulturl = o.optString("resultURL");
		String repeattime = o.optString("repeatTime");
		String repeattimes = o.optString("repeatTimes");
		String executeformula = o.optString("executeFormula");
		String executeclass = o.optString("executeClass");
		String executepath = o.optString("reportletPath");
		String starttime = o.optString("startTime");
		String endtime = o.optString("endTime");
		// optInt and optString yield 0 and an empty string for missing keys, so absent fields are
		// stored as those defaults.
		int fileClearCount = o.optInt("fileClearCount");
		// A blank name is rejected before anything is saved or scheduled.
		if (StringUtils.isBlank(name)) {
			throw new Exception("Task name could not be blank.");
		}
		// Unlike updateTask, getInt is used here, so a missing executeType throws a JSONException
		// and nothing is saved.
		ExecuteType realType = ExecuteType.parse(o.getInt("executeType"));
		ShowType showType = ShowType.parse(o.optInt("showType"));
		// .frm 路径的任务按表单方式执行
		if(executepath.endsWith(".frm")) {
			showType = ShowType.FORM;
		}
		// Parameters pass through parseParametersJSON first, so control-bound entries become table
		// column references before they are parsed.
		TransmitParameters taskParameters = TransmitParameters.parseJSON(parseParametersJSON(o
				.optJSONArray("transmitParameters")));
		TriggerGroup triggerGroup = TriggerGroup.analyzeJSON(o
				.optJSONArray("triggerGroup"));

		UserGroup userGroup = UserGroup.parseJson(o
				.optJSONObject("userGroup"));
		// Stays null when the JSON has no "scheduledOutput" key.
		ScheduledOutput out = null;
		out = getScheduledOutput(o, name, resulturl, userGroup, out);

		ScheduleTask task = null;
		TaskConfig config = new TaskConfig();
		config.setName(name);
		config.setDescription("");
		config.setTaskParameters(taskParameters);
		config.setScheduledOutput(out);
		config.setReportletPath(executepath);
		config.setStartTime(starttime);
		config.setEndTime(endtime);
		config.setShowType(showType);
		config.setRepeatTime(repeattime);
		config.setRepeatTimes(repeattimes);
		config.setExecuteType(realType);
		config.setExecuteFormula(executeformula);
		config.setExecuteClass(executeclass);
		config.setTriggerGroup(triggerGroup);
		config.setUserGroup(userGroup);
		config.setFileClearCount(fileClearCount);

		task = new ScheduleTask(config);
		// The task is saved before it is scheduled because the job data stores task.getId() for
		// the job to find the task.
		ScheduleContext.createDAOSession().saveOrUpdate(task);
		//把附件的Action保存到数据库中
		extraOutputFileAction2DB(task);
		// isNew is true, so no old job is deleted and the name and path arguments only matter for
		// updates.
		scheduleTask(task, name, executepath, true);
	}
	
	public static void updateTask(JSONObject o) throws Exception {
		String name, resulturl, repeattime, repeattimes, executeformula, executeclass, executepath, starttime, endtime;
		name = o.optString("name");
		resulturl = o.optString("resultURL");
		repeattime = o.optString("repeatTime");
		repeattimes = o.optString("repeatTimes");
		executeformula = o.optString("executeFormula");
		executeclass = o.optString("executeClass");
		executepath = o.optString("reportletPath");
		starttime = o.optString("startTime");
		endtime = o.optString("endTime");
		if (StringUtils.isBlank(name)) {
			throw new Exception("Task name could not be blank.");
		}
		int fileClearCount = o.optInt("fileClearCount");
		// optInt is used, so a missing executeType is parsed as 0 instead of failing.
		ExecuteType realType = ExecuteType.parse(o.optInt("executeType"));
		TriggerGroup triggerGroup = TriggerGroup.analyzeJSON(o.optJSONArray("triggerGroup"));
		ShowType showType = ShowType.parse(o.optInt("showType"));
		// .frm 路径的任务按表单方式执行
		if(executepath.endsWith(".frm")) {
			showType = ShowType.FORM;
		}
		TransmitParameters taskParameters = TransmitParameters.parseJSON(parseParametersJSON(o.optJSONArray("transmitParameters")));

		UserGroup userGroup = UserGroup.parseJson(o.optJSONObject("userGroup"));
		ScheduledOutput out = null;
		out = getScheduledOutput(o, name, resulturl, userGroup, out);

		// 先提取出原始数据
		ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, o.optLong("id"));
		// The old name and path are captured before the setters run because the existing Quartz
		// job is registered under them.
		String oldName = task.getName();
		String oldPathName = task.getReportletPath();
		JSONObject op = JSONObject.create();
		// The old output ids must be read before setScheduledOutput replaces the output objects.
		getAllOutputActionID(task, op);

		// 更新任务数据
		task.setName(name);
		task.setTriggerGroup(triggerGroup);
		// 做任务的更新计数重新计数
		task.setCounts(0);
		task.setTaskParameters(taskParameters);
		task.setReportletPath(executepath);
		task.setShowType(showType);
		task.setScheduledOutput(out);
		task.setRepeatTime(repeattime);
		task.setRepeatTimes(repeattimes);
		task.setExecuteType(realType);
		task.setExecuteFormula(executeformula);
		task.setExecuteClass(executeclass);
		task.setStartTime(starttime);
		task.setEndTime(endtime);
		task.setUserGroup(userGroup);
		task.setFileClearCount(fileClearCount);
		ScheduleContext.createDAOSession().saveOrUpdate(task);
		//把附件的Action保存到数据库中
		extraOutputFileAction2DB(task);
		// Passing the old name and path lets scheduleTask delete the job registered before the
		// edit, even when the name or path has changed.
		scheduleTask(task, oldName, oldPathName, false);
		// The old output rows are deleted last. If saving or scheduling throws first, they stay in
		// the database.
		deleteOldOutputInfo(op);
	}

	/**
	 * The out argument is only returned as it came when there is no "scheduledOutput" key.
	 * Otherwise a new object is parsed from that key and returned.
	 */
	private static ScheduledOutput getScheduledOutput(JSONObject o, String taskName, String reultURL,
			UserGroup usergroup, ScheduledOutput out) {
		if (o.has("scheduledOutput")) {
			out = ScheduledOutput.analyzeJSON(o
					.optJSONObject("scheduledOutput"));
			EmailNotification emailNotification = out.getOutputFileActionList()
					.getEmailNotification();
			if (emailNotification != null) {
				StringBuffer sb = new StringBuffer();
				// The recipient list is built from the user group's names joined with commas, for
				// example ["a","b"] gives "a,b".
				String[] userNames = usergroup.getUserNameArray();
				for (String un : userNames) {
					sb.append(un).append(",");
				}
				String ad = sb.toString();
				// Removes the trailing comma. An empty name array gives an empty address.
				if (ad.endsWith(",")) {
					ad = ad.substring(0, ad.length() - 1);
				}
				emailNotification.setToAddress(ad);
				// 设置邮件内容中的查看结果路径
				emailNotification.setResultURL(reultURL + "?op=sch&taskName="
						+ CodeUtils.encodeURIComponent(CodeUtils.encodeURIComponent(taskName)));
			}
		}
		return out;
	}

	// 将设置控件的转换为引用单元格
	public static JSONArray parseParametersJSON(JSONArray para) {
		JSONArray jsonArray = JSONArray.create();
		for (int i = 0; i < para.length(); i++) {
			JSONObject jsonOb = para.optJSONObject(i);
			if (jsonOb.optInt("inputstyle") == 1) {
				String tdn = jsonOb.optString("value");
				int colname = jsonOb.optInt("colname");
				JSONObject json = JSONObject.create();
				try {
					json.put("type", "TableColumn");
					json.put(
							"value",
							JSONObject.create().put("columnIndex", colname)
									.put("tableDataName", tdn));
					json.put("name", jsonOb.optString("name"));

					jsonArray.put(json);
				} catch (JSONException e) {
					FRLogger.getLogger().error(e.getMessage());
				}
			} else {
				jsonArray.put(jsonOb);
			}
		}
		return jsonArray;
	}

	/**
	 * 任务调度
	 * 
	 * @param task
	 *            任务配置
	 * @param preTaskName
	 *            注意有修改前的名字需要先删除操作
	 * @param preExeName
	 *            同上
	 * @throws Exception
	 */
	private static void scheduleTask(ScheduleTask task, String preTaskName,
			String preExeName, boolean isNew) throws Exception {
		// 新建一个Job
		JobDetail job = new JobDetail(task.getName(), task.getReportletPath(),
				getReportJobClass(task.getShowType()));
		// The job is named by the task name, grouped by the reportlet path, and runs the class
		// that matches the task's show type.
		job.setDescription(task.getDescription());
		// Job classes read the task id and the path from the job data map when they run.
		job.getJobDataMap().put("__task__", task.getId());
		job.getJobDataMap().put("__reportletpath__",
				task.getReportletPath());

		List triggers = task.getTriggerGroup().createTriggers();

		Scheduler scheduler = ScheduleContext.getScheduler();
		// 先把原来的删除，待修改好后再把新的添上去
		if (!isNew) {
			// Runs only on update and removes the job under its pre-edit name and group. Quartz's
			// deleteJob also removes that job's triggers, so the new triggers do not join the old
			// ones.
			scheduler.deleteJob(preTaskName, preExeName);
		}

		for (int i = 0; i < triggers.size(); i++) {
			Trigger t = (Trigger) triggers.get(i);
			t.setJobName(job.getName());
			t.setJobGroup(job.getGroup());
			// Appending the index keeps trigger names distinct within the group, for example two
			// triggers named "t" become "t0" and "t1".
			t.setName(t.getName() + i);
			// The first trigger registers the job together with itself. Later triggers point at
			// the stored job by its name and group, which Quartz requires to exist already.
			if (i == 0) {
				scheduler.scheduleJob(job, t);
			} else {
				scheduler.scheduleJob(t);
			}
		}
	}

	/**
	 * 重新执行调度服务中的调度任务
	 * 
	 * @param task
	 * @throws Exception
	 */
	public static void transferTask(ScheduleTask task) throws Exception {// 注意修改有些状态不可修改
		// Only tasks that ScheduleUtils allows to be edited are rescheduled. isNew is true, so no
		// delete is issued and the scheduler must not already hold a job under this name and path.
		if (ScheduleUtils.isSupportEdit(task)) {
			scheduleTask(task, task.getName(), task.getReportletPath(), true);
		}
	}

	// 因为有失败重新执行的功能，所以把Trigger初始化出来
	/**
	 * 重启任务的进度计数功能
	 * 
	 * @param task
	 * @param restart
	 * @throws Exception
	 */
	private static void scheduleTask(ScheduleTask task, boolean restart,
			boolean triggerOnce) throws Exception {
		// 新建一个Job
		JobDetail job = new JobDetail(task.getName(), task.getReportletPath(),
				getReportJobClass(task.getShowType()));
		job.setDescription(task.getDescription());
		job.getJobDataMap().put("__task__", task.getId());
		job.getJobDataMap().put("__reportletpath__", task.getReportletPath());
		// Adding the current milliseconds to the name gives each retry or run-now its own job,
		// apart from the task's regular job in the same group.
		job.setName(job.getName() + System.currentTimeMillis());
		if (restart) {
			// Stores the task object itself in the job data as a marker that this run is a retry.
			// The run-once marker below works the same way.
			job.getJobDataMap().put("__restarttask__", task);
		}
		
		if(triggerOnce) {
			job.getJobDataMap().put("__trigger_once__", task);
		}
		
		// Uses the task's single ITrigger, which both callers have just set to a OnceITrigger.
		Trigger trigger = task.getITrigger().createTrigger();
		trigger.setJobName(job.getName());
		trigger.setJobGroup(job.getGroup());
		Scheduler scheduler = ScheduleContext.getScheduler();
		if (restart) {
			// onceStartTask recognises run-now jobs by the "_TriggerOnce_" text in the trigger
			// name, so this suffix must stay.
			trigger.setName(trigger.getName() + "_Restart_" + System.currentTimeMillis());
		} else if(triggerOnce) {
			trigger.setName(trigger.getName() + "_TriggerOnce_" + System.currentTimeMillis());
		}
		scheduler.scheduleJob(job, trigger);
	}

	/**
	 * 重新调度任务，延迟时间为delay 设置任务执行次数 设置新的interval为delay的重启
	 * 
	 * @param task
	 *            任务配置
	 * @param delay
	 *            相隔的时间,单位为毫秒
	 */
	public static void reStartTask(ScheduleTask task, long delay)
			throws Exception {
		// 首先执行的次数+1 ，看子类实现是否更好些
		task.setCounts(task.getCounts() + 1);
		// The count is increased on the original task before cloning, and the limit check below
		// reads the clone's count.
		ScheduleTask clonetask = task.clone4Exe();
		// Integer.parseInt throws NumberFormatException when repeatTimes is blank or not numeric.
		int repeattimes = Integer.parseInt(task.getRepeatTimes());
		// 超过重试次数或未设置重试次数时发送失败提示
		if (clonetask.getCounts() > repeattimes || repeattimes == 0) {
			ScheduleSettingsManager.getInstance().sendFailedPrompt(task.getName());
			return;
		}
		// 判断任务是否是存在的
		// 去数据中查找一下，看有没有这个任务被删除.
		ScheduleTask t = (ScheduleTask) ScheduleContext.createDAOSession()
				.load(ScheduleTask.class, clonetask.getId());
		// The task is reloaded from the database, and a task deleted in the meantime is neither
		// retried nor reported.
		if (t == null) {
			return;
		}
		OnceITrigger onceITrigger = new OnceITrigger();
		onceITrigger.setStartType(ITrigger.ON);
		// The retry fires delay milliseconds from now, for example a delay of 60000 schedules it
		// one minute later.
		onceITrigger.setStartTime(new Date(new Date().getTime() + delay));
		clonetask.setITrigger(onceITrigger);
		scheduleTask(clonetask, true, false);
	}

	/**
	 * 立马启动此任务
	 * 
	 * @param id
	 * @throws Exception
	 */
	//是否已经立即执行（有的任务如果配置了执行次数，是可能同时有多个的，而有的任务配置了执行一次，这个才会出现不能多次）
	public static boolean onceStartTask(long id) throws Exception {
		ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession()
		.load(ScheduleTask.class, id);
		Scheduler scheduler = ScheduleContext.getScheduler();
		// Only jobs that are running right now are checked. A run-now job that is scheduled but
		// has not started yet does not block another one.
		List<JobExecutionContext> jobExecutionContexts = scheduler.getCurrentlyExecutingJobs();
		if (jobExecutionContexts != null && !jobExecutionContexts.isEmpty()) {
			for (JobExecutionContext context : jobExecutionContexts) {
				Object taskId = context.getJobDetail().getJobDataMap().get("__task__");
				//这里判断两层，先找那些是立即执行的trigger，然后根据job中的任务id判断是否是同一个任务。
				if (context.getTrigger().getName().contains("_TriggerOnce_") && new Long(task.getId()).equals(taskId)) {
					return false;
				}
			}
		}
		ScheduleTask clonetask = task.clone4Exe();
		OnceITrigger onceITrigger = new OnceITrigger();
		onceITrigger.setStartType(ITrigger.ON);
		// The start time is the current moment, so the clone fires as soon as the scheduler picks
		// it up.
		onceITrigger.setStartTime(new Date(new Date().getTime()));
		clonetask.setITrigger(onceITrigger);
		scheduleTask(clonetask, false, true);
		return true;
	}

	/**
	 * 删除任务
	 * 
	 * @param ids
	 * @throws Exception
	 */
	public static void delTasks(String ids) throws Exception {
		// Ids are comma separated. A blank or non-numeric entry makes parseLong throw, and tasks
		// earlier in the list stay deleted.
		String[] id = ids.split(",");
		for (int i = 0; i < id.length; i++) {
			long iid = Long.parseLong(id[i]);
			Object task = ScheduleContext.createDAOSession().load(
					ScheduleTask.class, iid);
			if (task != null) {
				// The task object is still held in memory after its row is deleted, so its output
				// ids can be read afterwards and those rows removed too.
				deleteTask((ScheduleTask) task);
				JSONObject op = JSONObject.create();
				getAllOutputActionID((ScheduleTask) task, op);
				deleteOldOutputInfo(op);
			}
		}
	}

	/**
	 * 删除任务及其访问的数据
	 * 
	 * @param task
	 * @throws Exception
	 */
	private static void deleteTask(ScheduleTask task) throws Exception {
		Scheduler scheduler = ScheduleContext.getScheduler();
		// Removes the job and its triggers under the task's name and path.
		scheduler.deleteJob(task.getName(), task.getReportletPath());
		// The result folder is the task name under the output's file repository, or under a
		// default FileRepository when the task has no scheduled output. It is deleted from disk
		// before the database row.
		String repos = task.getScheduledOutput() != null ? StableUtils
				.pathJoin(new String[] {
						task.getScheduledOutput().getFileRepository()
								.getPath(), task.getName() }) : StableUtils
				.pathJoin(new String[] {
						new FileRepository().getPath(), task.getName() });
		File delrepos = new File(repos);
		StableUtils.deleteFile(delrepos);
		ScheduleContext.createDAOSession().delete(task);
	}

	/**
	 * 根据类型显示选择不同的任务实现
	 * 
	 * @param showType
	 *            报表的显示类型
	 * @return 返回任务的实现类
	 */
	public static Class getReportJobClass(ShowType showType) {
		Class c = null;
		// WRITE, PAGE, VIEW and FORM each map to their own job class. Any other show type falls
		// back to ViewReportletJob.
		switch (showType) {
		case WRITE:
			c = WriteReportletJob.class;
			break;
		case PAGE:
			c = ViewReportletJob.class;
			break;
		case VIEW:
			c = AnalyReportletJob.class;
			break;
		case FORM:
			c = FormletJob.class;
			break;
		default:
			c = ViewReportletJob.class;
		}
		return c;
	}

	/**
	 * 切换工作的状态（暂停或恢复）
	 * 
	 * @param id
	 *            任务的id
	 */
	public static ScheduleState stateJob(long id) {
		// Returns STATE_NONE when the job has no triggers. If the scheduler throws, the error is
		// logged and the last state read is returned.
		ScheduleState state = ScheduleState.STATE_NONE;
		Scheduler scheduler = ScheduleContext.getScheduler();
		ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession()
				.load(ScheduleTask.class, id);
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(task.getName(),
					task.getReportletPath());
				// The first trigger's state decides the toggle: NORMAL pauses the whole job, and
				// any other state resumes it.
				if (triggers.length > 0) {
					Trigger trigger = triggers[0];
					state = ScheduleState.parse(scheduler.getTriggerState(
							trigger.getName(), trigger.getGroup()));
					if (state == ScheduleState.STATE_NORMAL) {
						scheduler.pauseJob(trigger.getJobName(),
								trigger.getJobGroup());
					} else {
						scheduler.resumeJob(trigger.getJobName(),
								trigger.getJobGroup());
					}
					// The state is read again after the toggle so the caller gets the state that
					// is now in effect.
					state = ScheduleState.parse(scheduler.getTriggerState(
							trigger.getName(), trigger.getGroup()));
				}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
		return state;
	}

	public static JSONArray getAllTaskNames() {
		List names = null;
		// If listing the names fails, the error is logged and an empty array is returned.
		try {
			names = ScheduleContext.createDAOSession().listFieldValue(
					ScheduleTask.class, "name");
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		JSONArray array = JSONArray.create();
		if (names == null) {
			return array;
		}
		for (Object str : names) {
			array.put(str);
		}
		return array;
	}
}
