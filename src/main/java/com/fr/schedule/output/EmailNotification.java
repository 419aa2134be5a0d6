/*
 * Sends a schedule task's output files by email and stores its mail settings through
 * OBJECT_MAPPER. Settings come in through analyzeJSON, which loads the existing row when an id is
 * given, and go out through createJSONConfig. At run time getFilesToDealWith should run first: it
 * is the only step here that fills previewFiles from the PNG outputs, and it filters the files
 * through a plugin or default FileSenderProcessor. doFileAction then turns user names and role
 * tokens into addresses, passes them through ordering plugins and sends through the configured
 * EmailManagerProvider, retrying once without invalid addresses when sending partly fails.
 */
package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.base.FRContext;
import com.fr.base.attachtype.AttachFile;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.FileSenderProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.utils.ReportDelimiter;
import com.fr.schedule.plugin.EmailAddressOrderProvider;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

/**
 * 电子邮件任务实现类
 */
public class EmailNotification extends AbstractOutputFileAction {

	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "EmailNotification";

	public static final String TABLE_NAME = "fr_schedule_email";

	/**
	 * Maps the persisted fields to columns of fr_schedule_email with an integer primary key; every
	 * text column, bodyContent included, is declared with size 255.
	 */
	public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(EmailNotification.class,
			new Table(TABLE_NAME),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
					new CommonFieldColumnMapper("toAddress", Types.VARCHAR, "toAddress", new ColumnSize(255), true),
					new CommonFieldColumnMapper("ccAddress", Types.VARCHAR, "ccAddress", new ColumnSize(255), true),
					new CommonFieldColumnMapper("bccAddress", Types.VARCHAR, "bccAddress", new ColumnSize(255), true),
					new CommonFieldColumnMapper("subject", Types.VARCHAR, "subject", new ColumnSize(255), true),
					new CommonFieldColumnMapper("bodyContent", Types.VARCHAR, "bodyContent", new ColumnSize(255), true),
					new CommonFieldColumnMapper("canPreviewAttach", Types.BOOLEAN, "canPreviewAttach", new ColumnSize(20), true),
					new CommonFieldColumnMapper("isRole", Types.BOOLEAN, "isRole", new ColumnSize(20), true),
					new CommonFieldColumnMapper("addLink", Types.BOOLEAN, "addLink", new ColumnSize(20), true),
					new CommonFieldColumnMapper("useAttach", Types.BOOLEAN, "useAttach", new ColumnSize(20), true),
					new CommonFieldColumnMapper("resultURL", Types.VARCHAR, "resultURL", new ColumnSize(255), true)
			}, 0);
	private long id = -1;
	private String toAddress = "";
	private String ccAddress = "";
	private String bccAddress = "";
	private String subject;
	private String bodyContent;
	private String resultURL;
	/**
	 * Must be non-null before getFilesToDealWith runs, because that method unboxes it in an if
	 * condition.
	 */
	private Boolean canPreviewAttach;
	/**
	 * Set only by getFilesToDealWith or setPreviewFiles and never cleared in this class, so a list
	 * from an earlier call stays in place when a later call finds no PNG.
	 */
	private List<File> previewFiles = null;
	private boolean isRole = false;
	private boolean addLink = false;
	/**
	 * Defaults to true, and isUseAttach forces it back to true whenever resultURL is blank.
	 */
	private boolean useAttach = true;

	/**
	 * 使用DAO时，构造时会调用它
	 *
	 */
	public EmailNotification() {
	}

	/**
	 * Leaves id, addLink, useAttach and resultURL at their field defaults.
	 */
	public EmailNotification(String toAddress, String ccAddress, String bccAddress, String subject, String bodyContent,
							 Boolean canPreviewAttach, boolean isRole) {
		this.toAddress = toAddress;
		this.ccAddress = ccAddress;
		this.bccAddress = bccAddress;
		this.subject = subject;
		this.bodyContent = bodyContent;
		this.canPreviewAttach = canPreviewAttach;
		this.isRole = isRole;
	}

	/**
	 * Calling isUseAttach here can set useAttach to true as a side effect; resultURL is written
	 * out but analyzeJSON never reads it back.
	 */
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = JSONObject.create();
		jo.put("id", getId());
		jo.put("toAddress", getToAddress());
		jo.put("ccAddress", getCcAddress());
		jo.put("bccAddress", getBccAddress());
		jo.put("subject", getSubject());
		jo.put("bodyContent", getBodyContent());
		jo.put("canPreviewAttach", getCanPreviewAttach());
		jo.put("isRole", isRole());
		jo.put("addLink", isAddLink());
		jo.put("useAttach", isUseAttach());
		jo.put("resultURL", getResultURL());

		return jo;
	}

	public boolean isRole() {
		return isRole;
	}

	public void setRole(boolean isRole) {
		this.isRole = isRole;
	}

	public OutputFileAction analyzeJSON(JSONObject jo) {
		try {
			String toAddress;
			String subject;
			String bodyContent;
			Boolean canPreviewAttach;
			boolean isRole;
			EmailNotification notify;
			// With an id the existing row is loaded through a DAO session so the save updates it;
			// without one a fresh object with id -1 is filled.
			if (jo.has("id")) {
				notify = (EmailNotification) ScheduleContext.createDAOSession().load(EmailNotification.class, jo.optLong("id"));
			} else {
				notify = new EmailNotification();
			}
			// optString yields an empty string and optBoolean yields false for missing keys, so
			// absent settings overwrite loaded values with those defaults.
			toAddress = jo.optString("toAddress");
			String ccAddress = jo.optString("ccAddress");
			String bccAddress = jo.optString("bccAddress");
			subject = jo.optString("subject");
			bodyContent = jo.optString("bodyContent");
			canPreviewAttach = jo.optBoolean("canPreviewAttach");
			isRole = jo.optBoolean("isRole");
			boolean addLink = jo.optBoolean("addLink");
			boolean useAttach = jo.optBoolean("useAttach");

			// If cjkDecode throws, the raw JSON values are used; getString throws JSONException
			// for a missing key, which the outer catch turns into a null result.
			try {
				subject = CodeUtils.cjkDecode(subject);
				bodyContent = CodeUtils.cjkDecode(bodyContent);
			} catch (Exception e) {
				subject = jo.getString("subject");
				bodyContent = jo.getString("bodyContent");
			}

			notify.setToAddress(toAddress);
			notify.setCcAddress(ccAddress);
			notify.setBccAddress(bccAddress);
			notify.setSubject(subject);
			notify.setBodyContent(bodyContent);
			notify.setCanPreviewAttach(canPreviewAttach);
			notify.setRole(isRole);
			notify.setAddLink(addLink);
			notify.setUseAttach(useAttach);

			return notify;
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
			return null;
		}
	}

	/**
	 * Returns null, so this method registers no table.
	 */
	public ObjectTableMapper objectTableMapper2Register() {
		return null;
	}

	public File[] getFilesToDealWith(File[] files) {
		//处理截图
		if (this.getCanPreviewAttach()) {
			List<File> previewList = new ArrayList<File>();
			for (File tempFile : files) {
				// The suffix test is case-sensitive: "chart.png" is collected, "chart.PNG" is not.
				if (tempFile.getName().endsWith(".png")) {
					previewList.add(tempFile);
				}
			}
			// The stored list is replaced only when at least one PNG was found.
			if (!previewList.isEmpty()) {
				this.setPreviewFiles(previewList);
			}
		}

		// A FileSenderProcessor plugin takes precedence over the default, and it filters the whole
		// array, PNG files included.
		FileSenderProcessor fsp = (FileSenderProcessor) ExtraPlatformClassManager.getInstance().getSingle("FileSenderProcessor");
		if (fsp == null) fsp = new DefaultFileSenderProcessor();
		return fsp.filterFiles(files);
	}

	public void setCurrentUsername(String username) {

	}

	public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
		return null;
	}

	/**
	 * Only the recipient list is resolved here; cc and bcc are resolved inside the two-argument
	 * overload. EmailException is logged and rethrown; other exceptions propagate without logging.
	 */
	public void doFileAction(File[] files) throws Exception {
		try {
			String toAddress = getEmailByUsername(getToAddress());
			doFileAction(files, toAddress);
		} catch (EmailException e) {
			ScheduleLogUtils.error(e);
			throw e;
		}

	}

	/**
	 * Role tokens are expanded only when isRole is set and the string contains the role delimiter.
	 * Each EmailAddressOrderProvider plugin is then tried in set iteration order, and the first
	 * non-empty result wins; if none returns one, the string is used unchanged.
	 */
	public String getNeedMailUser(String mailAddress) {
		//按角色发送时，把角色换成角色中用户的邮箱
		if (isRole && ReportDelimiter.containsRoleDelimiter(mailAddress)) {
			mailAddress = readRoleMailString(mailAddress);
		}

		Set<EmailAddressOrderProvider> providers = (Set<EmailAddressOrderProvider>) ExtraPlatformScheduleClassManager.getInstance().getArray("EmailAddressOrderProvider");
		for (EmailAddressOrderProvider provider : providers) {
			String sortedAddress = provider.sortAddress(mailAddress);
			if (StringUtils.isNotEmpty(sortedAddress)) {
				return sortedAddress;
			}
		}
		return mailAddress;
	}

	//获得角色对应用户邮件即是需要的邮件
	private String readRoleMailString(String strMails) {
		StringBuffer buffer = new StringBuffer();
		String[] array = strMails.split(",");
		List userList = null;
		try {
			userList = UserControl.getInstance().findAllUser();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		for (int i = 0, size = array.length; i < size; i++) {
			Set userSet = getUserIdsInRole(array[i]);

			for (int j = 0, len = userList.size(); j < len; j++) {
				long id = ((User) userList.get(j)).getId();
				String mail = ((User) userList.get(j)).getEmail();
				//邮箱为空、用户列表中有此邮箱地址不做拼接
				if (StringUtils.isEmpty(mail)
						|| (("," + buffer).indexOf("," + mail + ",") != -1)) continue;
				if (userSet.contains(id)) {
					buffer.append(mail).append(",");
				}
			}
		}
		String result = buffer.toString();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 获取角色中的用户ID列表
	 *
	 * @param str 角色
	 * @return Set 用户列表
	 */
	protected Set getUserIdsInRole(String str) {
		Set userSet = new HashSet();
		try {
			if (Long.parseLong(ReportDelimiter.getRoleType(str)) == 2L) {
				userSet = CustomRoleControl.getInstance().getUsersID(Integer.parseInt(ReportDelimiter.getRoleId(str)));
			} else if (Long.parseLong(ReportDelimiter.getRoleType(str)) == 1L)
				userSet = CompanyRoleControl.getInstance().getUsersID(Integer.parseInt(ReportDelimiter.getRoleId(str)));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return userSet;
	}

	/**
	 * 这个方法处理邮件发送失败的问题
	 *
	 * @param files 文件
	 * @param e     异常
	 * @return 异常
	 * @throws Exception 继续发送有效地址的邮件失败
	 */
	private MessagingException emailSendFailedProcess(File[] files, SendFailedException e, String mailAddress) throws Exception {
		MessagingException me = e;
		Address[] validUnsent = e.getValidUnsentAddresses();
		Address[] invalidAddress = e.getInvalidAddresses();//得到无效地址
		if (!ArrayUtils.isEmpty(invalidAddress)) {
			String invalid_unsent = StableUtils.join(invalidAddress, ";");
			me = new MessagingException("\n" + Inter.getLocText("FS-Schedule-Invalid_Unsent_Email_Address") + invalid_unsent + '\n' + e.getCause());
			if (!ArrayUtils.isEmpty(validUnsent)) {
				//还有一部分邮件有效,继续发送
				EmailManagerProvider emailManager = ConfigManager.getProviderInstance().getEmailManager();
				emailManager.send(removeInvalidAddress(mailAddress, invalidAddress),
						removeInvalidAddress(getEmailByUsername(getCcAddress()), invalidAddress), removeInvalidAddress(getEmailByUsername(getBccAddress()), invalidAddress), null,
						dealWithParameter(getSubject()), dealWithBodyContent(),
						isUseAttach() ? dealWithFiles(files) : new File[0], getPreviewFiles());
			}
		}
		return me;
	}

	//有时validUnsent邮件的地址也有可能是无效的,从validUnsent中去除无效地址,
	private String removeInvalidAddress(String validUnsent, Address[] invalidAddress) {
		ArrayList<String> validAddress = new ArrayList<String>();

		String[] addresses = validUnsent.trim().split(",");
		for (int i = 0; i < addresses.length; i++) {
			boolean isInvalid = false;
			for (int j = 0; j < invalidAddress.length; j++) {
				if (ComparatorUtils.equals(addresses[i], invalidAddress[j].toString())) {
					isInvalid = true;
					break;
				}
			}
			if (!isInvalid) {
				validAddress.add(addresses[i]);
			}
		}
		return StableUtils.join(validAddress, ",");
	}

	public void doFileAction(File[] files, String toAddress) throws Exception {
		//非空才会发邮件
		if (StringUtils.isNotBlank(toAddress)) {
			String mailAddress = this.getNeedMailUser(toAddress);
			try {
				EmailManagerProvider emailManager = ConfigManager.getProviderInstance().getEmailManager();
				// A blank mail host stops the send with EmailException before anything is built.
				if (StringUtils.isBlank(emailManager.getMailHost())) {
					throw new EmailException("Email Manager is not Configed!");
				}
				// Attachments are built even when isUseAttach is false and they go unused.
				AttachFile[] attachs = dealWithFiles(files);
				emailManager.send(
						mailAddress,
						getEmailByUsername(getCcAddress()),
						getEmailByUsername(getBccAddress()),
						null,
						dealWithParameter(getSubject()),
						dealWithBodyContent(),
						isUseAttach() ? attachs : new File[0],
						getPreviewFiles()
				);
			} catch (SendFailedException e) {
				throw new EmailException(emailSendFailedProcess(files, e, mailAddress));
			} catch (MessagingException e) {
				throw new EmailException(e);
			}
		}
	}

	/**
	 * Without a comma the whole string is looked up as a single user name. Each entry is looked up
	 * after takeOffBrackets; a user with an email is replaced by that email, and anything else,
	 * such as a plain address, is kept as written. Example: "Li(li),a@x" where user li has l@x
	 * gives "l@x,a@x".
	 */
	private String getEmailByUsername(String s) throws Exception {
		if (StringUtils.isNotEmpty(s) && s.contains(",")) {
			String[] nameList = s.split(",");
			StringBuilder result = new StringBuilder();
			for (String name : nameList) {
				//邮箱现在可能出现一个带()的用户名
				User u = UserControl.getInstance().getByUserName(takeOffBrackets(name));
				if (u != null && StringUtils.isNotEmpty(u.getEmail())) {
					result.append(u.getEmail()).append(",");
				} else {
					result.append(name).append(",");
				}
			}
			String address = result.toString();
			if (address.endsWith(",")){
				return address.substring(0, address.length() - 1);
			} else {
				return address;
			}
		} else {
			User u = UserControl.getInstance().getByUserName(takeOffBrackets(s));
			return u != null && StringUtils.isNotEmpty(u.getEmail()) ? u.getEmail() : s;
		}

	}

	/**
	 * Returns the text between the last "(" and the final ")": "Display(login)" gives "login".
	 * With no "(", lastIndexOf gives -1, so only the ")" is removed: "login)" gives "login".
	 */
	private String takeOffBrackets(String name) {
		if(name.endsWith(")")){
			String trimmed = name.substring(0, name.length()-1);
			return trimmed.substring(trimmed.lastIndexOf("(") + 1, trimmed.length());
		}
		return name;
	}

	/**
	 * Keeps input order and length, naming each attachment through
	 * ScheduleUtils.dealWithAttachmentFileName.
	 */
	private AttachFile[] dealWithFiles(File[] files) {
		List<AttachFile> attachFileList = new ArrayList<AttachFile>();
		for (File file : files) {
			attachFileList.add(dealWithFileName(file));
		}
		return attachFileList.toArray(new AttachFile[files.length]);
	}

	private AttachFile dealWithFileName(File file) {
		String localName = ScheduleUtils.dealWithAttachmentFileName(file);
		return new AttachFile(file, localName);
	}

	/**
	 * Parameters are substituted first; with addLink a line break and an anchor to resultURL with
	 * the localized link label are appended.
	 */
	private String dealWithBodyContent() throws Exception {
		if (isAddLink()) {
			return dealWithParameter(getBodyContent()) + "<br /><a href=" + getResultURL() + ">" + Inter.getLocText("FS-Schedule_Link")
					+ "</a>";
		} else {
			return dealWithParameter(getBodyContent());
		}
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
	 * @param loaderId ID
	 */
	public void setId(long loaderId) {
		this.id = loaderId;
	}

	/**
	 * @return 获取接收地址
	 */
	public String getToAddress() {
		return toAddress;
	}

	/**
	 * 设置接收地址
	 *
	 * @param address 接收地址
	 */
	public void setToAddress(String address) {
		this.toAddress = address;
	}

	/**
	 * @return 抄送地址
	 */
	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyContent() {
		// An unset body becomes an empty string, so dealWithParameter never gets null.
		if (bodyContent == null) {
			return StringUtils.EMPTY;
		}
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public Boolean getCanPreviewAttach() {
		return canPreviewAttach;
	}

	public void setCanPreviewAttach(Boolean canPreviewAttach) {
		this.canPreviewAttach = canPreviewAttach;
	}

	public List<File> getPreviewFiles() {
		return previewFiles;
	}

	public void setPreviewFiles(List<File> previewFiles) {
		this.previewFiles = previewFiles;
	}

	/**
	 * Equality covers only the to, cc and bcc strings and isRole; id, subject, body and the other
	 * flags are ignored.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof EmailNotification)) {
			return false;
		}
		EmailNotification tempNoti = (EmailNotification) obj;
		return ComparatorUtils.equals(tempNoti.getBccAddress(), getBccAddress())
				&& ComparatorUtils.equals(tempNoti.getCcAddress(), getCcAddress())
				&& ComparatorUtils.equals(tempNoti.getToAddress(), getToAddress())
				&& ComparatorUtils.equals(tempNoti.isRole(), isRole());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (EmailNotification) super.clone();
	}

	@Override
	public String getJsonTag() {
		return "emailNotification";
	}

	public boolean isPushMSGByUsername() {
		return false;
	}

	/**
	 * Marks this action as the email kind for callers that branch on action type.
	 */
	public boolean isEmailNotification() {
		return true;
	}

	public boolean isAddLink() {
		return addLink;
	}

	public void setAddLink(boolean addLink) {
		this.addLink = addLink;
	}

	/**
	 * Reading this has a side effect: with useAttach false and resultURL null it returns true and
	 * stores true, so without a link target files are always attached.
	 */
	public boolean isUseAttach() {
		if (StringUtils.isBlank(getResultURL())) {
			setUseAttach(true);
		}
		return useAttach;
	}

	public void setUseAttach(boolean useAttach) {
		this.useAttach = useAttach;
	}

	public String getResultURL() {
		return resultURL;
	}

	public void setResultURL(String resultURL) {
		this.resultURL = resultURL;
	}
}
