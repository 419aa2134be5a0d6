/*
 * Uploads a schedule task's output files to an FTP server and stores the connection settings in
 * fr_schedule_ftp. analyzeJSON loads or creates the row and fills unset values with FTP defaults,
 * and createJSONConfig writes them back, password included. At run time getFilesToDealWith filters
 * the files through a plugin or default FileSenderProcessor, and doFileAction passes them with the
 * stored settings to an FTPTransmitProcessor plugin or DefaultFTPTransmit.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.fun.FileSenderProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ftp.DefaultFTPTransmit;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.FTPTransmitProcessor;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.File;
import java.sql.Types;

/**
 * FTP传送的实现类
 */
public class FTPTransmission extends AbstractOutputFileAction {

	public static final String TABLE_NAME = "fr_schedule_ftp";

	private static FRLogger log = FRLogger.getLogger();

	/**
	 * The port column is an INTEGER but is declared with size 255 like the text columns.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
					new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
					new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
					new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
					new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
					new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true)
			});

	private static final long serialVersionUID = 1L;

	/**
	 * These defaults mean unset; doFileAction passes the fields on as they are, with no checks
	 * here.
	 */
	private long id = -1;
	private String serverAddress = null;
	private int port = -1;
	private String savePath = null;
	private String username = null;
	private String password = null;

	public FTPTransmission() {
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	/**
	 * @return 获取ID
	 */
	public long getId() {
		return id;
	}

	/**
	 * 设置ID
	 *
	 * @param id ID
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the mapper so the table is registered, unlike the email action, which returns null.
	 */
	public ObjectTableMapper objectTableMapper2Register() {
		return OBJECT_MAPPER;
	}

    /**
     * Same filtering as the email action, with no preview step.
     */
    public File[] getFilesToDealWith(File[] files) {
        FileSenderProcessor fsp = (FileSenderProcessor) ExtraPlatformClassManager.getInstance().getSingle("FileSenderProcessor");
        if (fsp == null) fsp = new DefaultFileSenderProcessor();
        return fsp.filterFiles(files);
    }


	public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
		return null;
	}

	public void doFileAction(File[] files) throws Exception {
		try {
			// A registered transmit plugin takes precedence; otherwise the default transmitter is
			// used.
			FTPTransmitProcessor transmitProcessor = (FTPTransmitProcessor) ExtraPlatformScheduleClassManager.getInstance().getSingle("FTPTransmitProcessor");
			if (transmitProcessor == null) {
				transmitProcessor = new DefaultFTPTransmit();
			}
			transmitProcessor.transmit(files, serverAddress, port, username, password, savePath);
		} catch (Exception e) {
			ScheduleLogUtils.error(e);
			throw e;
		}


	}

	public void setCurrentUsername(String username) {
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", getId());
		jo.put("serverAddress", getServerAddress());
		jo.put("port", getPort());
		jo.put("savePath", getSavePath());
		jo.put("username", getUsername());
		jo.put("password", getPassword());

		return jo;
	}

	/**
	 * Missing keys take FTP defaults: port 21, save path "/", user "anonymous" and an empty
	 * password; for example {"serverAddress":"h"} gives h:21, path "/", user anonymous. Any
	 * exception, including a failed DAO load, is logged and yields null.
	 */
	public OutputFileAction analyzeJSON(JSONObject jo) {
		try {
			FTPTransmission ftp = null;
			if (jo.has("id")) {
				ftp = (FTPTransmission) ScheduleContext.createDAOSession().load(FTPTransmission.class, jo.optLong("id"));
			} else {
				ftp = new FTPTransmission();
			}
			String server = jo.optString("serverAddress");
			int port = jo.optInt("port", 21);
			String savePath = jo.optString("savePath", "/");
			String user = jo.optString("username", "anonymous");
			String pwd = jo.optString("password");

			ftp.setServerAddress(server);
			ftp.setPort(port);
			ftp.setSavePath(savePath);
			ftp.setUsername(user);
			ftp.setPassword(pwd);

			return ftp;
		} catch (Exception e) {
			ScheduleLogUtils.error(e);
			return null;
		}

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String getJsonTag() {
		return "ftpTransmission";
	}

	/**
	 * Both flags are false, so callers treat this as neither a push-by-username nor an email
	 * action.
	 */
	public boolean isPushMSGByUsername() {
		return false;
	}

	public boolean isEmailNotification() {
		return false;
	}
}
