/*
 * Stores a scheduled task's mobile push action as a row of the PUSHMSG table and, when the
 * schedule fires, turns its content, link and terminate settings into saved system messages plus
 * one JSON payload for every registered extra push processor. analyzeJSON loads or creates an
 * instance from configuration JSON and writes uploaded media to disk, and action2DB then saves the
 * row and its Terminate rows linked through pushID. At fire time doFileAction picks the recipients
 * (all users, or the one name given to setCurrentUsername), loads the stored terminates through
 * getTerminate, expands parameters in title, content and link, and fans the message out. The
 * terminates list and the userNames array are instance state shared by these steps, so
 * setCurrentUsername has to run before doFileAction for a single-user push.
 */
package com.fr.mobile.push.entity;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.msg.SystemMessage;
import com.fr.fs.msg.SystemMessageDeal;
import com.fr.fs.push.MobilePushManager;
import com.fr.fs.web.ShowType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.mobile.dao.MobileContext;
import com.fr.mobile.util.FMobileUtils;
import com.fr.mobile.util.PersistenceUtils;
import com.fr.schedule.output.ExtraPushActionManager;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.fun.PushActionProcessor;
import com.fr.schedule.output.fun.PushActionProvider;
import com.fr.schedule.output.fun.impl.AbstractExtraOutputFileActionProvider;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.UUID;

import java.io.File;
import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class PushMSGOutputFileAction extends AbstractExtraOutputFileActionProvider implements Serializable {
    
    public static final String TABLE_NAME = "PUSHMSG";
    
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_CONTENTID = "contentid";

    public static final String COLUMN_ACTIONLISTID = "actionlistid";
    
    public static final long EMPTY_USERID = 0L;
    
    /**
     * A value of -1 means no stored row; getTerminate queries the database only when the id
     * differs from -1.
     */
    private long id = -1L;
    
    private Content content;
    
    /**
     * Stays true until stored terminates have been merged once, so later getTerminate calls return
     * the in-memory list without another query.
     */
    private boolean initialTerminate = true;
    
    private List<Terminate> terminates = new ArrayList<Terminate>();
    
    /**
     * Recipient names: null until doFileAction fills them from all users, or setCurrentUsername
     * sets a single name.
     */
    private String[] userNames = null;
    
    /**
     * Set only by setCurrentUsername; it switches doFileAction to one recipient, whose name is
     * userNames[0].
     */
    private boolean pushMSGByUsername = false;

    /**
     * Maps the id key, the content field (a BIGINT reference converted both ways by FMobileUtils)
     * and actionListId; terminates are not columns here and are saved as separate Terminate rows.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(PushMSGOutputFileAction.class,
    		new Table(TABLE_NAME),
    		new FieldColumnMapper[]{
    				new PrimaryKeyFCMapper(COLUMN_ID, Types.BIGINT, new ColumnSize(10)),
    				new CommonFieldColumnMapper("content", Types.BIGINT, COLUMN_CONTENTID, new ColumnSize(10), false, 
    						new FCValueMapper(){
    					@Override
    					public Object field2Value(Object fieldValue) {
    						return FMobileUtils.field2Value(fieldValue);
    					}
    					@Override
    					public Object value2Field(Object objFieldValue) {
    						return FMobileUtils.value2Field(Content.class, objFieldValue);
    					}
    				}), 
				 new CommonFieldColumnMapper("actionListId", Types.BIGINT, COLUMN_ACTIONLISTID, new ColumnSize(10), false) 
    });
    
    public ObjectTableMapper objectTableMapper2Register() {
    	return TABLE_MAPPER;
    }
    
    public boolean isEmailNotification() {
        return false;
    }
    
    @Override
    public void action2DB(long actionListId) {
    	toSaveOrUpdatePush(actionListId);
    	toSaveOrUpdateTerminate();
    }

    @Override
    public File[] getFilesToDealWith(File[] generatedFiles) {
        return generatedFiles;
    }

    @Override
    public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
    	return null;
    }

    @Override
    public void doFileAction(File[] generatedFiles) throws Exception {

        // Called for its side effect of merging stored terminates into the list before the loops
        // below read it.
        getTerminate();
        long userId = EMPTY_USERID;

        // Without a username every user from getUserArray becomes a recipient; with one, the loop
        // only looks up that user's id, and userId stays EMPTY_USERID when no name matches.
        if (!pushMSGByUsername) {
            userNames = new String[getUserArray().length];
            for (int i = 0; i < getUserArray().length; i++) {
                userNames[i] = getUserArray()[i].getUsername();
            }
        } else {
            for (int i = 0; i < getUserArray().length; i++) {
                if (ComparatorUtils.equals(userNames[0], getUserArray()[i].getUsername())) {
                    userId = getUserArray()[i].getId();
                }
            }
        }
        
        String content = "";
        
        // Each text field goes through dealWithParameter only when non-empty; otherwise it stays
        // "".
        if (StringUtils.isNotEmpty(getContent().getContent())) {//需要处理参数
        	content = dealWithParameter(getContent().getContent());
        }
        String title = "";
        if(StringUtils.isNotEmpty(getContent().getTitle())){
            title = dealWithParameter(getContent().getTitle());
        }
        // The task name is URI-encoded and then CJK-encoded, and this one value is used both in
        // the op=sch link and in the payload.
        String taskName = CodeUtils.cjkEncode(CodeUtils.encodeURIComponent(getTaskName()));
        
        //根据content里的withLink处理$jumpTo连接
        int jumpToType = getContent().getLinkType();
        String withLink = "";
        if (StringUtils.isNotEmpty(getContent().getWithLink())) {
        	withLink = dealWithParameter(getContent().getWithLink());
        }
        String param = "?op=sch&taskName=" + taskName;
        // Link type 0 discards any custom link and points at the servlet with op=sch. getEntryUrl
        // then appends with "&" because param already opened the query, for example
        // servletURL?op=sch&taskName=t&fireTime=f&currentRes=r&__bypagesize__=true.
        if (jumpToType == 0) // withLink在内部
        	withLink = FMobileConfig.getInstance().getFrServletURL() + param;

        // Only link type 0 gets fireTime, currentRes and __bypagesize__ appended; any other type
        // keeps withLink as it is.
        String entryUrl = getEntryUrl(withLink);

        // 每次推送随机生成的消息分组ID
        String groupID = UUID.randomUUID().toString();

        // All-user mode saves one message per user; single-user mode saves one message under the
        // looked-up id.
        if (!pushMSGByUsername) {
            saveMessage(getUserArray(), content, entryUrl, title, groupID);
        } else {
            // 按用户名推送时只存入单个用户的message
            saveMessage(userNames[0], userId, content, entryUrl, title, groupID);
        }
        
        // Every terminate adds one entry to the payload; entries whose terminate is 16 also push a
        // system message at once, with receiver id 0 and an empty name, to all names in userNames.
        JSONArray terminateJSONArray = JSONArray.create();
        for (int i = 0; i < terminates.size(); i++) {
            if (terminates.get(i).getTerminate() == 16L) {// 内置活动中心推送类型
                SystemMessage sysMsg = new SystemMessage(
                		0L, "", content, entryUrl, title,
                		16L, UserControl.getInstance().getSuperManagerID(), groupID);
                // 这里把用户名字数组传给下面的push完成推送
                MobilePushManager.getInstance().push(sysMsg, userNames);
            }
            JSONObject terminateJSONObject = JSONObject.create();
            terminateJSONObject.put("terminate", terminates.get(i)
                    .getTerminate());
            terminateJSONObject.put("agentID", terminates.get(i).getAgentID());
            terminateJSONObject.put("agentIndex",
                    terminates.get(i).getAgentIndex());
            terminateJSONArray.put(terminateJSONObject);
        }
        
        // Null arrays and null entries are skipped, so filePaths may be empty.
        JSONArray filePathArray = JSONArray.create();
        if (generatedFiles != null) {
            for (File file : generatedFiles) {
                if (file != null) {
                    filePathArray.put(file.getPath());
                }
            }
        }
        int contentType = getContent().getType();
        String mediaID = getContent().getMediaId();

        // All values gathered above go into one object that is handed unchanged to each extra push
        // processor.
        JSONObject jsonObject = JSONObject.create();
        JSONArray userArray = new JSONArray(userNames);
        jsonObject.put("fs_userArray", userArray);
        jsonObject.put("terminates", terminateJSONArray);
        jsonObject.put("content", content);
        jsonObject.put("title", title);
        jsonObject.put("linkType", jumpToType);
        jsonObject.put("taskName", taskName);
        jsonObject.put("groupId", groupID);
        jsonObject.put("filePaths", filePathArray);
        jsonObject.put("type", contentType);
        jsonObject.put("mediaId", mediaID);
        jsonObject.put("entryUrl", entryUrl);
        jsonObject.put("withLink", withLink);
        jsonObject.put("fireTime", getFireTime());
        jsonObject.put("showType", getShowType());
        jsonObject.put("currentRes", getCurrentRes());
        extraPushMessage(jsonObject);
    }

    /**
     * Example: a show type equal to ShowType.VIEW gives __bypagesize__=false; any other show type
     * gives true.
     */
    private String getEntryUrl(String url) {
        if (getContent().getLinkType() == 0) {
            String fireTime = getFireTime();
            String currentRes = getCurrentRes();
            boolean bypagesize = getShowType() != ShowType.VIEW.toInt();
            url = url + "&fireTime=" + fireTime + "&currentRes=" + currentRes
                    + "&__bypagesize__=" + bypagesize;
        }
        return url;
    }

    /**
     * Replaces any earlier recipients with this single name.
     */
    @Override
    public void setCurrentUsername(String username) {
        userNames = new String[] {username};
        pushMSGByUsername = true;
    }

    @Override
    public boolean isPushMSGByUsername() {
        return pushMSGByUsername;
    }

    /**
     * Each registered provider's class is loaded by name and a new processor is created on every
     * call; an exception from one processor skips the remaining ones and propagates out of
     * doFileAction.
     */
    private void extraPushMessage(JSONObject jsonObject) throws Exception {
        List<PushActionProvider> providerList = ExtraPushActionManager.getProviders();
        for (int i = 0; i < providerList.size(); i++) {
            Class<?> cls = GeneralUtils.classForName(providerList.get(i)
                    .classForPushAction().getName());
            PushActionProcessor extraPushActionProcessor = (PushActionProcessor) cls.newInstance();
            extraPushActionProcessor.pushMessage(jsonObject);
        }

    }

    /**
     * The terminate codes are summed into one value stored in every message; terminates 2 and 16,
     * for example, give 18. An empty list or a sum of 0 saves nothing.
     */
    private void saveMessage(User[] users, String content, String entryUrl,String title ,String groupID) throws Exception {
        long terminatID = 0;
        if (terminates.isEmpty())
            return;
        for (int i = 0; i < terminates.size(); i++) {
            terminatID += terminates.get(i).getTerminate();
        }
        if (terminatID != 0) {
            for (int j = 0; j < users.length; j++) {
                SystemMessage sysMsg = new SystemMessage(users[j].getId(), users[j].getUsername(), content, entryUrl, title,
                        terminatID, UserControl.getInstance().getSuperManagerID(), groupID);
                SystemMessageDeal.getInstance().save(sysMsg);
            }
        }
    }

    /**
     * Same summing rule as the all-user overload, but only one message is built, for the given
     * name and id.
     */
    private void saveMessage(String receiverName, long receiverId,
                             String content, String entryUrl, String title, String groupID) throws Exception {
        long terminatID = 0;
        if (terminates.isEmpty())
            return;
        for (int i = 0; i < terminates.size(); i++) {
            terminatID += terminates.get(i).getTerminate();
        }
        if (terminatID != 0) {
            SystemMessage sysMsg = new SystemMessage(receiverId, receiverName,
                    content, entryUrl, title, terminatID, UserControl.getInstance()
                    .getSuperManagerID(), groupID);
            SystemMessageDeal.getInstance().save(sysMsg);
        }
    }


    /**
     * The id is written even when it is -1; getTerminate may first merge stored terminates, so the
     * exported list can include database rows.
     */
    @Override
    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put(COLUMN_ID, id);
        this.getTerminate();
        JSONArray valueArray = JSONArray.create();
        for (int i = 0; i < this.terminates.size(); i++) {
            valueArray.put(this.terminates.get(i).createJSONConfig());
        }
        jo.put("terminates", valueArray);
        if (this.getContent() != null) {
            jo.put("content", this.getContent().createJSONConfig());
        }
        return jo;
    }

    @Override
    public String getJsonTag() {
        return "pushMSGAction";
    }

    @Override
    public OutputFileAction analyzeJSON(JSONObject outputPackageItem) {
        try {
            PushMSGOutputFileAction action = null;
            if (outputPackageItem.has(PushMSGOutputFileAction.COLUMN_ID)) {
                action = (PushMSGOutputFileAction) MobileContext.createDAOSession()
                        .load(PushMSGOutputFileAction.class,
                                outputPackageItem.optLong(PushMSGOutputFileAction.COLUMN_ID));
            } else {
                action = new PushMSGOutputFileAction();
            }

            // fr_base_url 和 fr_servlet_url 放到配置文件
            FMobileConfig.getInstance().setFrServerURL(
                    outputPackageItem.getString("frServerURL"));
            FMobileConfig.getInstance().setFrServletURL(
                    outputPackageItem.getString("frServletURL"));

            // Defaults used when the JSON lacks the key: an empty terminate list and a new empty
            // Content.
            List<Terminate> terminates = new ArrayList<Terminate>();
            if (outputPackageItem.has("terminates")) {
                terminates = Terminate.analyzeJSON(outputPackageItem.getJSONArray("terminates"));
            }
            Content content = new Content();
            if (outputPackageItem.has("content")) {
                content = Content.analyzeJSON(outputPackageItem.getJSONObject("content"));
                //持久化内容
                if(content != null &&  content.needPersistence()){
                	persistenceContent(content);
                }
            }
            // Both fields are overwritten from the JSON, replacing whatever the loaded row held; a
            // missing entry gives no terminates or an empty content.
            action.setTerminates(terminates);
            action.setContent(content);
            return action;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Reads the cached attachment by media id and returns without writing when nothing is cached;
     * otherwise its bytes go under the environment path's resources/mobile/push folder, with the
     * media id passed along.
     */
    private void persistenceContent(Content content) throws Exception{
    	String mediaId = content.getMediaId();
    	Attachment attachment = AttachmentCacheManager.getAttachment(mediaId);
    	if(attachment == null)
    		return;
    	//持久化路劲
    	String perPath = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "resources", "mobile", "push"});
    	PersistenceUtils.persistenceToDisk(attachment.getBytes(), perPath, mediaId);
    }

    public long getId() {
        return id;
    }

    public void setId(long actionID) {
        this.id = actionID;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Rows loaded by pushID are appended unless already in the list by equals; a null query result
     * returns a fresh empty list and leaves the flag set, so the next call queries again.
     */
    public List<Terminate> getTerminate() {
        if (initialTerminate && id != -1) {
            List<Terminate> terminate = MobileContext.createDAOSession().listByFieldValue(Terminate.class, "pushID", getId());
            if (terminate == null) {
                return new ArrayList<Terminate>();
            }
            for (int i = 0; i < terminate.size(); i++) {
                if (!terminates.contains(terminate.get(i))) {
                    terminates.add(terminate.get(i));
                }
            }
            initialTerminate = false;
        }
        return terminates;
    }

    /**
     * Replaces the list without touching initialTerminate, so a later getTerminate on a stored id
     * can still merge database rows into the new list.
     */
    public void setTerminates(List<Terminate> terminates) {
        this.terminates = terminates;
    }

    public void toSaveOrUpdatePush(long actionListId) {
        this.setActionListId(actionListId);
        MobileContext.createDAOSession().saveOrUpdate(this);
    }

    /**
     * Each terminate takes the current id as pushID before it is saved, linking it to this push
     * row.
     */
    public void toSaveOrUpdateTerminate() {
        for (int i = 0; i < terminates.size(); i++) {
            terminates.get(i).setPushID(this.getId());
            MobileContext.createDAOSession().saveOrUpdate(terminates.get(i));
        }
    }
    
    /**
     * Equality rests only on actionListId, so two actions in the same action list compare equal
     * whatever their content.
     */
    public boolean equals(Object obj) {
    	if(obj instanceof PushMSGOutputFileAction) {
    		return ((PushMSGOutputFileAction)obj).getActionListId() == this.getActionListId();
    	}
    	return false;
    }

}
