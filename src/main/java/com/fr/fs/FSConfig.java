/*
 * Holds the decision platform's settings and persists them to fsconfig.xml through the
 * XMLFileManager read and write cycle: readXML fills the fields from the file and writeXML writes
 * them back. One shared provider comes from getProviderInstance. On a cluster leader or a
 * standalone server it is a local instance that reads the file; on a cluster member it is an RPC
 * proxy to the leader. Static listeners drop the shared instance when the environment changes,
 * refresh the user limits when the license changes, and clear the caches, then rebuild them, when
 * the user source is switched. getFSParaMap gathers these settings and other platform state into
 * the parameter map for a logged-in user.
 */
package com.fr.fs;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.platform.msg.MessageHelper;
import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthorizeAttr;
import com.fr.fs.auth.DefaultAuthenticateObjectType;
import com.fr.fs.base.entity.LoginUser;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserDeviceInfo;
import com.fr.fs.basic.BITemplatePrivilege;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.basic.SystemStyle;
import com.fr.fs.basic.Theme;
import com.fr.fs.basic.UpgradeProgressAttr;
import com.fr.fs.cache.AlphabetUserDeviceComparator;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.cache.decision.category.impl.memory.MemoryUserExecutor;
import com.fr.fs.cache.decision.plolicy.CachePolicy;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.LoginUserControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.control.UserDataControlFactory;
import com.fr.fs.control.UserDeviceControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.device.DeviceInfo;
import com.fr.fs.device.UserDevice;
import com.fr.fs.event.UserControlChangeListener;
import com.fr.fs.fun.FSConfigCompatibleProcessor;
import com.fr.fs.fun.ThemeFinder;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.sms.SMSManager;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.SiteCenter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.json.LinkedJSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseListener;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.J2EEContainer;
import com.fr.web.ResourceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 保存配置文件
 * 
 */
public class FSConfig extends XMLFileManager implements FSConfigProvider {
	
	/**
	 * Name of the root element that writeXML opens and closes around everything it writes.
	 */
	private static final String XML_TAG           = "fsconfig";   // 保存配置信息的xml里面的TAG
	private static final String FS_CONFIG_FILE_NAME   = "fsconfig.xml";
	
	/**
	 * Zero means no limit is enforced: initLoginUserListByType only acts when its limit is above
	 * zero.
	 */
	public static final int DEFAULT_USER_LIMIT = 0;
	public static final int DEFAULT_MOBILE_USER_AUTH_LIMIT = 0;
	/**
	 * Static, so every instance and getUserLimit see one value, which refreshUserLimit sets from
	 * the license at class load and on each license change.
	 */
	private static int userLimit = DEFAULT_USER_LIMIT;
	private static int mobileUserAuthLimit = DEFAULT_MOBILE_USER_AUTH_LIMIT;
	private static final String XML_PLUGIN_TAG    = "Plugin";
	private boolean useFS = false;                        // 不使用服务器
	/**
	 * Shared provider, rebuilt lazily by getProviderInstance; guarded by the FSConfig class lock,
	 * which the environment listener also takes when it resets this to null.
	 */
	private static FSConfigProvider fsConfig      = null; // 服务器配置
	/**
	 * Starts as the HSQLDB controller; readAttr and the UerDataControl element in readXML replace
	 * it when the file is read, and setControl replaces it at run time.
	 */
	private UserDataControl control                 = HSQLDBDAOControl.getInstance(); // 用户管理的控制器
	private SystemManagerFavoriteAndADHOC sysManagerFvAndAD = SystemManagerFavoriteAndADHOC.getInstance();
	private Theme theme = new Theme("default");
	/**
	 * An empty id means writeXML writes no Plugin element, so a read leaves the empty default in
	 * place.
	 */
	private String pluginId = StringUtils.EMPTY;
	private DatabaseAdapterAttr databaseAdapterAttr = new DatabaseAdapterAttr(); 
    private SystemAttr systemAttr = new SystemAttr();
	private SystemStyle systemStyle = new SystemStyle();
	private boolean needUpdate = true;
	private AuthenticateObjectType authenticateObjectType = new DefaultAuthenticateObjectType();
	private boolean mobileDeviceBinding = false;
	/**
	 * Mobile device bindings keyed by username, read from UserDevice elements and written back by
	 * writeMobileUserDevices; transferDeviceInfo empties it after moving the entries into the
	 * device store.
	 */
	private Map<String, UserDevice> userDeviceMap = new HashMap<String, UserDevice>();
	private AuthorizeAttr authorizeAttr = new AuthorizeAttr();
    /**
     * Read from the xmlVersion attribute in readAttr, with 0 when missing; readAttr uses it to
     * decide how to read isSyncTransferred.
     */
    private long xmlVersion;
    /**
     * Defaults to true; readAttr only lowers it, so a file without the attribute keeps this
     * default unless it is an older file.
     */
    private boolean isSyncTransferred = true;

	private CachePolicy cachePolicy;

    private UpgradeProgressAttr upgradeProgress = new UpgradeProgressAttr();

	private LoginConfig loginConfig = new LoginConfig();
	private BITemplatePrivilege biTemplatePrivilege = new BITemplatePrivilege();

	static {
		// Setting the shared instance to null under the class lock makes the next
		// getProviderInstance build a new provider and read the file for the new environment.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {

			@Override
			public void envChanged() {
				synchronized (FSConfig.class) {
					fsConfig = null;
				}
			}
		});
		// Runs once at class load so the limits are set before any license change fires the
		// listener below.
		refreshUserLimit();
		FRCoreContext.listenLicense(new LicenseListener() {
			@Override
			public void onChange() {
				refreshUserLimit();
			}
		});

        //修改了用户源之后，需要清理缓存，并在切换完成后重建缓存
        FSContext.addUserControlChangeListener(new UserControlChangeListener() {
            @Override
            public void change(UserDataControl control) {
                // Runs before the new controller's init in setControl, so cached users from the
                // old source are gone first.
                FSConfig.getProviderInstance().clearCache();
            }

            @Override
            public void afterChange(UserDataControl control) {
                // Runs after init in setControl; a failed rebuild is only logged, so the switch
                // still goes ahead with empty caches.
                try {
                    DecisionCacheManager.getCacheExecutor().buildCache();
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });
	}
	
	/**
	 * Both limits come from the current license; zero turns off trimming in
	 * initLoginUserListByType.
	 */
	private static void refreshUserLimit(){
		userLimit = FRCoreContext.getLicense().maxDecisionUserLevel();
		mobileUserAuthLimit = FRCoreContext.getLicense().maxMobileUserLevel();
	}
	
	/**
	 * 得到对象
	 * 
	 * @return FSConfig对象
	 */
	public static FSConfig getInstance() {
		// The cast holds only when the provider is a local instance; on a cluster member
		// getProviderInstance returns an RPC proxy.
		return (FSConfig)getProviderInstance();
	}	
	
    /**
     * 得到FSConfig接口所对应的对象的提供者
     * @return FSConfigProvider对象
     */
    public static synchronized FSConfigProvider getProviderInstance() {
        // A null value, which the environment listener sets, makes the next call build a new
        // provider and read the file again. The lock is the one refreshFSConfig and the listener
        // take, so no caller gets the new provider before its file is read, nor a null.
        if (fsConfig != null) {
            return fsConfig;
        }

        refreshFSConfig();
        return fsConfig;
    }

    /**
     * Moves the mobile device bindings held in this object into the device store through
     * UserDeviceControl, then saves the file without them.
     */
    public void transferDeviceInfo() {
		// Nothing to move, so the file is not rewritten either.
		if(userDeviceMap.isEmpty()) {
			return;
		}
		for(UserDevice userDevice : userDeviceMap.values()) {
			for(DeviceInfo device : userDevice.getDeviceInfoList()) {
				try {
					UserDeviceControl.getInstance().addUserDeviceInfo(new UserDeviceInfo(userDevice.getUsername(), device.getMacAddress(), device.getDeviceName(), device.isPassed()));
				} catch (Exception e) {
					// A device that fails to store is logged and skipped; it is still dropped from
					// the map by the clear below.
					FRLogger.getLogger().error(e.getMessage(), e);
				}
			}
		}
		// The map is cleared before writing, so writeMobileUserDevices writes no UserDevice
		// elements and the bindings are not read back from the file.
		userDeviceMap.clear();
		
		try {
			writeResource();
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

    /**
     * Builds the shared instance through isClusterMember and reads the file only for a local
     * instance; a member's proxy reaches the leader's settings, so no local file is read.
     */
    private static void refreshFSConfig() {
        // Same lock as getProviderInstance and the environment listener; the lock is reentrant, so
        // this nests inside getProviderInstance's own hold.
        synchronized (FSConfig.class) {
            if (isClusterMember()) {
                return;
            }
            fsConfig.readXMLFile();
        }
    }

    /**
     * Sets fsConfig as a side effect and returns true only when it is a remote proxy, which tells
     * refreshFSConfig to skip the file read.
     */
    private synchronized static boolean isClusterMember() {
        switch (BaseClusterHelper.getClusterState()) {
            case LEADER:
                // The leader registers its local instance as an RPC skeleton so that member
                // proxies reach it.
                fsConfig = new FSConfig();
                RPC.registerSkeleton(fsConfig);
                return false;
            case MEMBER:
                String mainServiceIP = BaseClusterHelper.getMainServiceIP();
                // A member gets a proxy to the leader at the main service address, so its reads
                // and writes go to the leader's settings.
                fsConfig = (FSConfigProvider) RPC.getProxy(FSConfig.class, mainServiceIP);
                return true;
            default:
                // Any other cluster state, such as a standalone server, gets a plain local
                // instance with no RPC registration.
                fsConfig = new FSConfig();
                return false;
        }
    }

    /**
     * Private, so instances come only from isClusterMember.
     */
    private FSConfig() {

    }
	/** 
     * 获得配置文件名
     * @return 配置文件名
     */
    public String fileName() {
        return FS_CONFIG_FILE_NAME;
    }

	public CachePolicy getCachePolicy(){
		return cachePolicy;
	}

	public SystemAttr getSystemAttr() {
		return systemAttr;
	}

	public SystemStyle getSystemStyle() {
		return systemStyle;
	}

	public void setSystemStyle(SystemStyle systemStyle) {
		this.systemStyle = systemStyle;
	}

	public void setSystemAttr(SystemAttr systemAttr) {
		this.systemAttr = systemAttr;
	}

    /**
     * 是否使用
     * @return  是则返回true
     */
    public boolean isUseFS() {
        return useFS;
    }

    /**
     * 设置
     * @param useFS  true表示使用
     */
    public void setUseFS(boolean useFS) {
        this.useFS = useFS;
    }

    /**
     * 返回控制器
     * @return 控制器
     */
    public UserDataControl getControl() {
        return control;
    }

    /**
     * 设置控制器 
     * @param control 控制器
     * @return 是否设置成功
     */
    public boolean setControl(UserDataControl control) {
	    this.control = control;
	    
        // Must come before init so the old source's cached users are cleared before the new
        // controller starts.
        FSContext.fireUserControlChange(control);

	    boolean success = control.init();
	    FSContext.fireUserControlAfterChange(control);
	    
		FSConfigCompatibleProcessor compatible = (FSConfigCompatibleProcessor)ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
        // With a compatibility processor present, it handles the follow-up and the save step below
        // is skipped, so success reflects init alone.
        if(compatible != null){
        	
        	compatible.compatibleControlSet();
        	
        } else {
        	try {
    			// Writes the shared provider, which is this object when it is the local singleton.
    			FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    		} catch (Exception e) {
    			success = false;
    		}
        }
		
		
		return success;
    }

	/**
     * 重设某些东西
     */
    private void resetFS() {
        // Resets the DAO manager and the required mappers; the shown code has no call to this
        // method.
        FSDAOManager.resetManager();
        FSHelper.resetNecessaryMapper();
    }
    
    /**
     * 清除缓存 
     */
    public void clearCache() {
        // Drops the in-memory user cache first, then the decision cache; a failure in the second
        // is logged and not thrown.
        MemoryUserExecutor.getInstance().removeAllCache();
        try {
            DecisionCacheManager.getCacheExecutor().clearCache();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
	/**
     * 资源是否需要更新，始终返回true
     * 
     * @return   是则返回true
     */
    
    public boolean needUpdate() {
        return true;
    }
    
    /**
     * 设置资源是否需要更新
     * @param need  为true则需要更新资源
     */
    public void setNeedUpdate(boolean need) {
        this.needUpdate = need;
    }

	/**
     * @return the authorizeAttr
     */
    public AuthorizeAttr getAuthorizeAttr() {
	    return authorizeAttr;
    }

	/**
     * @param authorizeAttr the authorizeAttr to set
     */
    public void setAuthorizeAttr(AuthorizeAttr authorizeAttr) {
	    this.authorizeAttr = authorizeAttr;
    }

    /**
     * 获取验证对象类型
     * @param clazz 期望的类型
     * @return 类型匹配时返回验证对象类型，否则返回null
     */
    public <T> T getAuthenticateObjectType(Class<? extends T> clazz) {
    	// Returns the held type only when it is an instance of clazz, so callers can ask for a
    	// specific subtype and get null otherwise; the cast is unchecked.
    	if(StableUtils.objectInstanceOf(authenticateObjectType, clazz)){
    		return (T) authenticateObjectType;
    	}else{
    		return null;
    	}
    }
    /**
     * 获取验证对象类型
     * @return 验证对象类型
     */
    public AuthenticateObjectType getAuthenticateObjectType() {
		return authenticateObjectType;
	}
    /**
     * 设置验证对象类型
     * @param authenticateObjectType 验证对象类型
     */
	public void setAuthenticateObjectType(AuthenticateObjectType authenticateObjectType) {
		this.authenticateObjectType = authenticateObjectType;
	}
	
	/**
	 * 设定是否进行移动端设备绑定
	 * 
	 * @return 是则返回true，否则false
	 */
	public boolean isMobileDeviceBinding() {
		return mobileDeviceBinding;
	}

	/**
	 * 设定是否进行移动端设备绑定
	 * 
	 * @param mobileDeviceBinding 是则返回true，否则false
	 */
	public void setMobileDeviceBinding(boolean mobileDeviceBinding) {
		this.mobileDeviceBinding = mobileDeviceBinding;
	}
	
	public void addUserDevice(String username, UserDevice device){
		// Replaces any entry already held for this username.
		userDeviceMap.put(username, device);
	}

	public void addUserDevice(String username, DeviceInfo deviceInfo) {
		// Adds the device to the user's existing entry, or starts a new entry holding just this
		// device when none exists.
		UserDevice userDevice = userDeviceMap.get(username);
		if(userDevice != null) {
			userDevice.addDeviceInfo(deviceInfo);
		} else {
			userDeviceMap.put(username, new UserDevice(username, deviceInfo));
		}
	}

	public UserDevice getUserDevice(String username){
		return userDeviceMap.get(username);
	}
	
	public UserDevice removeUserDevice(String username){
		return userDeviceMap.remove(username);
	}
	
	public JSONObject getUserDeviceJSONObject() throws JSONException{
		// Key order follows the HashMap and is not sorted; getSortedUserDeviceJSONObject gives an
		// ordered form.
		JSONObject jo = new JSONObject();
		for(String username : this.userDeviceMap.keySet()){
			jo.put(username, userDeviceMap.get(username).toJSONArray());
		}
		return jo;
	}
	
	public JSONObject getSortedUserDeviceJSONObject() throws JSONException{
		// A linked JSON object keeps insertion order, so the order that the sort below produces
		// reaches the client.
		LinkedJSONObject rjo = (LinkedJSONObject) JSONFactory.createJSON(JSON.LINKED_OBJECT);
		List<UserDevice> userDeviceList = new ArrayList<UserDevice>(this.userDeviceMap.values());
		// Usernames are ordered by the alphabet comparator for the current locale.
		Collections.sort(userDeviceList, new AlphabetUserDeviceComparator(FRContext.getLocale()));
		for(int i = 0; i < userDeviceList.size(); i++){
			rjo.put(userDeviceList.get(i).getUsername(), userDeviceList.get(i).toJSONArray());
		}
		return rjo;
	}
	
	public int getUserLimit(){
		return userLimit;
	}
	
	public int getMobileUserAuthLimit(){
		return mobileUserAuthLimit;
	}
	
	/**
	 * Fits the stored login user list for one login type to the license limit. Type 1 selects the
	 * platform list and platform limit; any other value selects the mobile list and mobile limit.
	 * Login types are bit flags combined with OR, so one user can hold several.
	 */
	public void initLoginUserListByType(int loginType){
		List<LoginUser> loginUserList;
		int limit;
		if(loginType == 1){
			loginUserList = LoginUserControl.getFSLoginUserList();
			limit = getUserLimit();
		} else {
			loginUserList = LoginUserControl.getMobileLoginUserList();
			limit = getMobileUserAuthLimit();
		}
		
		// An empty list is seeded from the users sorted by name, up to the limit; for example, a
		// limit of 5 with 3 users seeds all 3, and a limit of 2 seeds only the first 2 names.
		if(limit > 0 && loginUserList.isEmpty()) {
			try {
				List<User> userList = getControl().getUserDAO().findAllSortByUserName();
				for(int i = 0, len = Math.min(userList.size(), limit); i < len; i++){
					String username = userList.get(i).getUsername();
					if(LoginUserControl.hasLoginUser(username)){
						LoginUser existedLoginUser = LoginUserControl.getLoginUser(username);
						// The user already has a login record for another type, so this bit is
						// added with OR and the other types are kept; for example, type 2 with
						// login type 1 becomes 3.
						existedLoginUser.setLoginType(existedLoginUser.getLoginType() | loginType);
						LoginUserControl.saveOrUpdateLoginUser(existedLoginUser);
					} else {
						LoginUserControl.addLoginUser(new LoginUser(username, loginType));
					}
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else if(limit > 0 && loginUserList.size() > limit) { 
			try {
				for(int i = limit; i < loginUserList.size(); i++){
					LoginUser loginUser = loginUserList.get(i);
					// 超出限制的用户只去掉当前登录类型，保留其余类型
					int remainTypes = loginUser.getLoginType() ^ loginType;
					// XOR then AND clears only this type's bit. For example, type 3 with login
					// type 1 gives 3^1=2 and 3&2=2, so the user keeps type 2. Type 1 gives 0 and
					// is deleted. Type 2, which lacks the bit, gives 2^1=3 and 2&3=2 and is saved
					// unchanged.
					int removeType = loginUser.getLoginType() & remainTypes;
					if(removeType > 0){
						loginUser.setLoginType(removeType);
						LoginUserControl.saveOrUpdateLoginUser(loginUser);
					} else {
						LoginUserControl.deleteLoginUser(loginUser);
					}
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}
    
    public long getXmlVersion() {
        return xmlVersion;
    }
    
    public void setXmlVersion(long xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public Theme getTheme() {
    	return theme;
    }
    
    public void setTheme(Theme theme) {
    	this.theme = theme;
    }
    
    public String getLoginPluginId() {
    	return pluginId;
    }
    
    public void setLoginPluginId(String pluginId) {
    	this.pluginId = pluginId;
    	// Listeners are told of the new login plugin id on each set, even when the value is
    	// unchanged.
    	FSMonitor.getInstance().fireLoginChange(pluginId);
    }
    
    public boolean isSyncTransferred() {
        return isSyncTransferred;
    }
    
    public void setSyncTransferred(boolean isSyncTransferred) {
        this.isSyncTransferred = isSyncTransferred;
    }

	/**
	 * 返回参数列表.

	 */
	public Map<String, Object> getFSParaMap(String username, long userId) throws Exception {
	    Map<String,Object> fsParaMap = new HashMap<String,Object>();
	    fsParaMap.put("userName", username);
		fsParaMap.put("jsVersion", ResourceHelper.getJsVersion());
		fsParaMap.put("cssVersion", ResourceHelper.getCssVersion());
	    fsParaMap.put("position", UserControl.getInstance().getUserDPWithAllDepartment(userId));
	    fsParaMap.put("srole", UserControl.getInstance().getAllSRoleNames(userId));
	    // True when the license is not a trial license.
	    fsParaMap.put("isRegiste", !(FRCoreContext.getLicense().isOnTrial()));
	    fsParaMap.put("registerMail", SiteCenter.getInstance().acquireUrlByKind("register.email", ProductConstants.BUSINESS_EMAIL));
	    // Japanese locales get their own registration address; other locales use the general one
	    // with a product default.
	    if (FRContext.getLocale() == Locale.JAPAN || FRContext.getLocale() == Locale.JAPANESE) {
	    	fsParaMap.put("registerUrl", SiteCenter.getInstance().acquireUrlByKind("register.jp"));
	    } else {
	    	fsParaMap.put("registerUrl", SiteCenter.getInstance().acquireUrlByKind("register.url", ProductConstants.REGISTER_URL));
	    }
	    fsParaMap.put("pluginRegisterUrl", SiteCenter.getInstance().acquireUrlByKind("plugin.register.url"));
	    fsParaMap.put("hasRegistePrivilege", UserControl.getInstance().hasModulePrivilege(userId, FSConstants.MODULEID.REGISTER));
	    fsParaMap.put("isLicExist", BaseUtils.checkLicExist());
	    fsParaMap.put("isSMSEnabled", SMSManager.isSMSEnable());
	    fsParaMap.put("authenticateType", authenticateObjectType.markType());
	    fsParaMap.put("templatePrivilegeType", PrivilegeManager.getProviderInstance().getPrivilegeFilterType());
	    fsParaMap.put("dataConnectionAuthority", authorizeAttr.isDataConnectionAuthority());
        fsParaMap.put("isAdmin", userId == -999L);
	    // True only when more than two message data access objects are registered.
	    fsParaMap.put("forceMessage",MessageHelper.getMessageDataAccessObjectCount() > 2 ? true : false);
	    // Stored as a string: the JSON from getRootInfo with the user's home modules under
	    // "modules".
	    fsParaMap.put("roots", getRootInfo(userId).toString());
	    // True for any user source other than the built-in HSQLDB one.
	    fsParaMap.put("isTableDataUser", control.getControlType() != FSConstants.CONTROL.HSQLDAO);
	    fsParaMap.put("supportModules", new JSONArray(PlateController.supportModules()));
        fsParaMap.put("ismobilebinddev", String.valueOf(isMobileDeviceBinding()));
        fsParaMap.put("departmentAllID", CompanyRoleControl.getInstance().getDepartmentAllID());
        fsParaMap.put("postAllID", CompanyRoleControl.getInstance().getPostAllID());
	    fsParaMap.put("userLimit", getUserLimit());
	    fsParaMap.put("mobileUserAuthLimit", getMobileUserAuthLimit()); 
	    fsParaMap.put("ssLoginHeartbeat", getLoginConfig().isHeartbeat());
	    fsParaMap.put("pluginId", pluginId);

	    // A plugin-supplied theme finder takes precedence; the open entry service's default finder
	    // is used otherwise.
	    ThemeFinder finder = (ThemeFinder)ExtraPlatformClassManager.getInstance().getSingle("ThemeFinder");
	    if(finder == null){
	    	finder = FSOpenEntryService.DefaultThemeFinder.getInstance();
	    }
	    fsParaMap.put("theme", finder.find(username).createJSONObject());

        // decision的权限配置
        authorizeAttr.fillAttrToMap(fsParaMap);
        // decision的样式配置
        systemStyle.fillAttrToMap(fsParaMap);
        // 系统信息
	    systemAttr.fillAttrToMap(fsParaMap);
        // 服务器信息
        fillServerAttr(fsParaMap);

		return fsParaMap;
	}

    /**
     * Adds a serverAttr JSON object with version, container and deploy mode; on a JSON error it is
     * logged and the key is left out of the map.
     */
    private void fillServerAttr(Map<String, Object> fsParaMap) {
		JSONObject serverJO = JSONObject.create();
		try {
			serverJO.put("envVersion", ProductConstants.VERSION);
			serverJO.put("isJetty", J2EEContainer.isJetty());
			serverJO.put("isPack", GeneralContext.getEnvProvider().isPackDeploy());
			fsParaMap.put("serverAttr", serverJO);
		} catch (JSONException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
    }

    /**
	 * 得到首页模块的信息
	 * @param userId 用户ID
	 * @return json
	 */
	public JSONObject getRootInfo(long userId) throws Exception{

		// Wraps the module array so that getFSParaMap can store it as a single JSON string.
		JSONObject root = JSONObject.create();

		JSONArray modules = ModuleControl.getInstance().getModuleRootShowInfo(userId);

		root.put("modules",modules);

		return root;
	}

    /**
     * 读取xml
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
        	// Clearing before the attributes are read means a repeated read does not keep devices
        	// from an earlier file.
        	userDeviceMap.clear();
        	readAttr(reader);
        }
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
    		FSConfigCompatibleProcessor compatible = (FSConfigCompatibleProcessor)ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
            if(compatible != null){
        		
            	// The compatibility processor sees each child first; the standard branches below
            	// still run for the same tag afterwards.
            	compatible.compatibleFSConfigChildNode(reader, tagName, this);
            	
            }
            if ("UerDataControl".equals(tagName)) {
            	// The type attribute, 0 when missing, picks the controller class, and this
            	// replaces the one readAttr chose from controlType.
            	control = UserDataControlFactory.create(reader.getAttrAsInt("type", 0));
                reader.readXMLObject(control);
            } else if (ComparatorUtils.equals("systemManagerFavoriteAndADHOCReport", tagName)) {
            	reader.readXMLObject(sysManagerFvAndAD);
            	// Runs after the element's content has been read into the shared object.
            	sysManagerFvAndAD.init();
           	} else if("UserDevice".equals(tagName)) {
           		UserDevice userDevice = new UserDevice();
           		userDevice.readXML(reader);
           		userDeviceMap.put(userDevice.getUsername(), userDevice);
           	} else if ("AuthenticateObjectType".equals(tagName)) {
            	// The concrete class comes from the XML itself through GeneralXMLTools, matching
            	// writeAuthenticateObjectType on the write side.
            	authenticateObjectType = (AuthenticateObjectType) GeneralXMLTools.readXMLable(reader);
            } else if (tagName.equals("SystemAttr")) {
            	systemAttr = new SystemAttr();
            	systemAttr.readXML(reader);
            } else if (tagName.equals("AuthorizeAttr")) {
                authorizeAttr = new AuthorizeAttr();
                authorizeAttr.readXML(reader);
            } else if("fstheme".equals(tagName)) {
            	theme = new Theme();
            	theme.readXML(reader);
			} else if ("SystemStyle".equals(tagName)) {
				systemStyle = new SystemStyle();
				systemStyle.readXML(reader);
			} else if ("DatabaseAdapterAttr".equals(tagName)) {
            	databaseAdapterAttr = new DatabaseAdapterAttr();
            	databaseAdapterAttr.readXML(reader);
            } else if (XML_PLUGIN_TAG.equals(tagName)) {
            	// Only the attribute is read; a missing attribute sets the id back to empty.
            	pluginId = reader.getAttrAsString("pluginId", StringUtils.EMPTY);
            } else if("Login".equals(tagName)){
            	loginConfig = new LoginConfig();
            	loginConfig.readXML(reader);
            } else if ("UpgradeProgressAttr".equals(tagName)) {
                upgradeProgress = new UpgradeProgressAttr();
                upgradeProgress.readXML(reader);
           } else if ("BITemplatePrivilege".equals(tagName)) {
			biTemplatePrivilege = new BITemplatePrivilege();
				biTemplatePrivilege.readXML(reader);
			}
        }
    }

    /**
     * 写xml
     * 
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // 是否使用服务器权限体系中的xml属性
        writer.attr("useFS", useFS);
        writer.attr("isSyncTransferred", isSyncTransferred); // 是否同步数据到TableDataSource中
        writer.attr("mobileDeviceBinding", mobileDeviceBinding);
        // Opens the favourites-and-ad-hoc element without closing it; the next end() closes it,
        // and the final end() closes the root.
        writeSMFavoriteAndADHOCReportXML(writer);
        writer.end();
        this.writeMobileUserDevices(writer);// 写入移动端绑定的用户信息
        this.writeAuthenticateObjectType(writer);// 写入移动端验证对象信息
        this.writeSystemAttr(writer); //写入系统配置
        this.writeAuthorizeAttr(writer);
        if (control != null) {
        	// The type attribute lets readXML rebuild the same controller class through
        	// UserDataControlFactory before reading its content.
        	writer.startTAG("UerDataControl");
        	writer.attr("type", control.getControlType());
        	control.writeXML(writer);
        	writer.end();
        }
        if (theme != null) {
        	theme.writeXML(writer);
        }
        if (systemStyle != null) {
        	systemStyle.writeXML(writer);
        }
        if (databaseAdapterAttr != null) {
        	databaseAdapterAttr.writeXML(writer);
        }
        // There is no null check here, unlike the other parts, so loginConfig must stay non-null;
        // setLoginConfig asserts the same.
        assert loginConfig != null : "login config is null";
        loginConfig.writeXML(writer);
        if (upgradeProgress != null) {
            upgradeProgress.writeXML(writer);
        }
        if (biTemplatePrivilege != null) {
			biTemplatePrivilege.writeXML(writer);
		}
        // An empty id writes nothing, and a later read then leaves pluginId empty.
        if (StringUtils.isNotEmpty(pluginId)) {
    		writer.startTAG(XML_PLUGIN_TAG);
    		writer.attr("pluginId", pluginId);
    		writer.end();
        }
        writer.end();
    }

	/**
	 * Reads the root attributes: the flags, the controller chosen by controlType, the
	 * version-update flag and the sync flag.
	 */
	private void readAttr(XMLableReader reader) {
		useFS = reader.getAttrAsBoolean("useFS", false); // 读入xml中内容属性，是否使用服务器权限
		
		// With a compatibility processor present, it reads the attributes itself and
		// mobileDeviceBinding is not set here.
		FSConfigCompatibleProcessor compatible = (FSConfigCompatibleProcessor)ExtraPlatformClassManager.getInstance().getSingle("FSConfigCompatibleProcessor");
        if(compatible != null){
        	compatible.compatibleFSConfigAttr(reader, this);
        } else {
			setMobileDeviceBinding(reader.getAttrAsBoolean("mobileDeviceBinding", false));
        }

		int controlType = reader.getAttrAsInt("controlType", 0);
		// controlType defaults to 0 and is not written by writeXML; anything other than the table
		// data type selects HSQLDB, and a UerDataControl child read later replaces this choice.
		if(controlType == FSConstants.CONTROL.TABLEDATA) {
			this.control = TableDataDAOControl.getInstance(); // 用户管理的控制器
		}else {
			this.control = HSQLDBDAOControl.getInstance(); // 用户管理的控制器
		}
		
		setNeedUpdate(reader.getXMLVersion().needVersionUpdate());
        setXmlVersion(reader.getAttrAsLong("xmlVersion", 0));
        // An older file reads the flag with false as its default, so a missing attribute marks the
        // data as not transferred; a newer file can only turn the flag off, and a missing
        // attribute leaves the current value, true by default.
        if(getXmlVersion() < 20170715L) {
        	// 旧版本配置直接读取迁移标记，缺省为未迁移
        	isSyncTransferred = reader.getAttrAsBoolean("isSyncTransferred", false);
        } else {
        	// 新版本配置只在明确标记为false时更新
			if(!reader.getAttrAsBoolean("isSyncTransferred", true)) {
				isSyncTransferred = false;
			}
        }
	}
    
    private void writeSystemAttr(XMLPrintWriter writer) {
    	if(systemAttr != null) {
    		systemAttr.writeXML(writer);
    	}
    }

	private void writeAuthorizeAttr(XMLPrintWriter writer) {
		if(authorizeAttr != null) {
    		authorizeAttr.writeXML(writer);
    	}
    }
	
	private void writeDatabaseAdapt(XMLPrintWriter writer) {
		if(databaseAdapterAttr != null) {
			databaseAdapterAttr.writeXML(writer);
		}
	}

	/**
	 * Writes the type with its class, under the tag that readXML matches, so readXML can build the
	 * same class back.
	 */
	private void writeAuthenticateObjectType(XMLPrintWriter writer) {
		if(authenticateObjectType != null) {
			GeneralXMLTools.writeXMLable(writer, authenticateObjectType, "AuthenticateObjectType");
    	}
	}
	    
	private void writeMobileUserDevices(XMLPrintWriter writer) {
		for(String user : userDeviceMap.keySet()) {
			UserDevice userDevice = userDeviceMap.get(user);
			userDevice.writeXML(writer);
		}
	}

	/**
	 * Leaves the element open; the caller's end() closes it.
	 */
	private void writeSMFavoriteAndADHOCReportXML(XMLPrintWriter writer) {
		writer.startTAG("systemManagerFavoriteAndADHOCReport");
		sysManagerFvAndAD.writeXML(writer);
	}

	public DatabaseAdapterAttr getDatabaseAdapterAttr() {
		return databaseAdapterAttr;
	}
	
	public void setDatabaseAdapterAttr(DatabaseAdapterAttr databaseAdapterAttr) {
		this.databaseAdapterAttr = databaseAdapterAttr;
	}
	
	/**
	 * Saves whatever getProviderInstance returns, which can be a different object from this one
	 * after an environment change rebuilds the singleton.
	 */
	public boolean writeResource() throws Exception {
		return FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
	}

	public Collection<UserDevice> getUserDeviceList() {
		// This is the map's live values view: later changes to the map show through, and a removal
		// made through the view also removes the map entry.
		return userDeviceMap.values();

	}

	public LoginConfig getLoginConfig() {
		return loginConfig;
	}

	public void setLoginConfig(LoginConfig loginConfig) {
		// Checked only when assertions are enabled; writeXML calls loginConfig without a null
		// check.
		assert loginConfig != null : "login config is null";
		this.loginConfig = loginConfig;
	}

    public UpgradeProgressAttr getUpgradeProgress() {
        return upgradeProgress;
    }

    public void setUpgradeProgress(UpgradeProgressAttr upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

	public BITemplatePrivilege getBITemplatePrivilege() {
		return biTemplatePrivilege;
	}

	public void setBITemplatePrivilege(BITemplatePrivilege biTemplatePrivilege) {
		this.biTemplatePrivilege = biTemplatePrivilege;
	}

}
