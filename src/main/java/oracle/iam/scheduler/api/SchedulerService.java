/*
 * Declares the scheduler's operations: defining, looking up, updating and deleting scheduled-task
 * definitions; adding, updating, scheduling, pausing, resuming, stopping and deleting jobs and
 * their triggers; starting and stopping the whole scheduler; and reading jobs, triggers,
 * parameters and run history. SchedulerFactory hands out its one QuartzSchedulerImpl as this type,
 * and JobDetailsActionHandler maps each event operation to a call here. Every scheduler exception
 * declared here extends SchedulerException, while StaleDataException comes from the platform
 * kernel. Some reads, such as the history lists and getStatus, declare no checked exception.
 */
package oracle.iam.scheduler.api;

import java.util.HashMap;
import java.util.List;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.exception.LastModifyDateNotSetException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.SchedulerJobNotDeletableException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;
import org.w3c.dom.Document;

/**
 * The scheduler: scheduled-task definitions, jobs and their triggers, runs and history.
 * SchedulerServiceImpl serves callers through the kernel; QuartzSchedulerImpl does the work on
 * Quartz.
 */
public interface SchedulerService {

    /**
     * ADD calls this with a JobDetails built from the event's parameters; the two parameter
     * exceptions append the offending parameter's name to their message.
     */
    void addJob(JobDetails job) throws IncorrectScheduleTaskDefinationException, ParameterValueTypeNotSupportedException, RequiredParameterNotSetException, SchedulerAccessDeniedException, SchedulerException;

    void createScheduledTask(Document xmlDoc) throws CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException, SchedulerException;

    void createScheduledTask(ScheduledTask schTask) throws CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException, SchedulerException;

    /**
     * DELETE calls this with a JobDetails holding only the name and the event's lastModifyDate.
     */
    void deleteJob(JobDetails job) throws LastModifyDateNotSetException, SchedulerAccessDeniedException, SchedulerException, SchedulerJobNotDeletableException, StaleDataException;

    JobDetails[] deleteScheduledTask(String taskName) throws DeleteScheduleTaskDefinitionException, LastModifyDateNotSetException, SchedulerAccessDeniedException, SchedulerException, SchedulerJobNotDeletableException, StaleDataException;

    /**
     * UNSCHEDULE passes the event parameter triggerName here, spelled with a capital N, unlike
     * RESCHEDULE's triggername.
     */
    void deleteTrigger(String triggerName) throws SchedulerAccessDeniedException, SchedulerException;

    List<JobHistory> getAllHistoryOfJob();

    JobDetails[] getAllJobDetails() throws SchedulerException;

    String[] getAllJobs() throws SchedulerException;

    List<JobHistory> getHistoryOfJob(String name);

    /**
     * Unlike the by-name overload, which returns a list and declares no checked exception, lookup
     * by id declares NoJobHistoryFoundException.
     */
    JobHistory getHistoryOfJob(long jobHistoryID) throws NoJobHistoryFoundException;

    JobDetails getJobDetail(String name) throws SchedulerException;

    JobDetails[] getJobDetails(String searchCriteria) throws SchedulerException;

    /**
     * These three mirror PluggableTaskParameterSupport's getParameter(String), getParameter(long)
     * and getParameters(String), each with a parameterType added.
     */
    JobParameter getJobParameter(String name, String parameterType) throws JobParameterNotFoundException;

    JobParameter getJobParameter(long id, String parameterType) throws JobParameterNotFoundException;

    HashMap<String, String> getJobParameters(String searchCriteria, String parameterType);

    String[] getJobs(String searchCriteria) throws SchedulerException;

    JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName) throws SchedulerException;

    JobHistory getLastHistoryOfJob(String name) throws NoJobHistoryFoundException;

    String[] getScheduledTasks(String searchCriteria) throws IncorrectScheduleTaskDefinationException;

    int getStatus();

    /**
     * JobDetailsActionHandler treats 5 from here as running and leaves that job's history rows
     * alone when resetting status.
     */
    int getStatusOfJob(String taskName) throws SchedulerException;

    Trigger[] getTriggersOfJob(String name) throws SchedulerException;

    HashMap<String, String> listScheduledTasks() throws IncorrectScheduleTaskDefinationException;

    ScheduledTask lookupScheduledTask(String name) throws IncorrectScheduleTaskDefinationException;

    ScheduledTask[] lookupScheduledTaskbyClass(String className) throws IncorrectScheduleTaskDefinationException;

    void pauseJob(String name) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * PAUSETRIGGER passes the event's name parameter as the trigger name.
     */
    void pauseTrigger(String triggerName) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * RESCHEDULE passes the job name, the event's triggername and its trigger.
     */
    void rescheduleJob(String name, String triggername, Trigger trigger2) throws LastModifyDateNotSetException, SchedulerAccessDeniedException, SchedulerException, StaleDataException;

    void resetRunningJobStatus() throws SchedulerAccessDeniedException, SchedulerException;

    void resumeJob(String name) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * CREATE AND SCHEDULE uses this overload with a job built from the event. SCHEDULE uses the
     * name overload below, the only one of the two that declares StaleDataException.
     */
    void scheduleJob(JobDetails task, Trigger trigger) throws IncorrectScheduleTaskDefinationException, ParameterValueTypeNotSupportedException, RequiredParameterNotSetException, SchedulerAccessDeniedException, SchedulerException;

    void scheduleJob(String taskName, Trigger trigger) throws SchedulerAccessDeniedException, SchedulerException, StaleDataException;

    HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * START_SCHEDULER calls this and STOP_SCHEDULER calls stop.
     */
    void start() throws SchedulerAccessDeniedException, SchedulerException;

    void stop() throws SchedulerAccessDeniedException, SchedulerException;

    void stopJob(String name) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * SCHEDULE NOW uses this form when the event carries no nowtrigger, and the two-argument form
     * otherwise.
     */
    void triggerNow(String jobName) throws SchedulerAccessDeniedException, SchedulerException;

    void triggerNow(String name, NowTrigger nowtrigger) throws SchedulerAccessDeniedException, SchedulerException;

    /**
     * UPDATE calls this with a job built from the event, including its lastModifyDate.
     */
    void updateJob(JobDetails job) throws IncorrectScheduleTaskDefinationException, LastModifyDateNotSetException, ParameterValueTypeNotSupportedException, RequiredParameterNotSetException, SchedulerAccessDeniedException, SchedulerException, StaleDataException;

    void updateScheduledTask(Document xmlDoc) throws CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException, SchedulerException, UpdateScheduleTaskDefinitionException;

    void updateScheduledTask(ScheduledTask schTask) throws CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException, SchedulerException, UpdateScheduleTaskDefinitionException;
}
