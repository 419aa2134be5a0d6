/*
 * Helpers for scheduled report output. They expand a task's parameters into one value map per run
 * by crossing literal and formula values with the rows of table-data columns. They also build file
 * and folder names from those maps and prune old output. Result lookup walks task folder, date
 * folder, time folder, then a user-named or public folder, then optional per-parameter subfolders.
 * A folder counts as a result only if it holds info.xml, and the time folder's resultconfig.xml
 * supplies the reportlet path checked against the request user's privileges.
 */
package com.fr.schedule.util;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.TableColumn;
import com.fr.file.DatasourceManager;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.comparator.ComparatorHelper;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.schedule.ScheduleResultConfigInfo;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.output.ScheduleResultFile;
import com.fr.schedule.task.ScheduleTask;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("unchecked")
public class ScheduleUtils {

	/**
	 * Marker file: a directory is an accepted result only if it contains this file, and its
	 * absence means the folder holds per-parameter subfolders instead.
	 */
	private static final String INFO_XML = "info.xml";

	/**
	 * Read from the parent of the folder passed to getResultInfoFile, which for public results is
	 * the time folder.
	 */
	private static final String RESULT_INFO_XML = "resultconfig.xml";

	private static final String CPR_SUFFIX = ".cpr";
	private static final String FRR_SUFFIX = ".frr";
	/**
	 * Each matched character is deleted outright; colons are not in the class and are swapped
	 * separately in fileNameForWindows.
	 */
	private static final Pattern WINDOWS_FILENAME_REGEX = Pattern.compile("[*\\\\\"|<>=/?]");
	/**
	 * Matching in isRemovedPara is exact and case-sensitive, which is why both spellings of
	 * showType are listed.
	 */
	private static final String[] NEED_REMOVE_PARA_KEYS = new String[]{
			"_PAPERHEIGHT",
			"_PAPERWIDTH",
			"__FIT__",
			"executeFormula",
			"fr_username",
			"showType",
			"showtype",
	};


	/**
	 * A single seed map exists during the loop, so literal and formula values land in the same
	 * map. Table columns are deferred and later multiplied in per table data. Example: {a=1} with
	 * table T of 3 rows bound to x and y gives 3 maps; a second table of 2 rows makes 6.
	 */
	public static void calculatorParameters(Parameter[] formulaParas, List<Map> paraList, List<Parameter> pList) {
		Map map = new ListMap();
		List<Map> cartesianList = new ArrayList<Map>();
		ArrayList<Parameter> parameterList = new ArrayList<Parameter>();
		cartesianList.add(map);	
		Map<String, List> tableDataMap = new ListMap();
		for (Parameter pair : formulaParas) {
			Object obj = pair.getValue();
			if (obj instanceof TableColumn) {
				processTableColumn((TableColumn) obj, tableDataMap, pair);
			} else if (obj instanceof BaseFormula) {
				map.put(pair.getName(), obj);
			} else {
				int size = cartesianList.size();
				for (int i = 0; i < size; i++) {
					Map cur = cartesianList.get(i);
					cur.put(pair.getName(), pair.getValue());
				}
			}
		}
		// Each table data multiplies the list by its row count; a table with no rows, or one that
		// fails to load, empties the whole result.
		for (String key : tableDataMap.keySet()){
			cartesianList = processTdName(key, cartesianList, tableDataMap);
		}
		paraList.addAll(cartesianList);
		pList.addAll(parameterList);
	}

	/**
	 * Groups parameters by table data name so each data model is loaded once for all its bound
	 * columns.
	 */
	private static void processTableColumn(TableColumn value, Map tableDataMap, Parameter pair) {
		String tdName = value.getTableDataName();
		
		if(tableDataMap.containsKey(tdName)){
			List list = (List) tableDataMap.get(tdName);
			list.add(pair);
		} else {
			List list = new ArrayList();
			tableDataMap.put(tdName, list);
			list.add(pair);
		}
	}


	/**
	 * Builds one map per data row that links every bound parameter name to the cell in its column
	 * index, then crosses these with the current list. Any exception is logged and an empty list
	 * is returned.
	 */
	private static List<Map> processTdName(String tdName, List<Map> currentList, Map tableDataMap){
		DataModel dm = null;
		try{
			TableData tableData = DataCoreUtils.getClonedTableData(DatasourceManager.getProviderInstance(), tdName);
			List paramList = (List) tableDataMap.get(tdName);
			dm = tableData.createDataModel(null);
			List<Map> rowMaps = new ArrayList<Map>();
			int rowCount = dm.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				Map paraMap = new ListMap();
				int size = paramList.size();
				for (int k = 0; k < size; k++){
					Parameter p = (Parameter) paramList.get(k);
					TableColumn column = (TableColumn) p.getValue();
					int columnIndex = column.getColumnIndex();
					paraMap.put(p.getName(), dm.getValueAt(i, columnIndex));
				}
				rowMaps.add(paraMap);
			}
			return cartesian(currentList, rowMaps);
		} catch(Exception e){
			ScheduleLogUtils.error(e);
		} finally{
			try {
				// Runs on both success and failure so the data model is released either way.
				dm.release();
			} catch (Exception e) {
				ScheduleLogUtils.error(e);
			}
		}
		return new ArrayList<Map>();
	}

	/**
	 * Each output map copies the fList entry and then the eList entry, so eList values win on
	 * duplicate keys. Order is fList-major: sizes 2 and 3 give 6 maps, and an empty side gives an
	 * empty list.
	 */
	public static List cartesian (List fList, List eList) {
		List cartesianList = new ArrayList();
		for (int i = 0; i < fList.size(); i++) {
			for (int k = 0; k < eList.size(); k++){
				Map cMap = new ListMap();
				cMap.putAll((Map)fList.get(i));
				cMap.putAll((Map)eList.get(k));
				cartesianList.add(cMap);
			}
		}
		return cartesianList;
	}

	/**
	 * Resolves to the task folder, then a date-named folder, then a time-named folder, all from
	 * the same date.
	 */
	public static File getTaskTimeDirFile(FileRepository fileRepository, String taskName, Date date) {
		String sumTimeString = DateUtils.TIMEFORMAT2.format(date) ;
		return new File(fileRepository.getTaskDirFile(taskName + File.separator + DateUtils.DATEFORMAT2.format(date)), sumTimeString);
	}



	/**
	 * Example: report "R" with params {"a","b"} gives "R_[a_,b_]". With no params the result is an
	 * empty string, not the report name.
	 */
	public static  String createOutputReportName(String reportName, String[] params) {
		if (params.length < 1) {
			return StringUtils.EMPTY;
		}
		StringBuilder sb = new StringBuilder(reportName);
		sb.append("_");
		sb.append("[");
		int pLength = params.length;
		for (int i = 0; i < pLength; i++) {
			sb.append(params[i]).append("_");
			if (i < pLength - 1) {
				sb.append(",");
			}
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Files already in the public results folder keep their name. Others get the parent folder's
	 * name in brackets before the extension, e.g. .../alice/report.xls becomes
	 * "report[alice].xls".
	 */
	public static String dealWithAttachmentFileName(File reportFile) {
		String parentPath = reportFile.getParent();
		String fileName = reportFile.getName();
		if (parentPath.endsWith(Inter.getLocText("FS-Public-Result_Cpr"))) {
			return  fileName;
		}

		int indexOfDot = fileName.lastIndexOf(".");
		String fileType = fileName.substring(indexOfDot);
		String filePrefix = fileName.substring(0, indexOfDot);

		int startIndexOfTime = parentPath.lastIndexOf(File.separator);
		String timeStr = startIndexOfTime == -1 ? StringUtils.EMPTY : "[" + parentPath.substring(startIndexOfTime + 1) + "]";
		return  filePrefix + timeStr + fileType;
	}


	/**
	 * Keeps the plain name if free; otherwise retries with a millisecond timestamp and a random
	 * 0–999 suffix until no file exists at that path.
	 */
	public static File generateUnExistFile(File taskFileDir, String suffix, String realTaskName) {
		File file = new File(taskFileDir, realTaskName + suffix);
		while (file.exists()){
			file = new File(taskFileDir, realTaskName + "_" +
					DateUtils.getDate2AllIncludeSSS(new Date()) + "_" + ScheduleConstants.RANDOM.nextInt(1000) + suffix);
		}
		return file;
	}

	/**
	 * Joins entries as "key_value;" and skips listed keys and blank values, so {area=east,
	 * showType=x, d=""} yields "area_east".
	 */
	public static String mapToFileName(Map map) {
		//如果该参数为空
		if (map.isEmpty()){
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer();

		for (Object key : map.keySet()) {
			if(isRemovedPara(GeneralUtils.objectToString(key))){
				continue;
			}else{
				Object paraObj = map.get(key);
				//如果参数值是一个公式，计算后的公式值作为参数的实际值
				if(paraObj instanceof FormulaProvider){
					paraObj = dealWithFormulaValue(paraObj);
				}
				//如果参数值为空，那么不将该参数拼接到文件名
				if (StringUtils.isNotBlank(GeneralUtils.objectToString(paraObj))){
					sb.append(GeneralUtils.objectToString(key)).append("_").append(paraObj).append(";");
				}
			}
		}

		if(StringUtils.isBlank(sb.toString())){
			return StringUtils.EMPTY;
		}
		// Drops the trailing semicolon left by the last appended entry.
		String para = sb.toString().substring(0, sb.length() - 1);
		return fileNameForWindows(para);
	}

	/**
	 * 计算公式参数的值,日期类型的结果转为字符串.<br/>
	 * 计算失败或结果为空时返回原值.
	 */
	public static Object dealWithFormulaValue(Object paraObj) {
		Object formulaValue;
		Calculator c = Calculator.createCalculator();
		try{
			// A fresh calculator per call; an evaluation error is swallowed and the formula object
			// itself is returned.
			formulaValue = c.evalValue((FormulaProvider)paraObj);
			if(formulaValue instanceof Date){
				formulaValue = DateUtils.getDate2LStr((Date)formulaValue);
			}
			//计算结果不为空时才使用计算结果
			if(!StringUtils.isBlank(GeneralUtils.objectToString(formulaValue))){
				return formulaValue;
			}
		}catch(UtilEvalError e){

		}

		return paraObj;
	}

	public static boolean isRemovedPara(String k) {
		for (String key : NEED_REMOVE_PARA_KEYS) {
			if (ComparatorUtils.equals(key, k)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 去掉Windows文件名中不允许的字符,并把冒号替换为全角冒号.
	 */
	public static String fileNameForWindows(String fileName) {
		if (StringUtils.isNotBlank(fileName)){
			// Example: "a/b:c" becomes "ab：c". The colon is not a regex metacharacter, so the
			// replacement below matches it literally.
			fileName = WINDOWS_FILENAME_REGEX.matcher(fileName).replaceAll("");//冒号替换为全角冒号
			String colon = ":";
			return fileName.replaceAll(colon, "：");
		}
		return fileName;
	}

	/**
	 * Keeps the last backupNumber entries in case-insensitive path order and deletes the rest.
	 * Five entries with backupNumber 3 delete the first two, and 0 deletes all. Negative counts
	 * and tasks without a user group are left untouched.
	 */
	public static void deleteTaskFile(ScheduleTask scheduleTask, int backupNumber) {
		if (backupNumber < 0 || !isSupportEdit(scheduleTask)) {
			return;
		}
		List<File> list = getAllTaskFileDir(scheduleTask);

		int offset = list.size() - backupNumber;
		if (offset > 0) {
			sortList(list);
			for (int i = 0; i < offset; i++) {
				File file = list.get(i);
				StableUtils.deleteFile(file);
			}
		}
	}

	/**   
	* 按路径排序文件
	*/
	private static void sortList(List<File> list) {
		Collections.sort(list, new Comparator<File>(){
			
			@Override
			public int compare(File left, File right) {
				return  left.getPath().compareToIgnoreCase(right.getPath());
			}
		});
	}
	
	/**
	 * 获取任务下每个日期文件夹中的所有文件
	 */
	public static List<File> getAllTaskFileDir(ScheduleTask scheduleTask) {
		// Collects the children of every subfolder of the task folder; a missing task folder gives
		// null from listFiles and so an empty list.
		String path = StableUtils.pathJoin(new String[]{scheduleTask.getScheduledOutput().getFileRepository().getPath(), scheduleTask.getName()});
		File[] subFiles = new File(path).listFiles();
		List<File> list = new ArrayList<File>();
		for (int i = 0; subFiles != null && i < subFiles.length; i++) {
			File f = subFiles[i];
			//只处理目录
			if (f.isDirectory()) {
				File[] deeper = f.listFiles();
				for (int j = 0; j < deeper.length; j++) {
					list.add(deeper[j]);
				}
			}
		}
		return list;
	}
	
	/**
	 * Tasks with a user group are the only ones pruned by deleteTaskFile.
	 */
	public static boolean isSupportEdit(ScheduleTask scheduledTask) {
		return scheduledTask.getUserGroup() != null;
	}
	
	/**
	 * Looks in every non-empty time folder for the caller's own results and for public ones. Own
	 * results win whenever any exist; otherwise the public results the request may read are
	 * returned. The flag is true if any acceptable public result existed, even when none passed
	 * the privilege check.
	 */
	public static ScheduleResultFile getResultPath(HttpServletRequest req, String taskName, String userName) {
		boolean hasRes = false;
		ArrayList<File> lst = new ArrayList<File>();
		ArrayList<File> commonLst = new ArrayList<File>();
		File[] folders = new FileRepository().getTaskDirFile(taskName).listFiles();
		if (ArrayUtils.isEmpty(folders)) {
			return new ScheduleResultFile(false, lst.toArray(new File[lst.size()]));
		}

		for (File folder : folders) {
			File[] flder = folder.listFiles();
			if (ArrayUtils.isEmpty(flder)) {
				continue;
			}
			for (File file : flder) {
				File[] paramFile = file.listFiles();
				//跳过空文件夹
				if (ArrayUtils.isEmpty(paramFile)) {
					continue;
				}
				addUser2Res(new File(file, userName), lst);
				// The call comes before "|| hasRes" so public results are gathered in every time
				// folder; reversing the operands would short-circuit once one was found.
				hasRes = addCommon2Res(req, new File(file, Inter.getLocText("FS-Public-Result_Cpr")), commonLst) || hasRes;
			}
		}
		if (lst.isEmpty()) {
			//如果指定用户没有结果，则显示电子简报
			Collections.sort(commonLst, ComparatorHelper.RESULT_FILE_COMPARATOR);
			return new ScheduleResultFile(hasRes, commonLst.toArray(new File[commonLst.size()]));
		}

		Collections.sort(lst, ComparatorHelper.RESULT_FILE_COMPARATOR);
		return new ScheduleResultFile(true, lst.toArray(new File[lst.size()]));
	}

	/**
	 * A missing user folder has no info.xml, so it takes the parameter branch, lists nothing and
	 * returns without adding.
	 */
	private static void addUser2Res(File file, ArrayList<File> lst) {
		if (hasParamFolder(file)) {
			File[] files = file.listFiles();
			if (ArrayUtils.isEmpty(files)) {
				return;
			} else {
				for (File f :  files) {
					try {
						if (isAcceptFile(f)) {
							lst.add(f);
						}
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}
		} else {
			try {
				if (isAcceptFile(file)) {
					lst.add(file);
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The returned flag records that acceptable results exist regardless of privilege, while only
	 * readable ones are added to lst.
	 */
	private static boolean addCommon2Res(HttpServletRequest req, File file, ArrayList<File> lst) {
		boolean hasCommon = false;
		if (hasParamFolder(file)) {
			File[] files = file.listFiles();
			if (ArrayUtils.isEmpty(files)) {
				return false;
			} else {
				for (File f : files) {
					try {
						boolean acc = isAcceptFile(f);
						hasCommon = acc || hasCommon;
						//判断当前用户对电子简报有权限的文件才能展示出来
						if( hasReportletReadPrivilege(req, f, true) && acc) {
							lst.add(f);
						}
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}
		} else {
			try {
				hasCommon = isAcceptFile(file);
				if( hasReportletReadPrivilege(req, file, false) && hasCommon) {
					lst.add(file);
				}
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		return hasCommon;
	}

	/**
	 * Maps the request's user ID to its stored user name, letting lookup failures propagate.
	 */
	public static String getCurrentUserName(HttpServletRequest req) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		return UserControl.getInstance().getUser(userId).getUsername();
	}
	
	/**
	 * 主要用来处理查看的用户有没有权限查看电子简报
	 * @param isParent true表示拿他的上一级文件进行操作
	 */	
	private static boolean hasReportletReadPrivilege(HttpServletRequest req, File file, boolean isParent) throws Exception {
		// 有权限
		if(PrivilegeManager.getProviderInstance().getPrivilegeFilterType() != 1){
			// Any privilege filter type other than 1 grants access without reading any
			// configuration.
			return true;
		}
		// 开始cookie验证
		FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
		// If no authentication is found, the cookie is processed and authentication retried; a
		// still-null result makes access report an authentication error.
		if (auth == null) {
			try {
				AuthenticationHelper.dealCookie(req,null);
				auth = FSAuthenticationManager.exAuth4FineServer(req);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		// Parameter folders step up to the public folder so that getResultInfoFile, which reads
		// from the parent, reaches the time folder's resultconfig.xml.
		File fileTemp = isParent==true ? file.getParentFile() : file;
		try {
			// A missing resultconfig.xml throws a RuntimeException here and means no access;
			// checked exceptions from reading propagate to the caller.
			return access(auth, getResultInfoFile(fileTemp).getReportletPath());
		}catch(RuntimeException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * classFloder is parsed as a 12-digit year-month-day-hour-minute stamp. On a blank resPgName,
	 * a parse failure or a missing folder, the first of classFloders is used instead, and an empty
	 * fallback throws.
	 */
	public static File getCurrentShowResFolder(String reportName, String resPgName, String classFloder, String taskName, File[] classFloders) {
		File floder = null;
		if (StringUtils.isNotEmpty(resPgName)) {
			try {
				Date current = new SimpleDateFormat("yyyyMMddHHmm").parse(classFloder);
				//不带参数的情况
				if (ComparatorUtils.equals(resPgName, Inter.getLocText("FS-Public-Result_Cpr")) || ComparatorUtils.equals(resPgName, reportName)) {
					// Matching the public folder name or the report name means the result was
					// produced without parameters.
					floder = getCurrentFolderNoParam(taskName, reportName, current);
				} else {
					//带参数的情况
					floder = getCurrentFolderWithParam(taskName, reportName, current, resPgName);
				}
			} catch (ParseException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		if (floder == null) {
			floder = classFloders[0];
			if (ArrayUtils.isEmpty(floder.listFiles())) {
				throw new RuntimeException(Inter.getLocText("FS-Schedule_List_File_404"));
			}
		}
		return floder;
	}

	/**
	 * Returns the first .cpr or .frr entry in listing order, or null when the folder has neither.
	 */
	public static File getCurrentShowResFile(String reportName, String resPgName, String classFolder, String taskName, File[] classFloders) {
		File folder = getCurrentShowResFolder(reportName, resPgName, classFolder, taskName, classFloders);
		File self = null;
		File[] files = folder.listFiles();
		if (ArrayUtils.isNotEmpty(files)) {
			for (File file : files) {
				if (file.getName().endsWith(ScheduleUtils.CPR_SUFFIX) || file.getName().endsWith(ScheduleUtils.FRR_SUFFIX)) {
					self = file;
					break;
				}
			}
		}
		return self;
	}

	public static boolean hasTask(String taskName) {
		if (StringUtils.isNotEmpty(taskName)) {
			FileRepository path = new FileRepository();
			// A task exists exactly when its folder under the file repository exists.
			return path.getTaskDirFile(taskName).exists();
		}
		return false;
	}

	/**
	 * 不带参数的结果文件夹,不存在时返回null
	 */
	private static File getCurrentFolderNoParam(String taskName, String reportName, Date date) {
		// Tries repository/task/day/time/reportName first and falls back to the public folder at
		// the same time slot; null if neither exists.
		FileRepository rep = new FileRepository();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String time = new SimpleDateFormat("HHmm").format(date);
		File f = new File(StableUtils.pathJoin(new String[]{rep.getPath(), taskName, day, time, reportName}));
		if (!f.exists()) {
			f = new File(StableUtils.pathJoin(new String[]{rep.getPath(), taskName, day, time, Inter.getLocText("FS-Public-Result_Cpr")}));
		}
		return f.exists() ? f : null;
	}

	/**
	 * 带参数的,以参数值做标题的文件夹
	 */
	private static File getCurrentFolderWithParam(String taskName, String reportName, Date date, String subPath) {
		// The fallback to the public folder depends on the report folder existing, not on subPath,
		// so an existing report folder without that subPath gives null.
		FileRepository rep = new FileRepository();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
		String time = new SimpleDateFormat("HHmm").format(date);
		File f = new File(StableUtils.pathJoin(new String[]{rep.getPath(), taskName, day, time, reportName}));
		File ret = new File(f.getAbsolutePath(), subPath);
		if (!f.exists()) {
			ret = new File(StableUtils.pathJoin(new String[]{rep.getPath(), taskName, day, time, Inter.getLocText("FS-Public-Result_Cpr"), subPath}));
		}
		return ret.exists() ? ret : null;
	}

	private static boolean isAcceptFile(File file) {
		// Hidden entries and plain files are rejected even if info.xml is present.
		return !file.isHidden() && file.isDirectory() && new File(file, INFO_XML).exists();
	}

	private static boolean hasParamFolder(File file) {
		// Also true for a path that does not exist at all.
		return !new File(file, INFO_XML).exists();
	}

	private static ScheduleResultConfigInfo getResultInfoFile(File file) throws Exception {
		ScheduleResultConfigInfo config = new ScheduleResultConfigInfo();
		// Looks beside the given file, in its parent, not inside it.
		File resultFile = new File(file.getParentFile(), RESULT_INFO_XML);
		if (!resultFile.exists()) {
			throw new RuntimeException(Inter.getLocText("FS-Schedule_List_File_404"));
		}
		config =  (ScheduleResultConfigInfo) BaseXMLUtils.readXMLFile(new FileInputStream(resultFile), config);
		return  config;
	}

	/**
	 * 判断用户对报表路径是否有完全权限
	 */
	private static boolean access(FSAuthentication auth, String path) {
		// Super manager always passes. Other users pass only with a full-level template privilege
		// whose path is a plain string prefix of the reportlet path, so "sales" also matches
		// "salesX/..". A failed privilege lookup leaves an empty set and a role error.
		if (auth == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR.isPermitted();
		}
		long userId = auth.getUserInfo().getId();
		    if (userId == UserControl.getInstance().getSuperManagerID()) {
				return PrivilegeVoteImpls.SUCCESS.isPermitted();
			} else {
				Set<RoleTemplatePrivilege> set = new HashSet<RoleTemplatePrivilege>();
				try {
					set = UserControl.getInstance().getAllTemplatePrivileges(userId);
				} catch (Exception e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				};
				Iterator<RoleTemplatePrivilege> iterator = set.iterator();
				while (iterator.hasNext()) {
					RoleTemplatePrivilege privilege = iterator.next();
					path = StringUtils.cutStringStartWith(path, "/");
					if (path.startsWith(privilege.getPath()) && privilege.getPage() == FSPrivilegeTools.PRIVILEGE_LEVEL.FULL_PRIVILEGE.getLevel()) {
						return PrivilegeVoteImpls.SUCCESS.isPermitted();
					}
				}
				return PrivilegeVoteImpls.MP_ROLE_ERROR.isPermitted();
			}
	}
}
