/*
 * Plugs the scheduling module into the platform. The constructor picks the schedule table mappers:
 * the adapted set or the default set, plus any plugin mappers. mappers4Register then hands them to
 * ScheduleDAOProperties. When the license allows scheduling, initData registers schedule
 * processors with StableFactory and starts plugin output actions. waitForRun creates the Quartz
 * tables, builds a JDBC-backed scheduler into the shared ScheduleContext and starts it unless this
 * node is a cluster member; release shuts it down and clears it.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.cluster.stable.ClusterState;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.load.LazyExecutionException;
import com.fr.file.BaseClusterHelper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.fs.basic.DatabaseAdapterAttr;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.plugin.ExtraPlatformScheduleClassManagerProvider;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.fs.web.platform.entry.URLEntry;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.license.function.VT4FR;
import com.fr.plugin.ExtraClassManager;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduleMessageAction;
import com.fr.schedule.output.ScheduleSMSAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.plugin.ExtraPlatformScheduleClassManager;
import com.fr.schedule.plugin.OutputFileActionProvider;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.web.ScheduleClusterService;
import com.fr.schedule.web.ScheduleInfoService;
import com.fr.schedule.web.ScheduleListService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * 作为一个单独的模块处理.
 */
public class SchedulePlate extends AbstractFSPlate {
	

	/**
	 * Shared by all instances and reassigned by each constructor; mappers4Register reads it, so it
	 * stays null until a SchedulePlate has been constructed.
	 */
	public static ObjectTableMapper[] scheduleTableMappers = null;
    
    private static FRLogger log = FRLogger.getLogger();

	public SchedulePlate() {
		// Recomputed from the adapter attribute current at construction time, overwriting whatever
		// an earlier instance stored.
		scheduleTableMappers = getScheduleTableMappers(FSConfig.getProviderInstance().getDatabaseAdapterAttr());
	}
	
    /**
     * A null attribute, or one that is not adapted, selects the default mappers from the entity
     * classes. Either way the plugin mappers are appended after the fixed fourteen, so two plugin
     * mappers give an array of sixteen.
     */
    public static ObjectTableMapper[] getScheduleTableMappers(DatabaseAdapterAttr databaseAdapterAttr) {
		if(null != databaseAdapterAttr && databaseAdapterAttr.isAdapted()) {
			return getAdaptedTableMappers();
		} else {
			Set<ObjectTableMapper> extraObjectTableMappers = ExtraClassManager.getInstance().getExtraObjectTableMappers();
			// Plugin mappers follow the built-in ones in the set's iteration order.
			return (ObjectTableMapper[]) ArrayUtils.addAll(new ObjectTableMapper[]{
	                ScheduleTask.OBJECT_MAPPER,
	                ScheduledOutput.OBJECT_MAPPER,
	                FileActionList.OBJECT_MAPPER,
	                EmailNotification.OBJECT_MAPPER,
	                FTPTransmission.OBJECT_MAPPER,
	                PrintRWorkbookAction.OBJECT_MAPPER,
	                PushOutputFileAction.OBJECT_MAPPER,
	                ClassOutputFileAction.OBJECT_MAPPER,
	                ScheduleLinkOutput.OBJECT_MAPPER,
	                ReportletEntry.TABLE_MAPPER,
	                FileEntry.TABLE_MAPPER,
	                URLEntry.TABLE_MAPPER,
	                ScheduleMessageAction.OBJECT_MAPPER,
	                ScheduleSMSAction.OBJECT_MAPPER,
	        }, extraObjectTableMappers.toArray(new ObjectTableMapper[extraObjectTableMappers.size()]));
		}
	}
    
    /**
     * Keeps the same fourteen positions as the default set. Most mappers come from
     * SchedulePlateMappers, but the URL entry comes from EntityDAOConstants, and the message and
     * SMS mappers are the same ones the default set uses.
     */
    private static ObjectTableMapper[] getAdaptedTableMappers() {
    	Set<ObjectTableMapper> extraObjectTableMappers = ExtraClassManager.getInstance().getExtraObjectTableMappers();
    	return (ObjectTableMapper[]) ArrayUtils.addAll(new ObjectTableMapper[]{
                SchedulePlateMappers.SCHEDULETASK.OBJECT_MAPPER,
                SchedulePlateMappers.SCHEDULEDOUTPUT.OBJECT_MAPPER,
                SchedulePlateMappers.FILEACTIONLIST.OBJECT_MAPPER,
                SchedulePlateMappers.EMAILNOTIFICATION.OBJECT_MAPPER,
                SchedulePlateMappers.FTPTRANSMISSION.OBJECT_MAPPER,
                SchedulePlateMappers.PRINTRWORKBOOKACTION.OBJECT_MAPPER,
                SchedulePlateMappers.PUSHOUTPUTFILEACTION.OBJECT_MAPPER,
                SchedulePlateMappers.CLASSOUTPUTFILEACTION.OBJECT_MAPPER,
                SchedulePlateMappers.SCHEDULELINKOUTPUT.OBJECT_MAPPER,
                SchedulePlateMappers.REPORTLETENTRY.OBJECT_MAPPER,
                SchedulePlateMappers.FILEENTRY.OBJECT_MAPPER,
                EntityDAOConstants.URLENTRY.TABLE_MAPPER,
                ScheduleMessageAction.OBJECT_MAPPER,
                ScheduleSMSAction.OBJECT_MAPPER,
	        }, extraObjectTableMappers.toArray(new ObjectTableMapper[extraObjectTableMappers.size()]));
    }

    /**
     * Receives whatever connection waitForRun obtained, including null when opening it failed.
     */
    private static void createScheduleTables(Connection connection) {
        QuartzTables quartzTables = new QuartzTables();
        quartzTables.generatorModuleTables(connection);
    }

    @Override
    public void initData() {
        // The license check comes first; without it nothing is registered, not even the parent's
        // data.
        if (!VT4FR.Schedule.support()) {
            return;
        }

        super.initData();

        // These keys let other modules look up the schedule implementations through StableFactory.
        StableFactory.registerMarkedObjectToCollection("ReportletGenerator", ScheduleReportletGenerator.getInstance());
        StableFactory.registerMarkedObject("TemplateWorkBookSearch", ScheduleSearch.getInstance());

        StableFactory.registerMarkedClass("CacheProcessor", ScheduleCacheImpl.class);
        StableFactory.registerMarkedClass("CacheFileProcessor", ScheduleCacheFileProcessor.class);
        StableFactory.registerMarkedClass("OutputFileProcessor", ScheduleOutputFileProcessor.class);
        StableFactory.registerMarkedClass("DirectOutputFileProcessor", ScheduleDirectOutputFileProcessor.class);
        
        // Registered just before initPlugin, which asks the same class manager for output action
        // providers.
        StableFactory.registerMarkedClass(ExtraPlatformScheduleClassManagerProvider.XML_TAG, ExtraPlatformScheduleClassManager.class);
        this.initPlugin();
    }
    
	/**
	 * For each provider, creates its action class through a no-argument constructor and calls
	 * init. A failure for one provider is logged at info level and the loop moves on to the next.
	 */
	private void initPlugin() {
		// getArray returns a raw Set, so the cast to the provider element type is unchecked.
		Set<OutputFileActionProvider> outputFileActions = (Set<OutputFileActionProvider>) ExtraPlatformScheduleClassManager.getInstance().getArray("OutputFileActionProvider");
		for(OutputFileActionProvider outputFileAction : outputFileActions) {
			// The class is loaded again by name through GeneralUtils.classForName, not
			// instantiated from the returned Class object.
			String className = outputFileAction.classForOutputFileAction().getName();
			try {
				OutputFileAction ofa = (OutputFileAction)GeneralUtils.classForName(className).newInstance();
				ofa.init();
			} catch (ClassNotFoundException e) {
				// A missing class gets its own message. Any other failure falls to the next
				// handler and is logged as a failed init, whether it is a missing constructor, a
				// failed cast or an exception from init.
				FRLogger.getLogger().info("Schedule OutputFileAction:" + className + " is not exist");
			} catch (Exception e) {
				FRLogger.getLogger().info("OutputFileAction:" + className + " init failed");
			}
		}
	}

    @Override
    public void waitForRun() throws LazyExecutionException {
        com.fr.data.impl.Connection db = PlatformXDB.getDB();

        Connection conn = null;
        // A failed connection is only warned about; conn stays null and is still passed to the
        // dialect factory and to table creation.
        try {
            conn = db.createConnection();
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
        }
        // The dialect is detected while the connection is open, because initProperties later needs
        // its Quartz delegate.
        Dialect dialect = DialectFactory.generateDialect(conn);


        SchedulePlate.createScheduleTables(conn);

        // The connection serves only table creation; Quartz opens its own connections from the
        // myDS settings.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            ScheduleLogUtils.error(e);
        }

        try {
            // Assumes the platform database is a JDBCDatabaseConnection, whose URL, driver and
            // credentials configure the job store; any other type fails the cast.
            ScheduleContext.setScheduler(new StdSchedulerFactory(initProperties((JDBCDatabaseConnection) db, dialect)).
                    getScheduler());
            // Cluster members create the scheduler but do not start it, so only nodes in any other
            // state run jobs.
            if(BaseClusterHelper.getClusterState() != ClusterState.MEMBER) {
                ScheduleContext.getScheduler().start();
            }
            // Logged even when the start was skipped on a cluster member.
            log.info("Scheduler has been started...");
        } catch (SchedulerException e1) {
            ScheduleLogUtils.error(e1);
        }
    }


    /**
     * Configures a JDBC job store (JobStoreTX) on a data source named myDS. The source is capped
     * at 20 connections, and the store uses a simple pool of 40 worker threads.
     */
    private Properties initProperties(JDBCDatabaseConnection db, Dialect dialect) {
        Properties properties = new Properties();
        properties.put("com.fr.third.org.quartz.jobStore.class", "com.fr.third.org.quartz.impl.jdbcjobstore.JobStoreTX");
        properties.put("com.fr.third.org.quartz.jobStore.dataSource", "myDS");
        properties.put("com.fr.third.org.quartz.dataSource.myDS.maxConnections", "20");
        // Quartz clustering stays off; waitForRun instead starts the scheduler only on nodes that
        // are not cluster members.
        properties.put("com.fr.third.org.quartz.jobStore.isClustered", false);
        // Quartz expects its table names to begin with QRTZ_.
        properties.put("com.fr.third.org.quartz.jobStore.tablePrefix", "QRTZ_");
        properties.put("com.fr.third.org.quartz.jobStore.useProperties", false);
        //线程池类型
        properties.put("com.fr.third.org.quartz.threadPool.class", "com.fr.third.org.quartz.simpl.SimpleThreadPool");
        //线程池里线程的数量
        properties.put("com.fr.third.org.quartz.threadPool.threadCount", "40");
        properties.put("com.fr.third.org.quartz.dataSource.myDS.URL", db.getURL());
        properties.put("com.fr.third.org.quartz.dataSource.myDS.driver", db.getDriver());
        properties.put("com.fr.third.org.quartz.dataSource.myDS.user", db.getUser());
        properties.put("com.fr.third.org.quartz.dataSource.myDS.password", db.getPassword());

        //放置StdJDBCDelegate类相关
        properties.put(dialect.quartzDelegateKey(),dialect.quartzDelegateClass());
        return properties;
    }

    /**
     * 模块中的service
     */
    public Service[] service4Register() {
        // Each call builds five new service instances.
        return new Service[]{
                new ScheduleService(),
                new TimerService(),
                new ScheduleClusterService(),
                new ScheduleListService(),
                new ScheduleInfoService()
        };
    }

    @Override
    public ObjectTableMapper[] mappers4Register() {
        ScheduleDAOProperties instance = ScheduleDAOProperties.getInstance();
        // Adds each mapper to the singleton, then returns everything the singleton holds, which
        // may include mappers added elsewhere.
        for (int m = 0; m < scheduleTableMappers.length; m++) {
            instance.addTableMapper(scheduleTableMappers[m]);
        }
        return instance.getAllObjTableMappers();
    }

    /**
     * The schedule module supplies no relation class, company or custom column mappers, relation
     * mappers or privilege objects; these overrides return null or empty arrays.
     */
    @Override
    public Class getRelationClass() {
        return null;
    }

    @Override
    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Company() {
        return new FieldColumnMapper[0];
    }

    @Override
    public FieldColumnMapper[] columnMappers4Custom() {
        return new FieldColumnMapper[0];
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    @Override
    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    @Override
    public Object createPrivilegeObject(long l) {
        return null;
    }

    public List<String> getAllPrivilegesID() {
        return null;
    }

    public List<EntryDAO> getEntryDaoAccess() {
        return null;
    }

    /**
     * 关闭调度器
     */
    public void release() {
        // The null check makes a repeated release a no-op once the scheduler has been cleared.
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e1) {
                log.error(e1.getMessage());
            }
            // Cleared even if shutdown threw, so a later waitForRun installs a fresh scheduler.
            ScheduleContext.setScheduler(null);
            FRContext.getLogger().info("FineReport Scheduler has been shutdown successfully!");
        }
    }

    @Override
    public boolean isSupport() {
        // Uses the same license check that gates initData.
        return VT4FR.Schedule.support();
    }

    public boolean needPrivilege() {
        return false;
    }

    public PlatformManageModule[] supportPlatformManageModules() {
        return new PlatformManageModule[]{
                new PlatformManageModule("FS-Module-Simple_Scheduler", "", (1l << 4l), 1, 4)
        };
    }
}
