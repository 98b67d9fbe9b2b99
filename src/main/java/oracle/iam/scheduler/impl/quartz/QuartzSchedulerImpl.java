/*
 * Adapts the scheduler service interface onto a Quartz scheduler that is built from platform
 * configuration and backed by a JDBC job store. Service-level JobDetails and Trigger values are
 * converted into Quartz jobs and triggers on the way in. The originals are stored in each job's or
 * trigger's data map (under JOBS and "Trigger") and are read back out on the way out. Updates,
 * deletes and reschedules first compare last-modify dates with the stored copy and throw
 * StaleDataException when they disagree. start, stop and shutDown record the scheduler state in
 * schedulerStatus, which triggerNow checks before firing. Stop and status queries read JobHistory
 * rows in the database when clustered, and this node's executing jobs otherwise.
 */
package oracle.iam.scheduler.impl.quartz;

import com.thortech.util.logging.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.Property;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.scheduler.api.SchedulerConstants;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.TaskDetailList;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.CronTrigger;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.TaskSupport;
import oracle.iam.scheduler.vo.Task;
import oracle.iam.scheduler.vo.TaskListener;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.UpdateAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.JobChainingJobListener;
import org.quartz.utils.Key;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;

/**
 * Implementation of Scheduler service. Internally works on quartz scheduler
 * implementation.
 * 
 */
public class QuartzSchedulerImpl implements SchedulerService {
    /**
     * Job-data-map key under which convertToQuartzTrigger stores the service Trigger object;
     * convertFromQuartzTrigger reads the same key to turn a Quartz trigger back into a service
     * trigger.
     */
    private static final String TRIGGER = "Trigger";
    /**
     * Job-data-map key holding a JobDetails array. A plain job stores a one-element array with its
     * own details; a TaskDetailList job stores one slot per listed task. Readers such as
     * getJobDetail(String) take element 0.
     */
    public static final String JOBS = "jobs";
    /**
     * Job-data-map key for the task's retry count, stored next to a "failcount" entry that
     * getJobDetail(JobDetails, int) initialises.
     */
    public static final String MAX_SUCESSIVE_FAILURES = "max_failures";
    /**
     * Every job and trigger this class creates, looks up, pauses or deletes uses this one Quartz
     * group, so a name alone identifies a job or trigger here.
     */
    public static final String group = "DEFAULT";

    /**
     * Initialised once in the constructor with the properties from getSchedulerProperties; the
     * scheduler field is obtained from it afterwards.
     */
    private StdSchedulerFactory factory = new StdSchedulerFactory();
    /**
     * Registered as a global job listener in the constructor, so Quartz notifies it for every job
     * this scheduler runs.
     */
    private QuartzJobListener globalJobListener;
    /**
     * Registered as a global trigger listener in the constructor, so Quartz notifies it for every
     * trigger firing.
     */
    private QuartzTriggerListener globalTriggerListener;
    /**
     * Underlying Quartz scheduler that every service call delegates to; set once in the
     * constructor.
     */
    Scheduler scheduler;
    /**
     * Last recorded state, per the inline comments: 0 shut down, 1 running, 2 standby. It stays 0
     * until start succeeds and changes only after Quartz confirms the new state. triggerNow
     * refuses to fire while it is 2.
     */
    private int schedulerStatus;
    protected static Logger logger = Logger.getLogger("Xellerate.Scheduler");

    /*
     * Get the instance of scheduler service.
     */
    public QuartzSchedulerImpl() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "QuartzSchedulerImpl");
        globalJobListener = new QuartzJobListener();
        globalTriggerListener = new QuartzTriggerListener();
        try {
            // The factory must be initialised with these properties before getScheduler is called;
            // any Quartz failure in initialisation or listener registration lands in the outer
            // catch and is rethrown as the service's SchedulerException.
            Properties props = getSchedulerProperties();
            factory.initialize(props);
            try {
                scheduler = factory.getScheduler();
            } catch (Exception e) {
                // A failure of any type while obtaining the scheduler is logged at INFO and
                // wrapped, so the constructor never leaves the scheduler field half-set without
                // throwing.
                Log.LOGGER.log(Level.INFO, e.getMessage(), e);
                throw new SchedulerException(LRB.DEFAULT
                        .getString("IAM-1020027"), e);
            }
            // Listeners are added only after the scheduler exists; being global, they apply to
            // jobs added later as well as to jobs already in the store.
            scheduler.addGlobalJobListener(globalJobListener);
            scheduler.addGlobalTriggerListener(globalTriggerListener);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    /*
     * Get the quartz properties from server configuration.
     */
    private Properties getSchedulerProperties() {
        Log.LOGGER.entering(this.getClass().getName(), "getSchedulerProperties");
        Properties props = new Properties();

        // Builds the Quartz configuration in code: fixed defaults first, then values from the
        // platform's scheduler settings, then any extra name/value pairs from the same settings.
        Configuration config = Platform.getConfiguration();
        SchedulerConfig schedulerConfig = config.getSchedulerConfig();
        config.getDirectDBConfig();
        props.put("org.quartz.scheduler.instanceName", "OIMQuartzScheduler");
        props.put("org.quartz.scheduler.rmi.export", "false");
        props.put("org.quartz.threadPool.class",
                "org.quartz.simpl.SimpleThreadPool");
        // The pool size is turned into a string by concatenation, because the factory reads its
        // settings as strings from the Properties object.
        props.put("org.quartz.threadPool.threadCount", ""
                + schedulerConfig.getThreadPoolSize());
        props.put("org.quartz.threadPool.threadPriority", "5");
        // JobStoreCMT works inside the container's transactions, so the job store also needs a
        // separately named non-transactional data source for its own work; that is the noTXDS
        // entry below.
        props.put("org.quartz.scheduler.xaTransacted", "true");
        props.put("org.quartz.jobStore.class",
                "org.quartz.impl.jdbcjobstore.JobStoreCMT");
        
        props.put("org.quartz.jobStore.nonManagedTXDataSource", "noTXDS");
        
        props.put("org.quartz.jobStore.driverDelegateClass", schedulerConfig
                .getDatabaseDelegate());
        // The names OracleDS and noTXDS only link these store settings to the matching
        // org.quartz.dataSource.<name>.jndiURL entries; changing one name requires changing its
        // jndiURL key too.
        props.put("org.quartz.jobStore.dataSource", "OracleDS");
        props.put("org.quartz.jobStore.tablePrefix", schedulerConfig
                .getQuartzTablePrefix());
        props.put("org.quartz.dataSource.OracleDS.jndiURL", schedulerConfig
                .getDSJndiURL());
        props.put("org.quartz.dataSource.noTXDS.jndiURL", schedulerConfig
                .getNonTxnDSJndiURL());
        
        // Leaves auto-commit on the container-supplied connections untouched, since the
        // container's transaction manages them.
        props.put("org.quartz.jobStore.dontSetAutoCommitFalse", "true");

        // Instance id and clustered flag come from configuration; in a cluster each node needs its
        // own id while sharing the same tables and prefix.
        props.put("org.quartz.scheduler.instanceId", ""
                + schedulerConfig.getInstanceID());
        props.put("org.quartz.jobStore.isClustered", ""
                + schedulerConfig.isClustered());
        
        // Extra properties are put last, so a configured name replaces any default above; for
        // example, a configured org.quartz.threadPool.threadPriority of 7 overrides the hard-coded
        // 5.
        List<Property> propsList = schedulerConfig.getProperties()
                .getProperty();
        Property property = null;
        for (Iterator<Property> itr = propsList.iterator(); itr.hasNext();) {
            property = itr.next();
            props.put(property.getName(), property.getValue());
        }
        return props;
    }

    @Override
    public void scheduleJob(JobDetails taskDetail,
            Trigger trigger) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getSchedulerProperties",
                new Object[] { taskDetail, trigger });
        // Missing last-modify dates are stamped with the current time, so later stale-data checks
        // have a stored value to compare against.
        if (null == taskDetail.getLastModifyDate()) {
            taskDetail.setLastModifyDate(new Date());
        }
        if (null == trigger.getLastModifyDate()) {
            trigger.setLastModifyDate(new Date());
        }

        // Built with a fail count of 0; the trigger conversion can throw for a bad cron expression
        // before anything reaches Quartz.
        JobDetail jobDetail = getJobDetail(taskDetail);
        org.quartz.Trigger quartzTrigger = convertToQuartzTrigger(trigger);
        try {
            // Stores the job and its first trigger together; Quartz rejects the call if a job or
            // trigger with the same name already exists, and that error is wrapped below.
            scheduler.scheduleJob(jobDetail, quartzTrigger);
            // Pausing happens after scheduling because Quartz can only pause a job and triggers
            // that already exist; a disabled task is therefore stored but does not fire.
            if (!taskDetail.isTaskStatus()) {
                pauseJob(taskDetail.getName());
            }
            
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    public void addTaskListener(JobDetails taskDetail,
            TaskListener listener) {
        Log.LOGGER.entering(this.getClass().getName(), "addTaskListener",
                new Object[] { taskDetail, listener });
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void deleteJob(JobDetails taskDetail)
            throws SchedulerException,StaleDataException {
        Log.LOGGER.entering(this.getClass().getName(), "deleteTask",
                new Object[] { taskDetail });
        JobDetails deletedTaskDetail;
        try {
            // Optimistic check: the stored job's last-modify time must equal the caller's to the
            // millisecond, so any difference, earlier or later, is treated as stale. The check is
            // skipped when no job is stored or either date is null.
            deletedTaskDetail = getJobDetail(taskDetail.getName());
            if (null != deletedTaskDetail && null != deletedTaskDetail.getLastModifyDate() && null != taskDetail.getLastModifyDate()
                && deletedTaskDetail.getLastModifyDate().getTime() !=  taskDetail.getLastModifyDate().getTime()) {
                Log.LOGGER.log(Level.INFO, "IAM-1020046",  taskDetail.getName() + " job");
                throw new StaleDataException(LRB.DEFAULT
                        .getString("IAM-1020046", new Object[] { taskDetail.getName() + " job" }));
            }
            // Deleting a Quartz job also removes every trigger attached to it.
            scheduler.deleteJob(taskDetail.getName(), group);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    @Override
    public void deleteTrigger(String triggerName)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "deleteTrigger",
                new Object[] { triggerName });

        try {
            // Removes only the named trigger. Jobs built by getJobDetail are durable, so the job
            // itself stays stored even when its last trigger is removed.
            scheduler.unscheduleJob(triggerName, group);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    @Override
    public void addJob(JobDetails taskDetail)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "addTask",
                new Object[] { taskDetail });
        
        try {
            if (null == taskDetail.getLastModifyDate()) {
                taskDetail.setLastModifyDate(new Date());
            }
            
            JobDetail jobDetail = getJobDetail(taskDetail);
            // Replace is false, so an existing job with the same name causes a Quartz error, which
            // is wrapped. Adding a job without a trigger is allowed because getJobDetail marks it
            // durable.
            scheduler.addJob(jobDetail, false);
            if (!taskDetail.isTaskStatus()) {
                pauseJob(taskDetail.getName());
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    @Override
    public void scheduleJob(String name, Trigger trigger) throws SchedulerException,StaleDataException {
        Log.LOGGER.entering(this.getClass().getName(), "scheduleTask",
                new Object[] { name, trigger });
        try {
            // Stale check against an already stored trigger of the same name, using exact
            // millisecond equality of the last-modify dates; it is skipped when there is no such
            // trigger or either date is null.
            Trigger updatedTrigger = getTrigger(trigger.getName());
            if (null != updatedTrigger && null != updatedTrigger.getLastModifyDate() && null != trigger.getLastModifyDate()
                && updatedTrigger.getLastModifyDate().getTime() !=  trigger.getLastModifyDate().getTime()) {
                Log.LOGGER.log(Level.INFO, "IAM-1020046",  updatedTrigger.getName() + " trigger");
                throw new StaleDataException(LRB.DEFAULT
                        .getString("IAM-1020046", new Object[] { updatedTrigger.getName() + " trigger" }));
            }
            
            // The date is stamped only when missing, so a caller-supplied date is stored as given.
            if (trigger.getLastModifyDate() == null) {
                trigger.setLastModifyDate(new Date());
            }            
            
            org.quartz.Trigger qTrigger = convertToQuartzTrigger(trigger);
            // Binds the new trigger to an existing job by name in the shared group; Quartz fails
            // if that job is absent or the trigger name is already taken.
            qTrigger.setJobName(name);
            qTrigger.setJobGroup(group);
            scheduler.scheduleJob(qTrigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    /**
     * Get the Quartz JobDetail from our Task Details.
     * 
     * @param taskDetail
     *            Task Details
     * @return JobDetail of quartz.
     */
    private JobDetail getJobDetail(JobDetails taskDetail) {
        // New Quartz jobs always start with a stored fail count of 0.
        return getJobDetail(taskDetail, 0);
    }

    /**
     * Get the Quartz JobDetail from our Task Details.
     * 
     * @param taskDetail
     *            Task Details
     * @param failcount
     *            Initial failure count stored with the job.
     * @return JobDetail of quartz.
     */
    JobDetail getJobDetail(JobDetails taskDetail,int failcount) {
        Log.LOGGER.entering(this.getClass().getName(), "getJobDetail",
                new Object[] { taskDetail });
        JobDetail jobDetail;
        // Non-concurrent tasks run as QuartzStatefulJob and concurrent ones as QuartzJob; both get
        // the same data-map layout below.
        if (!taskDetail.isConcurrent()) {
            jobDetail = new JobDetail(taskDetail.getName(), group,
                    QuartzStatefulJob.class);
        } else {
            jobDetail = new JobDetail(taskDetail.getName(), group,
                    QuartzJob.class);
        }
        // The retry count and the starting fail count are stored next to each other in the job's
        // data map.
        jobDetail.getJobDataMap().put(MAX_SUCESSIVE_FAILURES,
                taskDetail.getRetrycount());
        jobDetail.getJobDataMap().put("failcount",failcount);
        // For a task list, each listed name is resolved to an existing job, and element 0 of that
        // job's JOBS array is copied into the same index. A name with no job, or a failed lookup,
        // leaves a null slot. Example: names ["A","B"] with only A stored give [A's details,
        // null].
        if (taskDetail instanceof TaskDetailList) {
            TaskDetailList taskDetailList = (TaskDetailList) taskDetail;
            String[] jobNames = taskDetailList.getTaskNames();
            int len = jobNames.length;
            JobDetails[] taskDetails = new JobDetails[len];
            String name;
            JobDetail jd;
            // Lookup errors are logged and skipped per name, so one bad entry does not stop the
            // remaining names from being resolved.
            for (int i = 0; i < len; i++) {
                name = jobNames[i];
                try {
                    jd = scheduler.getJobDetail(name, group);
                    if (null != jd) {
                        taskDetails[i] = ((JobDetails[]) jd.getJobDataMap()
                                .get(JOBS))[0];
                    }
                } catch (org.quartz.SchedulerException e) {
                    Log.LOGGER.log(Level.INFO, e.getMessage(), e);
                }
            }
            // The array keeps one slot per listed name, including null slots, so positions line up
            // with getTaskNames.
            jobDetail.getJobDataMap().put(JOBS, taskDetails);

        } else {
            jobDetail.getJobDataMap().put(JOBS,
                    new JobDetails[] { taskDetail });
        }

        // Durability keeps the job stored even when it has no triggers, which addJob and
        // deleteTrigger rely on. Non-volatility keeps it in the JDBC store across restarts.
        jobDetail.setDurability(true);
        jobDetail.setVolatility(false);
        return jobDetail;
    }

    /**
     * Convert our Trigger to Quartz Trigger.
     * 
     * @param trigger
     *            Our trigger object.
     * @return Quartz trigger object.
     */
    private org.quartz.Trigger convertToQuartzTrigger(Trigger trigger)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(),
                "convertToQuartzTrigger", new Object[] { trigger });
        org.quartz.Trigger quartzTrigger = null;
        // Every trigger that is not a CronTrigger, whatever its subclass, becomes a Quartz
        // SimpleTrigger built from its start, end, repeat count and interval.
        if (!(trigger instanceof CronTrigger)) {
            int repeatCount = trigger.getRepeatCount();
            // -1 means repeat without limit and maps to the Quartz constant; other counts pass
            // through unchanged. For example, 3 gives one initial firing plus three repeats.
            repeatCount = repeatCount == -1 ? SimpleTrigger.REPEAT_INDEFINITELY
                    : repeatCount;
            quartzTrigger = new SimpleTrigger(trigger.getName(),group, trigger
                    .getStartTime(), trigger.getEndTime(), repeatCount,trigger.getRepeatInterval());
            // The smart misfire policy lets Quartz choose the misfire handling that suits the
            // trigger's kind and repeat settings.
            quartzTrigger
                    .setMisfireInstruction(org.quartz.Trigger.MISFIRE_INSTRUCTION_SMART_POLICY);

        } else {
            CronTrigger ct = (CronTrigger) trigger;
            try {
                // The cron expression is parsed here; a ParseException becomes the service's
                // SchedulerException before anything is stored.
                org.quartz.CronTrigger quartzCT = new org.quartz.CronTrigger(ct
                        .getName(),group, ct.getTriggerExpression());
                quartzCT.setStartTime(ct.getStartTime());
                quartzCT.setEndTime(ct.getEndTime());
                quartzTrigger = quartzCT;
            } catch (ParseException e) {
                throw new SchedulerException(LRB.DEFAULT
                        .getString("IAM-1020027"), e);
            }
        }
        // The caller's trigger object is stored in the Quartz trigger's data map and persisted
        // with it, which is how getTrigger and getTriggersOfJob return service triggers.
        quartzTrigger.getJobDataMap().put(TRIGGER, trigger);
        quartzTrigger.setVolatility(false);
        return quartzTrigger;
    }

    @Override
    public void triggerNow(String jobName) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "triggerNow",
                new Object[] { jobName });
        // 2: scheduler is in standby
        if (schedulerStatus != 2) {
            try {
                // Fires the job once, immediately, through a one-off volatile trigger that is not
                // kept in the job store.
                scheduler.triggerJobWithVolatileTrigger(jobName, group);
            } catch (org.quartz.SchedulerException e) {
                throw new SchedulerException(LRB.DEFAULT
                        .getString("IAM-1020027"), e);
            }
        } else {
            // Refusal when the recorded status is 2 (standby). A status of 0 before the first
            // start does not block the call; the request is passed to Quartz.
            throw new SchedulerException("SCH_STOP", new Exception(LRB.DEFAULT
                    .getString("IAM-1020064")));
        }
    }

    @Override
    public void triggerNow(String jobName, NowTrigger trigger)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "triggerNow",
                new Object[] { jobName, trigger });
        // Fires the job repeatCount + 1 times back to back, with no wait between calls. Example:
        // repeatCount 2 and no end time give three firings; a repeatCount of -1 gives none.
        int repeatCount = trigger.getRepeatCount();
        Date endDateTime = trigger.getEndTime();
        long endTime = 0;
        if (null != endDateTime) {
            endTime = endDateTime.getTime();
        }
        // Before each firing the loop stops once the current time reaches the end time; a missing
        // end time, or one at time 0, sets no limit.
        for (int i = 0; i <= repeatCount;) {
            if (endTime > 0 && new Date().getTime() >= endTime) {
                break;
            }
            // Each firing goes through triggerNow(String), so standby refusal or any Quartz error
            // ends the loop by throwing.
            triggerNow(jobName);
            i++;
        }
    }

    public void scheduleTask(JobDetails job, CronTrigger trigger) {
        throw new RuntimeException("Method not implemented");
    }

    @Override
    public void updateJob(JobDetails job)
            throws SchedulerException,StaleDataException {
        Log.LOGGER.entering(this.getClass().getName(), "updateTask",
                new Object[] { job });
        try {
            // Stale rule here: it is stale only when the stored date is strictly after the
            // caller's date. Example: stored at 1000 ms and caller at 900 ms throws; a caller at
            // 1000 or 1100 ms proceeds.
            JobDetails deletedTaskDetail = getJobDetail(job.getName());
            Date dbDate    = null != deletedTaskDetail ? deletedTaskDetail.getLastModifyDate() : null;
            Date uiDate    = job.getLastModifyDate();
            
            if (null != deletedTaskDetail && null != deletedTaskDetail.getLastModifyDate() && null != job.getLastModifyDate()
                && dbDate.after(uiDate)) {
                Log.LOGGER.log(Level.INFO, "IAM-1020046",  job.getName() + " job");
                throw new StaleDataException(LRB.DEFAULT
                        .getString("IAM-1020046", new Object[] { job.getName() + " job" }));
            }
            // The date is always reset to now, so a later update from the same caller must use
            // this new date to pass the check.
            job.setLastModifyDate(new Date());
            // Rebuilt with a fail count of 0, so an update also resets the stored fail count.
            JobDetail jobDetail = getJobDetail(job);
            // Replace is true, so the stored job is overwritten in place while its triggers stay
            // attached.
            scheduler.addJob(jobDetail, true);
            // Pause or resume runs on every update, so the job's paused state always follows the
            // task status flag after this call.
            if (!job.isTaskStatus()) {
                pauseJob(job.getName());
            } else {
                resumeJob(job.getName());
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    @Override
    public Trigger[] getTriggersOfJob(final String name)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTriggersOfTask",
                new Object[] { name });

        // The Quartz read runs through the platform transaction manager with NOT_SUPPORTED
        // propagation, so it executes outside any transaction the caller may have open.
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

        // Any failure marks the transaction status rollback-only before it is rethrown out of the
        // callback.
        org.quartz.Trigger[] qTriggers = txManager.execute(new OIMTransactionCallback<org.quartz.Trigger[]>() {
            @Override
            public org.quartz.Trigger[] process(TransactionStatus txStatus) throws Throwable {
                try {
                    return scheduler.getTriggersOfJob(name, group);
                } catch (Throwable e) {
                    txStatus.setRollbackOnly();
                    throw e;
                }
            }
        });

        // Quartz triggers that carry no stored service Trigger convert to null entries, so the
        // array may contain nulls; only non-null entries get the job name.
        int len = qTriggers.length;
        Trigger[] triggers = new Trigger[len];
        for (int i = 0; i < len; i++) {
            triggers[i] = convertFromQuartzTrigger(qTriggers[i]);
            if (triggers[i] != null) {
                triggers[i].setJobName(name);
            }
        }
        return triggers;
    }

    /**
     * Get our Trigger from Quartz Trigger.
     * 
     * @param qtrigger
     *            Quartz trigger.
     * @return Our trigger.
     */
    private Trigger convertFromQuartzTrigger(
            org.quartz.Trigger qtrigger) {
        Trigger trigger;
        Log.LOGGER.entering(this.getClass().getName(),
                "convertFromQuartzTrigger", new Object[] { qtrigger });
        // Returns the stored service trigger with its next fire time refreshed from Quartz. It
        // returns null when the Quartz trigger is null or carries no stored trigger.
        if (null != qtrigger) {
            trigger = (Trigger) qtrigger.getJobDataMap().get(TRIGGER);
            if (null != trigger) {
                trigger.setNextFireTime(qtrigger.getNextFireTime());
            }
        } else {
            return null;
        }
        return trigger;
    }

    @Override
    public void pauseJob(String name) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "pauseTask",
                new Object[] { name });

        try {
            // Pauses every trigger of the named job; triggers added later to a paused job group
            // may follow Quartz's own pause rules.
            scheduler.pauseJob(name, group);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    @Override
    public void resumeJob(String name) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "resumeTask",
                new Object[] { name });

        try {
            // Resumes every trigger of the named job; how missed firings are then handled depends
            // on each trigger's misfire instruction.
            scheduler.resumeJob(name, group);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    @Override
    public void stopJob(String name) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "stopTask",
                new Object[] { name });
        Log.LOGGER.log(Level.INFO, "IAM-1020010", "stopTask called");
        // In a cluster the running job may be on another node, so stopping is done by updating
        // shared JobHistory rows rather than by touching local threads.
        if (SchedulerConstants.isClustered()) {
            // stopping in Cluster
            try {
                UnitOfWork uow;
                // Selects this job's history rows whose status is "5" (running) and sets them to
                // "7" (stopped), with the end time set to the current time in milliseconds, in one
                // bulk update.
                ExpressionBuilder builder = new ExpressionBuilder();
                Expression expression1 = builder.get("jobName").equal(name)
                        .and(builder.get("status").equal("5"));
                UpdateAllQuery updateQuery = new UpdateAllQuery();
                updateQuery.setReferenceClass(JobHistory.class);
                updateQuery.setSelectionCriteria(expression1);
                updateQuery.addUpdate("status", "7");
                updateQuery.addUpdate("jobEndTime", System.currentTimeMillis());
                Session session = Platform.getToplinkSession();
                uow = session.getActiveUnitOfWork();
                uow.executeQuery(updateQuery);
                // Pending changes are written before the commit, within the session's active unit
                // of work.
                uow.writeChanges();
                uow.commit();
            } catch (Exception e) {
                // Any failure is only logged at INFO, so the caller sees success even when no row
                // was updated.
                Log.LOGGER
                        .log(
                                Level.INFO,
                                "IAM-1020011",
                                "Dont throw the exception from here. Failed to Stop instance of Job"
                                        + name);
            }
            // stopping in non-cluster environment
        } else {
            List jobCtxList = null;
            try {
                // Without clustering, only jobs executing in this scheduler instance are examined.
                jobCtxList = scheduler.getCurrentlyExecutingJobs();
            } catch (org.quartz.SchedulerException e) {
                throw new SchedulerException(LRB.DEFAULT
                        .getString("IAM-1020027"), e);
            }
            QuartzJob job;
            JobExecutionContext jobExecCtx;
            Iterator itr = jobCtxList.iterator();
            // Each executing job is checked: a Quartz job name match interrupts the job;
            // otherwise, if the task it is running has the given name, that task is asked to stop.
            while (itr.hasNext()) {
                jobExecCtx = (JobExecutionContext) itr.next();
                job = (QuartzJob) jobExecCtx.getJobInstance();
                try {
                    // Failures are caught per entry and logged, so one job that cannot be stopped
                    // does not stop the loop over the others.
                    if (name.equals(jobExecCtx.getJobDetail().getName())) {
                        job.interrupt();
                    } else {
                        Task task = job.getTask();
                        if (null != task && name.equals(task.getName())) {
                            ((TaskSupport) task).stop();
                        }
                    }
                } catch (Exception e) {
                    Log.LOGGER
                            .log(
                                    Level.INFO,
                                    "IAM-1020011",
                                    "Dont throw the exception from here. Failed to Stop one instance of Job"
                                            + name);
                }
            }
        }
    }

    @Override
    public JobDetails getJobDetail(String name)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTaskDetail",
                new Object[] { name });
        // Lookup errors from Quartz are wrapped in the service's SchedulerException rather than
        // returned as null.
        try {
            // Returns null when no job has this name or the job keeps no JOBS entry. Otherwise
            // returns element 0 of JOBS.
            JobDetail jobDetail = scheduler.getJobDetail(name, group);
            if (null == jobDetail)
                return null;
            JobDetails[] jobs = (JobDetails[]) jobDetail.getJobDataMap().get(JOBS);
            if (null == jobs)
                return null;
            // For a task-list job, element 0 holds the details of the first listed task (possibly
            // null), not the details of the list job itself.
            JobDetails taskDetail = jobs[0];
            return taskDetail;
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    @Override
    public void rescheduleJob(String taskName, String oldTriggerName,
            Trigger newTrigger) throws SchedulerException,StaleDataException {
        Log.LOGGER.entering(this.getClass().getName(), "rescheduleTask",
                new Object[] { taskName, oldTriggerName, newTrigger });

        // Stale when the stored old trigger's date is strictly after the new trigger's date.
        // newTrigger must carry a last-modify date whenever the old trigger has one, because the
        // date comparison needs a value.
        Trigger deletedTrigger = getTrigger(oldTriggerName);
        if (null != deletedTrigger && null != deletedTrigger.getLastModifyDate()
            && deletedTrigger.getLastModifyDate().after(newTrigger.getLastModifyDate())) {
            Log.LOGGER.log(Level.INFO, "IAM-1020046",  deletedTrigger.getName() + " trigger");
            throw new StaleDataException(LRB.DEFAULT
                    .getString("IAM-1020046", new Object[] { deletedTrigger.getName() + " trigger" }));
        }
            
        // The replacement trigger is stamped with the current time before conversion, so the
        // stored copy carries the new date.
        newTrigger.setLastModifyDate(new Date());
        org.quartz.Trigger trigger = convertToQuartzTrigger(newTrigger);
        trigger.setJobName(taskName);
        trigger.setGroup(group);
        try {
            // Quartz swaps the named old trigger for the new one in a single call, binding the new
            // trigger to taskName.
            scheduler.rescheduleJob(oldTriggerName, group, trigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    public void scheduleTaskChain(String chainName, String[] orderedTaskNames)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "scheduleTaskChain",
                new Object[] { chainName, orderedTaskNames });
        // Quartz's chaining listener starts the next linked job when the previous one completes.
        JobChainingJobListener chainingListener = new JobChainingJobListener(
                chainName);
        int len = orderedTaskNames.length;
        // Links each name to the next one. Example: ["A","B","C"] gives A→B and B→C. With fewer
        // than two names no link is added, but the listener is still registered.
        for (int i = 0; i < len && (i + 1 < len); i++) {
            chainingListener.addJobChainLink(new Key(orderedTaskNames[i], group),  new Key(
                    orderedTaskNames[i + 1], group));
        }
        try {
            // The listener is global, so it sees completions of every job and acts on the linked
            // names. It is registered only in this scheduler instance's memory.
            scheduler.addGlobalJobListener(chainingListener);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    @Override
    public String[] getAllJobs() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getAllTasks");

        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        // Same non-transactional read pattern as getTriggersOfJob: it lists job names in the
        // shared group and marks the transaction rollback-only on failure.
        String[] jobNames = txManager.execute(new OIMTransactionCallback<String[]>() {
            @Override
            public String[] process(TransactionStatus txStatus) throws Throwable {
                try {
                    return scheduler.getJobNames(group);
                } catch (Throwable e) {
                    txStatus.setRollbackOnly();
                    throw e;
                }
            }
        });
        return jobNames;
    }

    public JobDetails[] getTasks(Class taskImplClass)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTasks",
                new Object[] { taskImplClass });
        // Performs one detail lookup per stored job name, so the cost grows with the total number
        // of jobs.
        String[] allTasks = getAllJobs();
        ArrayList tList = new ArrayList();
        int len = allTasks.length;
        JobDetails td;
        for (int i = 0; i < len; i++) {
            td = getJobDetail(allTasks[i]);
            // Matches exactly on the fully qualified class name. Jobs with no stored details, such
            // as those from scheduleTask(TaskDetailList, Trigger), are skipped.
            if (null != td && taskImplClass.getName().equals(td.getTaskClassName())) {
                tList.add(td);
            }
        }
        return (JobDetails[]) tList.toArray(new JobDetails[0]);
    }

    public Trigger getTrigger(String triggerName)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTrigger",
                new Object[] { triggerName });
        // Returns null when no trigger has this name, or when the Quartz trigger has no stored
        // service trigger.
        try {
            org.quartz.Trigger qtrigger = scheduler.getTrigger(triggerName,
                    group);
            return convertFromQuartzTrigger(qtrigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    @Override
    public void start() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "start");
        try {
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isStarted() " + scheduler.isStarted());
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isInStandbyMode() "
                            + scheduler.isInStandbyMode());
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isShutdown() " + scheduler.isShutdown());
            // Quartz schedulers start in standby, so start acts only in that state; a second call
            // while running changes nothing.
            if (scheduler.isInStandbyMode()) {
                scheduler.start();
                // Status becomes 1 only when Quartz reports it as started and out of standby;
                // otherwise the previous status is kept.
                if (scheduler.isStarted() && !scheduler.isInStandbyMode()) {
                    // 1: running
                    schedulerStatus = 1;
                }
            }
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isStarted() " + scheduler.isStarted());
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isInStandbyMode() "
                            + scheduler.isInStandbyMode());
            Log.LOGGER.log(Level.FINEST, "IAM-1020012",
                    "scheduler.isShutdown() " + scheduler.isShutdown());
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    @Override
    public void stop() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "stop");
        try {
            // Acts only on a running scheduler; calling stop before start or twice leaves the
            // status unchanged.
            if (scheduler.isStarted() && !scheduler.isInStandbyMode()) {
                // Standby stops new firings, but jobs that are already executing keep running.
                scheduler.standby();
                if (scheduler.isInStandbyMode()) {
                    // 2: standby
                    schedulerStatus = 2;
                }
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    public void shutDown() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "shutDown");
        try {
            // Shutdown waits for executing jobs to finish before returning. A Quartz scheduler
            // that has been shut down cannot be started again.
            boolean waitForJobsToComplete = true;
            if (!scheduler.isShutdown()) {
                scheduler.shutdown(waitForJobsToComplete);
                if (scheduler.isShutdown()) {
                    // 0: shut down
                    schedulerStatus = 0;
                }
            }
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }

    }

    /**
     * Gets the scheduler.
     * 
     * @return Returns the scheduler.
     */
    public Scheduler getScheduler() {
        Log.LOGGER.entering(this.getClass().getName(), "getScheduler");
        // Direct access to the Quartz scheduler; changes made through it skip the stale checks and
        // the status tracking done here.
        return scheduler;
    }

    @Override
    public int getStatus() {
        Log.LOGGER.entering(this.getClass().getName(), "getStatus");
        // Returns the recorded status (0, 1 or 2) rather than querying Quartz, so it reflects only
        // changes made through start, stop and shutDown.
        return schedulerStatus;
    }

    @Override
    public int getStatusOfJob(String taskName) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getStatusOfTask",
                new Object[] { taskName });
        // get status of jobs in database
        if (SchedulerConstants.isClustered()) {
            // Reads the history row with the highest id for this job name, which is treated as the
            // job's latest run.
            Session session = Platform.getToplinkSession();
            ExpressionBuilder jobHistoryExp = new ExpressionBuilder();
            ExpressionBuilder jobHistoryIDExp = new ExpressionBuilder();
            // To get the maximum jobID
            ReportQuery subQuery = new ReportQuery(JobHistory.class,
                    jobHistoryIDExp);
            subQuery.addMaximum("id");
            subQuery
                    .setSelectionCriteria(jobHistoryIDExp.get("jobName").equal(
                            taskName));
            // To get those records whose jobID is maximum that is jobID used in
            // subquery
            Expression finalExp = jobHistoryExp.get("id").equal(subQuery).and(
                    jobHistoryExp.get("jobName").equal(taskName));
            Vector<JobHistory> objects = null;
            // Both conditions are applied: the id must equal the subquery's maximum for this name,
            // and the name must match.
            objects = session.readAllObjects(JobHistory.class, finalExp);
            JobHistory jobHistory = null;
            // "select * from JobHistory where id = (select max(id) from JobHistory where jobName = taskName)" ;
            if (!(objects == null) && objects.size() != 0) {
                // If more than one row is returned, the last row read is the one used.
                Iterator<JobHistory> itr = objects.iterator();
                while (itr.hasNext()) {
                    jobHistory = itr.next();
                }
            }
            // The session is released before the status is interpreted, and the code after this
            // line never uses the session again.
            session.release();

            // Only statuses "5" and "7" pass through; no row, any other value, or a non-numeric
            // status all give 2.
            if (null == jobHistory) {
                return 2; // Status 2 is returned for Task which has not
                          // Run on this Server
            } else {
                try {
                    // 5: running, 7: stopped
                    if (Integer.parseInt(jobHistory.getStatus()) == 5) {
                        return 5;
                    } else if (Integer.parseInt(jobHistory.getStatus()) == 7) {
                        return 7;
                    } else {
                        return 2;
                    }
                } catch (NumberFormatException e) {
                    return 2;
                }
            }
        } else {
            List jobCtxList = null;
            try {
                // The Quartz error is wrapped with the cause only, without the message key used by
                // the other methods.
                jobCtxList = scheduler.getCurrentlyExecutingJobs();
            } catch (org.quartz.SchedulerException e) {
                throw new SchedulerException(e);
            }
            Iterator itr = jobCtxList.iterator();
            QuartzJob job;
            JobExecutionContext jobExecCtx;
            // Returns 5 as soon as one executing job matches by Quartz job name or by the name of
            // the task it is currently running; otherwise the method falls through to 2.
            while (itr.hasNext()) {
                jobExecCtx = (JobExecutionContext) itr.next();
                job = (QuartzJob) jobExecCtx.getJobInstance();
                if (taskName.equals(jobExecCtx.getJobDetail().getName())) {
                    return 5;
                }
                // the running job may also be executing the named task
                Task task = job.getTask();
                if (null != task && taskName.equals(task.getName())) {
                    return 5;
                }
            }
        }
        return 2;
    }

    public void scheduleTask(TaskDetailList taskDetailList,
            Trigger trigger) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "scheduleTask",
                new Object[] { taskDetailList, trigger });
        // This job keeps its names under "jobList" rather than JOBS, so getJobDetail(String),
        // getTasks and searchJobs find no details for it.
        JobDetail jobDetail = new JobDetail(taskDetailList.getName(), group,
                QuartzJobList.class);
        String[] jobNames = taskDetailList.getTaskNames();
        // It stores only the names, not the resolved details, and unlike scheduleJob it neither
        // stamps dates nor pauses the job.
        jobDetail.getJobDataMap().put("jobList", jobNames);

        jobDetail.setDurability(true);
        jobDetail.setVolatility(false);
        org.quartz.Trigger quartzTrigger = convertToQuartzTrigger(trigger);
        try {
            scheduler.scheduleJob(jobDetail, quartzTrigger);
        } catch (org.quartz.SchedulerException e) {
            throw new SchedulerException(LRB.DEFAULT
                    .getString("IAM-1020027"), e);
        }
    }

    public void addJobListener(JobDetails job, String listener)
            throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "addTaskListener",
                new Object[] { job });
        TaskListener tlistener;
        // A missing last-modify date is stamped, as in the other create paths.
        if (null == job.getLastModifyDate()) {
            job.setLastModifyDate(new Date());
        }
        try {
            // Resolves the listener by name from the plugin registry under the TaskListener type.
            // Store failures and plugin failures map to different messages, each including the
            // listener name.
            tlistener = (TaskListener) PluginFramework.getPluginRegistry()
                    .getPluginInstance(TaskListener.class.getName(), listener);
        } catch (PluginStoreException e) {
            throw new SchedulerException(LRB.DEFAULT.getString(
                    "IAM-1020015", new Object[] { listener }), e);
        } catch (PluginException e) {
            throw new SchedulerException(LRB.DEFAULT.getString(
                    "IAM-1020016", new Object[] { listener }), e);
        }
        addTaskListener(job, tlistener);
    }

    @Override
    public JobDetails[] deleteScheduledTask(String name) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public void createScheduledTask(Document xmlDoc)
    throws SchedulerException, SchedulerAccessDeniedException,
    CreateScheduleTaskDefinitionException,
    IncorrectScheduleTaskDefinationException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public void createScheduledTask(ScheduledTask schTask)
    throws SchedulerException, SchedulerAccessDeniedException,
    CreateScheduleTaskDefinitionException,
    IncorrectScheduleTaskDefinationException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public void updateScheduledTask(Document xmlDoc)
    throws SchedulerException, SchedulerAccessDeniedException,
    CreateScheduleTaskDefinitionException,
    UpdateScheduleTaskDefinitionException,
    IncorrectScheduleTaskDefinationException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public void updateScheduledTask(ScheduledTask schTask)
    throws SchedulerException, SchedulerAccessDeniedException,
    CreateScheduleTaskDefinitionException,
    UpdateScheduleTaskDefinitionException,
    IncorrectScheduleTaskDefinationException {
    throw new RuntimeException("Method not implemented");
    }
   
    @Override
    public ScheduledTask lookupScheduledTask(String name) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public ScheduledTask[] lookupScheduledTaskbyClass(String className) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public HashMap<String, String> listScheduledTasks() {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public String[] getJobs(String name)
    throws SchedulerException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public String[] getScheduledTasks(String searchCriteria) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public List<JobHistory> getAllHistoryOfJob() {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public List<JobHistory> getHistoryOfJob(String name) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobHistory getLastHistoryOfJob(String name)
    throws NoJobHistoryFoundException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobHistory getHistoryOfJob(long jobHistoryID)
    throws NoJobHistoryFoundException {
    throw new RuntimeException("Method not implemented");

    }

    @Override
    public JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName)
    throws SchedulerException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobDetails[] getAllJobDetails()
    throws SchedulerException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public HashMap<String, String> getJobParameters(String searchCriteria, String parameterType) {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobParameter getJobParameter(long id, String parameterType)
    throws JobParameterNotFoundException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobParameter getJobParameter(String name, String parameterType)
    throws JobParameterNotFoundException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public JobDetails[] getJobDetails(String name)
    throws SchedulerException {
    throw new RuntimeException("Method not implemented");
    }

    @Override
    public void resetRunningJobStatus() {
    Log.LOGGER.entering(this.getClass().getName(), "resetRunningJobStatus");
    throw new RuntimeException("Method not implemented");
    }


    /**
     * Pause a trigger.
     * 
     * @param triggerName
     */
    @Override
    public void pauseTrigger(String triggerName)
    throws SchedulerException, SchedulerAccessDeniedException {
    try {
        // Pauses only this trigger; other triggers of the same job keep firing. Errors are wrapped
        // with the cause only.
        scheduler.pauseTrigger(triggerName, group);
    } catch (org.quartz.SchedulerException e) {
        throw new SchedulerException(e);
    }
    }

    /**
     * Returns the details of all jobs, keyed by job name. The search criteria
     * is not applied.
     * 
     * @param searchCriteria
     * @return
     * @throws SchedulerException
     * @throws SchedulerAccessDeniedException
     */
    @Override
    public HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria)
    throws SchedulerException, SchedulerAccessDeniedException {
    String[] allTasks = getAllJobs();
    String name;
    HashMap<String, SearchResult> searchResult = new HashMap<String, SearchResult>();
    // Performs one lookup per job name. Jobs without stored details map to a null value, which the
    // HashMap accepts.
    for (int len = 0; len < allTasks.length; len++) {
        SearchResult resultObject = getFullTaskDetail(allTasks[len]);
        name = allTasks[len];
        searchResult.put(name, resultObject);
    }
    return searchResult;
    }

    /**
     * Returns the job details of the named job wrapped in a search result.
     * 
     * @param name
     * @return
     * @throws SchedulerException
     */
    private SearchResult getFullTaskDetail(String name)
    throws SchedulerException {
    Log.LOGGER.entering(this.getClass().getName(), "getFullTaskDetail",
            new Object[] { name });
    // Same lookup as getJobDetail(String), but the details are wrapped in a SearchResult; it
    // returns null, not an empty result, when the job or its JOBS entry is missing.
    SearchResult result = new SearchResult();
    try {
        JobDetail jobDetail = scheduler.getJobDetail(name, group);
        if (null == jobDetail)
            return null;
        JobDetails[] jobs = (JobDetails[]) jobDetail.getJobDataMap().get(JOBS);
        if (null == jobs)
            return null;
        JobDetails taskDetail = jobs[0];
        result.setTaskDetail(taskDetail);
        return result;
    } catch (org.quartz.SchedulerException e) {
        throw new SchedulerException(LRB.DEFAULT
                .getString("IAM-1020027"), e);
    }
    }

}
