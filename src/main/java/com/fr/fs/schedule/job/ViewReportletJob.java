/*
 * Runs one firing of a scheduled report task. It picks a per-run save directory and writes
 * resultconfig.xml there. It then expands the task parameters into a list of parameter maps and
 * runs the template once per map, first once per configured user if per-user CPR output is on,
 * then once for the shared result. Each run exports result files, records saved-file info and
 * dispatches mail, system messages, SMS and mobile pushes. The methods share mutable state
 * (saveDirectory, currentUserName, viewScheduleSavedInfo and the inherited record_list and
 * arrayParaList), so executeReport must set these before any other method runs.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.fs.control.UserControl;
import com.fr.fs.msg.SystemMessage;
import com.fr.fs.msg.SystemMessageDeal;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.push.MobilePushManager;
import com.fr.fs.schedule.ScheduleResultConfigInfo;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.fs.sms.SMSManager;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.mobile.push.entity.PushMSGOutputFileAction;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.fun.ScheduleTemplateModifyProvider;
import com.fr.schedule.output.AbstractOutputFileAction;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduleMessageAction;
import com.fr.schedule.output.ScheduleSMSAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.CallBack;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.ResultOfFormula;
import com.fr.schedule.plugin.ScheduleFastUserNameProcessor;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.cluster.ScheduleResultWorkBookProvider;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 执行分发报表任务
 *
 */
public class ViewReportletJob extends ReportletJob {
    /**
     * Passed as the first constructor argument of every SystemMessage built in pushMessage and
     * sendMessageByName.
     */
    public static final long EMPTY_USERID = 0;
    /**
     * Template id handed to SMSManager.sendSMS together with the #taskname# and #time#
     * placeholders filled in sendSMSByName.
     */
    private static final String TEMPLATEID = "19";
    /**
     * Literal text compared with the address returned by the email manager; when the lookup yields
     * exactly "null", mail to that user is skipped.
     */
    private static final String NO_ADDRESS = "null";
    /**
     * Replaced by a fresh instance for every parameter map in executeReportByUsername, filled by
     * dealWithInfo and written into that map's folder by exportViewScheduleSavedInfo.
     */
    protected ViewScheduleSavedInfo viewScheduleSavedInfo;
    /**
     * Set at the start of executeReport; every result folder, usercpr.xml and resultconfig.xml is
     * placed beneath it, so it must be set before any export runs.
     */
    protected File saveDirectory;

    /**
     * 用户名称
     */
    protected String currentUserName;

    /**
     * Entry point for one firing. Any exception after the directory is prepared goes to
     * dealWithException, which logs it and restarts the task. A missing template file only logs
     * and returns, so that case triggers no restart.
     */
    @Override
    protected void executeReport() {
        // The lists are recreated on each firing so that parameter combinations from an earlier
        // run never mix into this one.
        record_list = new ArrayList<>();
        arrayParaList = new ArrayList<>();
        // The repository comes from the task's output, or is a new default one when there is no
        // output; whenever a current environment exists, the next statement replaces it with a new
        // default repository anyway.
        FileRepository fileRepository = scheduleTask.getScheduledOutput() == null ? new FileRepository() : scheduleTask.getScheduledOutput().getFileRepository();
        if (FRContext.getCurrentEnv() != null) {
            fileRepository = new FileRepository();
        }
        //获取单次调度结果保存目录
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(fileRepository, scheduleTask.getName(), scheduledFireTime);
        // The folder is created only when missing, so a rerun for the same fire time reuses it.
        if (!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }
        try {
            // Form templates (.frm) skip reportlet generation here; only other template types get
            // a reportlet built from the path.
            if (!reportPath.endsWith(".frm")) {
                reportlet = ReportHelper.generateReportlet(reportPath);
            }
            // The template is looked up on disk under the environment path plus "reportlets"; for
            // example "sales/day.cpt" is resolved to <envPath>/reportlets/sales/day.cpt.
            if (!new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath})).exists()) {
                log.error("[Schedule] Not found reportlet: " + reportPath);
                return;
            }

            //保存配置信息到XML文件里（报表路径、用户名集合）
            saveResultConfigInfo();

            // Expands the execute parameters into record_list, one map per template execution, and
            // arrayParaList; executeScheduledOutput and executeReportByUsername then iterate
            // record_list.
            ScheduleUtils.calculatorParameters(getExecuteParameter(), record_list, arrayParaList);
            executeScheduledOutput();
        } catch (Exception e) {
            dealWithException(e);
        }
    }

    /**
     * Runs the optional per-user pass first, then the shared pass, writes usercpr.xml, mounts
     * results, prunes old task files and restarts the task if a pass was skipped. paraArray is
     * only sized to arrayParaList and handed down.
     */
    protected void executeScheduledOutput() throws Exception {
        String[] paraArray = new String[arrayParaList.size()];
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        ScheduleUserAndCPRFile scheduleUserAndCPRFile = new ScheduleUserAndCPRFile();
        scheduleUserAndCPRFile.setReportletPath(scheduleTask.getReportletPath());

        // Each user gets an own folder under saveDirectory in this pass, and the paths are
        // collected into scheduleUserAndCPRFile.
        if (scheduledOutput != null && scheduledOutput.isCreateCPRByUsername()) {
            createCRPByUsername(paraArray, scheduledOutput, scheduleUserAndCPRFile);
        }

        // Clearing the user makes the shared pass write under PUBLIC_RESULT_DIRECTORY and set
        // fr_username to "". With isAddUserName false and isNeedFastUser true, the per-user mail
        // step is skipped, while sendMessage and DoFileActionJob.doFileAction run.
        currentUserName = null;
        String saveFilePath = executeReportByUsername(record_list, paraArray, false, true);

        // A blank path can only come from executeReportByUsername returning null, that is a
        // template that could not be created or a result rejected by a filter or formula. The task
        // is flagged for restart only when its repeat count is above zero.
        if (StringUtils.isBlank(saveFilePath)) {
            OperateMonitorUtils.scheduleInfo(log, scheduleTask, getExecuteFailLog(), Inter.getLocText("FS-Schedule-Skip_Execute"));

            if (Integer.parseInt(scheduleTask.getRepeatTimes()) > 0) {
                isRestartTask = true;
            }
        }

        // Written even when no per-user pass ran; in that case it carries only the reportlet path.
        writeUserCprXML(scheduleUserAndCPRFile);

        // Results are mounted before old files are pruned to the task's clear count.
        scheduledOutput.mountResultFile(scheduleTask.getName());
        ScheduleUtils.deleteTaskFile(scheduleTask, scheduleTask.getFileClearCount());
        // The flag is cleared before restartTask so the same instance does not restart again on a
        // later call.
        if (isRestartTask) {
            isRestartTask = !isRestartTask;
            restartTask();
        }
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " has finished!");
    }

    /**
     * 保存报表的配置相关的信息，然后生成xml文件写到本地
     *
     * @throws FileNotFoundException 找不到保存路径的错误
     */
    private void saveResultConfigInfo() throws FileNotFoundException {
        // Builds resultconfig.xml with the reportlet path and, only when a user group exists and
        // per-user CPR output is on, the group's user names.
        ScheduleResultConfigInfo resultConfigInfo = new ScheduleResultConfigInfo();
        resultConfigInfo.setReportletPath(scheduleTask.getReportletPath());
        //用户组不为空且按用户名生成CPR时，保存所有用户名
        if (scheduleTask.getUserGroup() != null && scheduleTask.getScheduledOutput().isCreateCPRByUsername()) {
            resultConfigInfo.setUserNameSet(scheduleTask.getUserGroup().getUserNameSet());
        }
        writeResultConfigXML(resultConfigInfo);
    }

    //按用户名逐个执行报表，并记录每个用户的结果路径
    private void createCRPByUsername(String[] paraArray, ScheduledOutput scheduledOutput, ScheduleUserAndCPRFile saveUserCPRXML) throws Exception {
        // An explicit comma list of user names takes precedence over the user group; split(",")
        // keeps surrounding spaces, so "a, b" yields "a" and " b". For "alice,bob" the report runs
        // twice and bob's entry maps to saveDirectory/bob.
        String[] usernameStringArray;
        String usernames = scheduledOutput.getUsernames();
        if (StringUtils.isNotBlank(usernames)) {
            usernameStringArray = usernames.split(",");
        } else {
            usernameStringArray = scheduleTask.getUserGroup() == null ? ArrayUtils.EMPTY_STRING_ARRAY : scheduleTask.getUserGroup().getUserNameArray();
        }
        int usernameLenth = usernameStringArray.length;
        for (int i = 0; i < usernameLenth; i++) {
            currentUserName = usernameStringArray[i];
            String saveFilePath = executeReportByUsername(record_list, paraArray, true, false);
            if (StringUtils.isBlank(saveFilePath)) {
                // The file action list is reset only after the last user's run, on both the skip
                // branch and the success branch, so actions keep their per-run settings while the
                // loop continues.
                if (i == usernameLenth - 1) {
                    scheduledOutput.getOutputFileActionList().resetFileActions();
                }
                OperateMonitorUtils.scheduleInfo(log, scheduleTask, getExecuteFailLog(), Inter.getLocText("FS-Schedule-Skip_Execute"));
                if (Integer.parseInt(scheduleTask.getRepeatTimes()) > 0) {
                    isRestartTask = true;
                }
            } else {
                // Only successful runs are recorded, mapping the user name to the folder path
                // returned by executeReportByUsername.
                saveUserCPRXML.addPath(currentUserName, saveFilePath);
                if (i == usernameLenth - 1) {
                    scheduledOutput.getOutputFileActionList().resetFileActions();
                }
            }
        }
    }

    /**
     * An empty or null parameter map leaves every action untouched. Otherwise the action list is
     * synchronized if it is empty, and each action receives the parameters, the result book, the
     * task name, the show type, the CPR folder name and, when a group exists, its users.
     */
    protected void addParameterAndResultBook(Map parameter, ResultWorkBook resultBook) {
        if (parameter == null || parameter.isEmpty()) {
            return;
        }
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        if (scheduledOutput.getOutputFileActionList() == null || scheduledOutput.getOutputFileActionList().size() == 0) {
            scheduledOutput.synFileActionList();
        }
        FileActionList fileActionList = scheduledOutput.getOutputFileActionList();
        for (int i = 0, size = fileActionList.size(); i < size; i++) {
            AbstractOutputFileAction t = (AbstractOutputFileAction) fileActionList.get(i);
            t.setParameters(parameter);
            t.setBook(resultBook);
            t.setTaskName(scheduleTask.getName());
            t.setShowType(scheduleTask.getShowType().toInt());
            t.setCurrentRes(generateCurrentRes());
            if (scheduleTask.getUserGroup() != null) {
                t.setUserArray(scheduleTask.getUserGroup().getUserArray());
            }
        }
    }

    //生成CPR的路径
    protected String generateCurrentRes() {
        // Uses only the task's configured parameters, not the per-run map, so every run of one
        // firing gets the same name. Later duplicates overwrite earlier ones in the HashMap, and
        // no parameters gives PUBLIC_RESULT_DIRECTORY.
        Parameter[] parameterArray = scheduleTask.getTaskParameters().toArray();
        Map map = new HashMap();
        if (ArrayUtils.isNotEmpty(parameterArray)) {
            for (int i = 0; i < parameterArray.length; i++) {
                map.put(parameterArray[i].getName(), parameterArray[i].getValue());
            }
        }
        if (map.size() > 0) {
            return ScheduleUtils.mapToFileName(map);
        } else {
            return ScheduleConstants.PUBLIC_RESULT_DIRECTORY;
        }
    }

    /**
     * Runs the template once per parameter map and returns saveDirectory/<currentUserName>.
     * Because string concatenation turns a null user into "null", the result is blank only when
     * the method returns null. Returning null stops the loop at once, so the later maps and all
     * file actions are skipped. The report name is taken between the last '/' and the last '.';
     * "sales/day.cpt" gives "day".
     */
    protected String executeReportByUsername(List paramList, String[] paramArray, boolean isAddUserName, boolean isNeedFastUser) throws Exception {
        String reportletPath = scheduleTask.getReportletPath();
        String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();
        List allFileList = new ArrayList();
        File[] allFiles = new File[0];
        for (int i = 0, size = paramList.size(); i < size; i++) {
            // A fresh saved-info object per map keeps file names from one parameter set out of
            // another's XML.
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(ShowType.PAGE);
            Map para = (Map) paramList.get(i);
            // Mutates the run map in place, so fr_username is also seen by the reportlet request,
            // the thread namespace and getFilePath.
            addUserName(para);
            TemplateWorkBook t = getTemplateWorkBook(reportletPath, para);
            if (t == null) {
                return null;
            }
            //将参数放入线程保存的命名空间
            Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(para));
            //执行前交给插件修改模板
            modifyBookBeforeExecute(t);
            //excuteReport 一次执行报表
            PageWorkBook resultBook = fastUserNameFilter(para, t, isNeedFastUser);
            if (resultBook == null) {
                return null;
            }
            //添加参数和结果报表
            addParameterAndResultBook(para, resultBook);
            // Each map's exported files are appended, so file actions later receive the files of
            // every map in this pass.
            allFiles = dealWithResultFiles(paramArray, reportName, scheduledOutput, allFileList, allFiles, para, resultBook);
        }
        dealWithFileActions(isAddUserName, isNeedFastUser, scheduledOutput, allFileList, allFiles);
        return new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName).getAbsolutePath();
    }

    /**
     * The per-user pass calls this with (true, false) and the shared pass with (false, true), so
     * exactly one of the two branches runs for each pass. pushMessage runs in both passes.
     */
    protected void dealWithFileActions(boolean isAddUserName, boolean isNeedFastUser, ScheduledOutput scheduledOutput, List allFileList, File[] allFiles) throws Exception {
        //用户选择按照用户名来执行
        if (isAddUserName) {
            excuteSendMailByUserName(scheduledOutput, allFileList, allFiles);
            sendMessageByUser(allFiles);
        }
        //未按用户名执行时，统一发送消息并处理结果文件
        if (isNeedFastUser) {
            sendMessage();
            DoFileActionJob.doFileAction(scheduleTask, Arrays.asList(allFiles));
        }
        pushMessage();
    }

    /**
     * A WebletException and a null report are both logged and end in a null return, which makes
     * executeReportByUsername return null.
     */
    protected TemplateWorkBook getTemplateWorkBook(String reportletPath, Map para) {
        TemplateWorkBook t = null;
        try {
            t = reportlet.createReport(new ScheduleReportletRequestImpl(para));
        } catch (WebletException e) {
            log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportletPath));
        }
        if (t == null) {
            log.error(ScheduleLogUtils.combineByColon("Not_Found_Reportlet", reportletPath));
            return null;
        }
        return t;
    }

    /**
     * Exports the book into the folder chosen by getFilePath, records the names, writes the
     * saved-info XML into that same folder and returns the old files followed by the new ones.
     */
    protected File[] dealWithResultFiles(String[] paraArray, String reportName, ScheduledOutput scheduledOutput, List allFileList, File[] allFiles, Map para, ResultWorkBook resultBook) throws Exception {
        File savePath = getFilePath(para);
        File[] files = scheduledOutput.exportReportFiles(resultBook, reportName, savePath, false, para, reportPath);


        dealWithInfo(scheduleTask, files, para, allFileList, currentUserName);

        //将模板路径、文件路径等信息保存到viewScheduleSavedInfo里，并以xml文件的格式保存到本地
        exportViewScheduleSavedInfo(savePath, viewScheduleSavedInfo);
        return (File[]) ArrayUtils.addAll(allFiles, files);
    }

    //返回保存文件的文件路径.若传递参数，则按参数放入子文件夹,即按参数保存
    protected File getFilePath(Map parameterMap) {

        // Builds saveDirectory/<user or PUBLIC_RESULT_DIRECTORY>/<mapToFileName(map)>, where the
        // map holds fr_username from the run map plus the task's configured parameters. A blank
        // file name adds no subfolder, and the folder is created if missing.
        String dirName = "";
        Parameter[] parameterArray = scheduleTask.getTaskParameters().toArray();
        Map map = new HashMap();
        if (parameterMap.containsKey("fr_username")) {
            map.put("fr_username", parameterMap.get("fr_username"));
        }
        if (ArrayUtils.isNotEmpty(parameterArray)) {
            for (int i = 0; i < parameterArray.length; i++) {
                map.put(parameterArray[i].getName(), parameterArray[i].getValue());
            }
        }
        String parameterDirName = ScheduleUtils.mapToFileName(map);
        if (StringUtils.isNotBlank(parameterDirName)) {
            dirName = File.separator + parameterDirName;
        }
        File file = null;
        if (StringUtils.isBlank(currentUserName)) {
            file = new File(saveDirectory.getAbsolutePath() + File.separator + ScheduleConstants.PUBLIC_RESULT_DIRECTORY + dirName);
        } else {
            file = new File(saveDirectory.getAbsolutePath() + File.separator + currentUserName + dirName);
        }
        if (!file.exists()) {
            StableUtils.mkdirs(file);
        }
        return file;
    }


    /**
     * Without a user-name processor, the book is executed and must pass checkExecuteFormula. With
     * a processor in the per-user pass, the processor's verdict is used: FASTNOPASS returns null
     * without executing, REGULAR still needs the formula check, and any other verdict skips that
     * check. In the shared pass the verdict stays REGULAR.
     */
    protected PageWorkBook fastUserNameFilter(Map para, TemplateWorkBook templateBook, boolean isNeedFastUser) {
        ResultOfFormula resultOfFormula = ResultOfFormula.REGULAR;
        //快速配置用户名的扩展接口
        ScheduleFastUserNameProcessor processor = (ScheduleFastUserNameProcessor) ExtraPlatformScheduleClassManager.getInstance().getSingle("ScheduleFastUserNameProcessor");
        if (processor != null) {
            if (!isNeedFastUser) {
                // Lets the processor restart this task or fetch its failure log line while it
                // decides.
                CallBack callBack = new CallBack() {
                    @Override
                    public void userFilterProcessor() {
                        restartTask();
                    }

                    @Override
                    public String userFilterProcessorForString() {
                        return getExecuteFailLog();
                    }
                };
                resultOfFormula = processor.needFastUserNameExtra(scheduleTask, para, currentUserName, callBack);

                if (resultOfFormula == ResultOfFormula.FASTNOPASS) {
                    return null;
                }
            }
            PageWorkBook pagewb = executeWorkBookAsPage(para, templateBook);
            if (resultOfFormula == ResultOfFormula.REGULAR && !checkExecuteFormula(para, pagewb)) {
                return null;
            }
            return pagewb;
        } else {
            PageWorkBook pagewb = executeWorkBookAsPage(para, templateBook);
            if (!checkExecuteFormula(para, pagewb)) {
                return null;
            }
            return pagewb;
        }
    }

    /**
     * Cluster execution is tried first, falling back to DefaultClusterServerProcessor when no
     * plugin is registered. A non-null remote result is used as is; otherwise the template is
     * executed locally with the "page" actor.
     */
    private PageWorkBook executeWorkBookAsPage(Map<String, Object> para, TemplateWorkBook templateBook) {
        ClusterServerProcessor processor = (ClusterServerProcessor) ExtraClassManager.getInstance().getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
        ScheduleResultWorkBookProvider result = processor.scheduleRemoteExecute(para, "page", templateBook);
        if (result != null) {
            return (PageWorkBook) result;
        }
        return (PageWorkBook) templateBook.execute(para, ActorFactory.getActor("page"));
    }

    /**
     * The key is always present, set to "" when no user is current, so lookups of fr_username
     * never miss.
     */
    protected void addUserName(Map para) {
        if (StringUtils.isNotEmpty(currentUserName)) {
            para.put("fr_username", currentUserName);
        } else {
            para.put("fr_username", "");
        }
    }

    /**
     * An optional plugin hook; it runs after the parameter namespace is set and before execution.
     */
    protected void modifyBookBeforeExecute(TemplateWorkBook t) {
        ScheduleTemplateModifyProvider scheduleTemplateModifyProvider = (ScheduleTemplateModifyProvider) ExtraReportClassManager.getInstance().getSingle("ScheduleTemplateModifyProvider");
        if (scheduleTemplateModifyProvider == null) {
            return;
        }
        scheduleTemplateModifyProvider.modifyScheduleTemplate(t);
    }


    /**
     * Pushes only when the output has a folder entry id other than -1 and a push action is
     * configured. A current user is pushed to only if they hold the entry privilege; otherwise the
     * message goes to the entry's users.
     */
    private void pushMessage() throws Exception {
        ScheduledOutput scheduledOutput = scheduleTask.getScheduledOutput();

        if (scheduledOutput.getFolderEntryId() != -1) {
            if (scheduleTask.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction() != null) {
                String content = getPushContent();
                long entryId = scheduledOutput.getFolderEntryId();
                // The task name is URI-encoded and then CJK-encoded before being appended as the
                // taskName query value.
                String url = ConfigManager.getProviderInstance().getServletMapping() + "?op=sch&taskName=" + CodeUtils.cjkEncode(CodeUtils.encodeURIComponent(scheduleTask.getName()));

                SystemMessage message = new SystemMessage(EMPTY_USERID, "", content, url, "", 16, UserControl.getInstance().getSuperManagerID());
                if (StringUtils.isNotBlank(currentUserName)) {
                    long userID = UserControl.getInstance().getUser(currentUserName);
                    if (!UserControl.getInstance().hasEntryPrivilege(userID, 0, entryId)) {
                        return;
                    }
                    String[] users = {currentUserName};
                    MobilePushManager.getInstance().push(message, users);
                } else {
                    pushToAllUsers(String.valueOf(entryId), message);
                }
            }
        }
    }

    /**
     * The array is one slot longer than the entry's user list, and that last slot gets the root
     * manager name; with 2 entry users the push targets 3 names. Each entry's "id" is read as a
     * Long and resolved to a user name.
     */
    private void pushToAllUsers(String entryId, SystemMessage message) throws Exception {
        JSONArray list = FSPrivilegeTools.getInstance().getEntryUsers(entryId);
        String[] users = new String[list.length() + 1];
        int len = list.length();
        for (int i = 0; i < len; i++) {
            Long id = (Long) list.getJSONObject(i).get("id");
            users[i] = UserControl.getInstance().getUser(id.longValue()).getUsername();
        }
        if (users.length > 0) {
            users[users.length - 1] = PrivilegeManager.getProviderInstance().getRootManagerName();
        }
        MobilePushManager.getInstance().push(message, users);
    }

    /**
     * The push action's content has its parameters substituted; without a push action the content
     * is "".
     */
    private String getPushContent() throws Exception {
        PushOutputFileAction action = scheduleTask.getScheduledOutput().getOutputFileActionList().getPushOutputFileAction();
        if (action != null) {
            return action.dealWithParameter(action.getContent());
        }
        return "";
    }

    /**
     * Mails the current user the non-CPR files collected in fileList, not allFiles. Without an
     * email action, or when the address is "null", it returns "". A blank address sends nothing.
     * Only EmailException is caught and recorded as an error, and dealWithFileActions ignores the
     * returned path.
     */
    protected String excuteSendMailByUserName(ScheduledOutput scheduledOutput, List fileList, File[] allFiles) throws Exception {
        EmailNotification email = scheduledOutput.getOutputFileActionList().getEmailNotification();
        if (email == null) {
            return "";
        }

        //根据用户名读取对应的邮箱地址
        String userEmail = ConfigManager.getProviderInstance().getEmailManager().getAddress(currentUserName);
        if (ComparatorUtils.equals(userEmail, NO_ADDRESS)) {
            return "";
        }
        if (StringUtils.isNotBlank(userEmail)) {
            try {
                email.doFileAction(email.getFilesToDealWith((File[]) fileList.toArray(new File[fileList.size()])), userEmail);
                //成功一次就记录一次
                DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
            } catch (EmailException e) {
                log.error(e.getMessage());
                DoFileActionJob.recordError(scheduleTask, e, fileList, currentUserName);
            }
        }
        return allFiles[0].getAbsolutePath();
    }

    /**
     * 用户分发处理信息
     */
    protected void dealWithInfo(ScheduleTask task, File[] files, Map para, List saveFileList, String userName) {
        // The log label is the success text, plus the restart count when the task has restarted
        // and the user name when one is given. Every file name is recorded under the run's
        // parameters, but only non-.cpr files are added to the list later mailed.
        String lable = Inter.getLocText("FS-Schedule-CPR_SUCCESS");
        if (task.getCounts() > 0) {
            lable += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
        }
        //按照用户名进行
        if (StringUtils.isNotBlank(userName)) {
            lable += ScheduleLogUtils.combineByBrackets("User", userName);

        }
        log.scheduleInfo(task.getName(),lable);
        for (int j = 0, lenth = files.length; j < lenth; j++) {
            viewScheduleSavedInfo.addMapTemplateFileName(para, files[j].getName());
            if (!files[j].getName().endsWith(".cpr")) {
                saveFileList.add(files[j]);
            }
        }
    }

    /**
     * Logs a failure label built like dealWithInfo's and always calls restartTask, unlike the skip
     * path, which restarts only when the repeat count is positive.
     */
    @Override
    protected void dealWithException(Exception e) {
        String lable = Inter.getLocText("FS-Schedule-CPR_FAILED");
        if (scheduleTask.getCounts() > 0) {
            lable += ScheduleLogUtils.combineByBrackets("RESTART", scheduleTask.getCounts());
        }
        if (StringUtils.isNotBlank(currentUserName)) {
            lable += ScheduleLogUtils.combineByBrackets("User", currentUserName);
        }
        OperateMonitorUtils.scheduleError((log), scheduleTask, lable, e);
        restartTask();
        ScheduleLogUtils.error(e);
    }

    /**
     * 生成usercpr.xml文件
     *
     * @param saveUserCPRXML 保存带有用户名信息的cpr路径的对象
     * @throws FileNotFoundException 找不到保存文件的路径
     */
    private void writeUserCprXML(ScheduleUserAndCPRFile saveUserCPRXML) throws FileNotFoundException {
        // Overwrites usercpr.xml in saveDirectory on every firing; the stream opened here is
        // handed to BaseXMLUtils.writeXMLFile.
        FileOutputStream fileOutputStream = new FileOutputStream(new File(saveDirectory, "usercpr.xml"));
        BaseXMLUtils.writeXMLFile(fileOutputStream, saveUserCPRXML);
    }

    /**
     * 生成resultconfig.xml的文件
     *
     * @param saveResultConfigInfo 保存报表配置信息的对象
     * @throws FileNotFoundException 找不到路径的异常
     */
    private void writeResultConfigXML(ScheduleResultConfigInfo saveResultConfigInfo) throws FileNotFoundException {
        // Overwrites resultconfig.xml in saveDirectory; it is called before any parameters are
        // computed.
        FileOutputStream fileOutputStream = new FileOutputStream(new File(saveDirectory, "resultconfig.xml"));
        BaseXMLUtils.writeXMLFile(fileOutputStream, saveResultConfigInfo);
    }

    public File getSaveDirectory() {
        return saveDirectory;
    }

    /**
     * Changing this redirects every later folder, XML file and returned path of this job.
     */
    public void setSaveDirectory(File saveDirectory) {
        this.saveDirectory = saveDirectory;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public ViewScheduleSavedInfo getViewScheduleSavedInfo() {
        return viewScheduleSavedInfo;
    }

    public void setViewScheduleSavedInfo(ViewScheduleSavedInfo viewScheduleSavedInfo) {
        this.viewScheduleSavedInfo = viewScheduleSavedInfo;
    }

    /**
     * 循环发送消息和短信
     */
    public void sendMessage() {
        // Resolves recipients the same way as createCRPByUsername, then gives each name a system
        // message and/or an SMS, depending on which actions are configured.
        String[] usernameStringArray;
        String usernames = scheduleTask.getScheduledOutput().getUsernames();
        if (StringUtils.isNotBlank(usernames)) {
            usernameStringArray = usernames.split(",");
        } else {
            usernameStringArray = scheduleTask.getUserGroup() == null ? ArrayUtils.EMPTY_STRING_ARRAY : scheduleTask.getUserGroup().getUserNameArray();
        }
        ScheduleMessageAction messageAction = scheduleTask.getScheduledOutput().getOutputFileActionList().getScheduleMessageAction();
        ScheduleSMSAction smsAction = scheduleTask.getScheduledOutput().getOutputFileActionList().getScheduleSMSAction();
        for (int i = 0, lenth = usernameStringArray.length; i < lenth; i++) {
            String name = usernameStringArray[i];
            if (messageAction != null) {
                sendMessageByName(name, messageAction);
            }
            if (smsAction != null) {
                sendSMSByName(name);
            }
        }
    }

    /**
     * Walks every output action for the current user, and records one success per action,
     * including actions of none of the three handled types. The first exception is logged and
     * rethrown, stopping the remaining actions.
     */
    public void sendMessageByUser(File[] allFiles) throws Exception {
        List list = scheduleTask.getScheduledOutput().getOutputFileActionList() == null ? new ArrayList() : scheduleTask.getScheduledOutput().getOutputFileActionList();
        try {
            for (int i = 0, size = list.size(); i < size; i++) {
                OutputFileAction action = (OutputFileAction) list.get(i);
                if (action != null && action instanceof ScheduleMessageAction) {
                    ScheduleMessageAction temp = (ScheduleMessageAction) action;
                    sendMessageByName(currentUserName, temp);
                }
                if (action != null && action instanceof ScheduleSMSAction) {
                    sendSMSByName(currentUserName);
                }
                if (action != null && action instanceof PushMSGOutputFileAction) {
                    PushMSGOutputFileAction temp = (PushMSGOutputFileAction) action;
                    temp.setCurrentUsername(currentUserName);
                    temp.doFileAction(allFiles);
                }
                DoFileActionJob.recordSuccess(scheduleTask, currentUserName);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * A link to the task view is added only when the link open type is 0; otherwise the link is
     * "". A failed save is only logged, so one user's failure does not stop the loop in
     * sendMessage.
     */
    public void sendMessageByName(String name, ScheduleMessageAction messageAction) {
        String linkURL = "";
        if (messageAction.getLinkOpenType() == 0) {
            linkURL = ConfigManager.getProviderInstance().getServletMapping() + "?op=sch&taskName=" + CodeUtils.cjkEncode(CodeUtils.encodeURIComponent(scheduleTask.getName()));
        }
        SystemMessage message = new SystemMessage(EMPTY_USERID, name, messageAction.getContent(), linkURL, messageAction.getTitle(), 1, UserControl.getInstance().getSuperManagerID());
        message.setCreateTime(new Date());
        try {
            SystemMessageDeal.getInstance().save(message);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Fills the template with the task name and the current time formatted by
     * DateUtils.getDate2LStr; failures are only logged.
     */
    public void sendSMSByName(String name) {
        try {
            SMSManager.getInstance().sendSMS(TEMPLATEID, JSONObject.create().put("#taskname#", scheduleTask.getName()).put("#time#", DateUtils.getDate2LStr(new Date())), name, "");
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }


    /**
     * Adapts a parameter map to ReportletRequest by direct lookup. It keeps the same map
     * reference, so fr_username set by addUserName is visible to the reportlet.
     */
    public class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String name) {
            return map.get(name);
        }
    }
}
