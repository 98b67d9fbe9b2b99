/*
 * Exposes the scheduler service: each change to jobs, triggers or the scheduler first passes a
 * permission action check, is packed as named ContextAware parameters into an Orchestration on the
 * "JobDetails" entity, and is run by the OrchestrationEngine, whose recorded failure reason is
 * then unwrapped into a SchedulerException or StaleDataException. Lookups of jobs, triggers and
 * statuses are handed to the scheduler returned by SchedulerFactory, while job history is read
 * straight from the platform's persistence session. Before a job is added or scheduled, its
 * parameters are checked against the scheduled-task definition and missing optional String
 * parameters are filled with empty strings. Scheduled-task definitions themselves are created,
 * updated, listed and deleted through SchedulerUtil. Searches first gather every job together with
 * its last history, status and triggers, then narrow or combine them by job name, status and task
 * using AND or OR semantics.
 */
package oracle.iam.scheduler.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.config.PluggableParam;
import oracle.iam.platform.config.PluggableParams;
import oracle.iam.platform.config.SchedulerConfig;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.scheduler.api.PluggableTaskParameterSupport;
import oracle.iam.scheduler.api.SchedulerConstants;
import oracle.iam.scheduler.api.SchedulerService;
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
import oracle.iam.scheduler.impl.util.SchedulerMDSOperationUtil;
import oracle.iam.scheduler.impl.util.SchedulerUtil;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.TaskListener;
import oracle.iam.scheduler.vo.Trigger;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.sessions.Session;
import org.w3c.dom.Document;

/**
 * Holds no state besides one string constant, so every call works only through the services it
 * reaches via Platform, SchedulerFactory, SchedulerUtil and PluginFramework. Mutating methods
 * share one pattern: check permission, build the orchestration, run it, then look up the failure
 * reason by process id. Only an EventFailedException whose cause is a SchedulerException (or, in
 * some methods, a StaleDataException) is rethrown; any other failure reason leaves the method
 * returning normally.
 */
public class SchedulerServiceImpl implements SchedulerService {

    private final String UPDATE_TSA_CLASS = "oracle.iam.scheduler.impl.UpdateTaskDetails";

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#addJob(oracle.iam.scheduler.vo.JobDetails)
     */
    @Override
    public void addJob(JobDetails job)
            throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
            IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "addTask", new Object[]{job});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_JOB);

        // set taskkey
        String tsk_key = job.getTaskKey();
        // Long.parseLong throws NumberFormatException for a null or non-numeric key, so a numeric
        // key is a precondition. A negative key such as "-1" asks for a fresh key, and a key
        // already held by another job is also replaced instead of being reused.
        if (Long.parseLong(tsk_key) < 0 || existsJobKey(tsk_key)) {
            // Keeps drawing from "jobdetail_seq" until a value is free. Each existsJobKey call
            // rebuilds the full key set through getAllJobDetails, so a loop that needs n draws
            // reads every job's details n+1 times in total.
            String newTaskKey = SchedulerConstants.getNextValueFromSequence("jobdetail_seq");
            while (existsJobKey(newTaskKey)) {
                newTaskKey = SchedulerConstants.getNextValueFromSequence("jobdetail_seq");
            }
            // The new key is written into the caller's JobDetails, so the caller sees the key that
            // was sent to the engine.
            job.setTaskKey(newTaskKey);
        }

        // check job validity
        if (job.getTaskName() != null) {
            // Validation runs before the fill-in, so a missing required parameter or a wrongly
            // typed value fails here. Only afterwards does the next call add empty-string values
            // for optional String parameters that were left out.
            ckScheduleTaskParameters(job.getTaskName(), job.getAttributes());
            includeNonRequiredFieldParameters(job.getTaskName(), job.getAttributes());
            // A missing date is set to now, so the "lastModifyDate" parameter below is always
            // present for a new job.
            if (null == job.getLastModifyDate()) {
                job.setLastModifyDate(new Date());
            }
            // Every operation in this class targets the same "JobDetails" entity and differs only
            // in the operation name and the parameters it carries.
            OrchestrationTarget target = new EntityOrchestration("JobDetails");
            Orchestration orchChange = new Orchestration("ADD", true, target);

            orchChange.addParameter("name", new ContextAwareString(job.getName()));

            if (job.getTaskName() != null) {
                orchChange.addParameter("taskName", new ContextAwareString(job.getTaskName()));
            }

            if (job.getTaskClass() != null) {
                // Only the class name is sent, not the Class object, so the engine side gets a
                // plain string.
                orchChange.addParameter("taskClass", new ContextAwareString(job.getTaskClass().getName()));
            }
            if (job.getTaskClassName() != null) {
                orchChange.addParameter("taskClassName", new ContextAwareString(job.getTaskClassName()));
            }
            if (job.getCronScheduleType() != null) {
                orchChange.addParameter("cronScheduleType", new ContextAwareString(job.getCronScheduleType()));
            }
            if (job.getJobScheduleType() != null) {
                orchChange.addParameter("jobScheduleType", new ContextAwareString(job.getJobScheduleType()));
            }
            if (job.getJobListener() != null) {
                orchChange.addParameter("jobListener", new ContextAwareString(job.getJobListener()));
            }

            // Rewraps each JobParameter as a ContextAwareJobParameter under the same key. Null
            // entries stay in the map as null, so the engine still sees that the name was
            // supplied.
            if (job.getAttributes() != null) {
                HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
                HashMap<String, JobParameter> taskparams = job.getAttributes();
                for (String str : taskparams.keySet()) {
                    if (taskparams.get(str) != null) {
                        JobParameter jobParam = taskparams.get(str);
                        // Only addJob assigns a parameter key. Parameters that arrive without one
                        // get the next "jobparameter_seq" value, set on the JobParameter object
                        // taken from the job's map, while parameters that already have a key keep
                        // it.
                        if (null == jobParam.getParameterKey()) {
                            jobParam.setParameterKey(SchedulerConstants
                                    .getNextValueFromSequence("jobparameter_seq"));
                        }
                        attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
                    } else {
                        attribs.put(str, null);
                    }

                }
                orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
            }

            // Always sent as "false"; nothing on JobDetails is consulted for this value.
            orchChange.addParameter("concurrent", new ContextAwareString("false"));

            orchChange.addParameter("taskStatus", new ContextAwareBoolean(job.isTaskStatus()));

            // The retry count is sent unconditionally, whatever value JobDetails holds.
            orchChange.addParameter("retrycount", new ContextAwareNumber(job.getRetrycount()));
            if (null != job.getLastModifyDate()) {
                orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));
            }
            // Only a positive key is sent. A key of "0" passes the negative check above when no
            // other job holds it, yet it is left out here, so the engine receives no "taskKey" for
            // it.
            if (Long.parseLong(job.getTaskKey()) > 0) {
                orchChange.addParameter("taskKey", new ContextAwareString(job.getTaskKey()));
            }
            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
            // Runs the orchestration. Success or failure is not read from the result object; it is
            // read back from the engine by process id.
            OrchestrationResult result = engine.orchestrate(orchChange);
            result.getProcessId();
            // A null reason means the process reported no failure.
            Throwable exception = engine.getFailureReason(result.getProcessId());

            // The engine wraps the real error in an EventFailedException, so the cause is taken
            // out. Only a SchedulerException cause is rethrown, with its message copied into a new
            // SchedulerException that keeps the original as its cause.
            if (exception != null && exception instanceof EventFailedException) {
                exception = exception.getCause();
                if (exception != null) {
                    if (exception instanceof SchedulerException) {
                        throw new SchedulerException(exception.getMessage(), exception);
                    }
                }
            }
        } else {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#updateJob(oracle.iam.scheduler.vo.JobDetails)
     */
    @Override
    public void updateJob(JobDetails job)
            throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
            IncorrectScheduleTaskDefinationException, LastModifyDateNotSetException,
            SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "updateTask", new Object[]{job});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_JOB);

        // The null check comes after the permission check, so a caller without MODIFY_JOB gets an
        // access-denied error even for a null job.
        if (null == job) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020065"));
        }
        // Unlike deleteJob, a missing date is filled in with now instead of raising
        // LastModifyDateNotSetException.
        if (null == job.getLastModifyDate()) {
            job.setLastModifyDate(new Date());
        }
        if (job.getTaskName() != null) {
            // Only the check runs here. Optional parameters are not filled with empty strings and
            // no parameter keys are assigned, unlike addJob.
            ckScheduleTaskParameters(job.getTaskName(), job.getAttributes());

            // The job must already exist under the given name; getJobDetail returns null for an
            // unknown name, and that becomes a SchedulerException.
            JobDetails jb = this.getJobDetail(job.getName());
            if (null == jb) {
                throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020066"));
            }
            OrchestrationTarget target = new EntityOrchestration("JobDetails");
            Orchestration orchChange = new Orchestration("UPDATE", true, target);

            orchChange.addParameter("name", new ContextAwareString(job.getName()));

            if (job.getTaskName() != null) {
                orchChange.addParameter("taskName", new ContextAwareString(job.getTaskName()));
            }

            if (job.getTaskClass() != null) {
                orchChange.addParameter("taskClass", new ContextAwareString(job.getTaskClass().getName()));
            }
            if (job.getTaskClassName() != null) {
                orchChange.addParameter("taskClassName", new ContextAwareString(job.getTaskClassName()));
            }

            if (job.getCronScheduleType() != null) {
                orchChange.addParameter("cronScheduleType", new ContextAwareString(job.getCronScheduleType()));
            }

            if (job.getJobScheduleType() != null) {
                orchChange.addParameter("jobScheduleType", new ContextAwareString(job.getJobScheduleType()));
            }
            if (job.getJobListener() != null) {
                orchChange.addParameter("jobListener", new ContextAwareString(job.getJobListener()));
            }

            // Long.parseLong fails on a null or non-numeric key, and a key of 0 or less is simply
            // not sent.
            if (Long.parseLong(job.getTaskKey()) > 0) {
                orchChange.addParameter("taskKey", new ContextAwareString(job.getTaskKey()));
            }

            if (job.getAttributes() != null) {
                HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
                HashMap<String, JobParameter> taskparams = job.getAttributes();
                for (String str : taskparams.keySet()) {
                    if (taskparams.get(str) != null) {
                        // Parameters are passed through as they are; a JobParameter without a key
                        // is not given one here.
                        attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
                    } else {
                        attribs.put(str, null);
                    }
                }
                orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
            }

            orchChange.addParameter("concurrent", new ContextAwareString("false"));
            orchChange.addParameter("taskStatus", new ContextAwareBoolean(job.isTaskStatus()));
            orchChange.addParameter("retrycount", new ContextAwareNumber(job.getRetrycount()));

            if (job.getLastModifyDate() != null) {
                orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));
            }

            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
            OrchestrationResult result = engine.orchestrate(orchChange);

            // Besides SchedulerException, a StaleDataException cause is rethrown as a new
            // StaleDataException wrapping the original, so callers can tell a stale lastModifyDate
            // from other failures.
            Throwable exception = engine.getFailureReason(result.getProcessId());
            if (exception != null && exception instanceof EventFailedException) {
                exception = exception.getCause();
                if (exception != null) {
                    if (exception instanceof SchedulerException) {
                        throw new SchedulerException(exception.getMessage(), exception);
                    } else if (exception instanceof StaleDataException) {
                        throw new StaleDataException(exception.getMessage(), exception);
                    }
                }
            }
        } else {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));
        }
    }

    /*
     * Add a listener, given by class name, to the job.
     */
    public void addJobListener(JobDetails job, String listener) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "addTaskListener", new Object[]{job, listener});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.ADD_TASK_LISTENER);

        // Only the job name and the listener string reach the engine as an "ADD TASK LISTENER"
        // operation, so the JobDetails needs nothing but its name.
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("ADD TASK LISTENER", true, target);
        orchChange.addParameter("name", new ContextAwareString(job.getName()));
        orchChange.addParameter("listener", new ContextAwareString(listener));

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);

        Throwable exception = engine.getFailureReason(result.getProcessId());
        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * add Task listener.
     * @param job - JobDetails of the Job.
     * @param listener - TaskListener.
     * @throws SchedulerAccessDeniedException
     */
    public void addTaskListener(JobDetails job, TaskListener listener) throws SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "addTaskListener", new Object[]{job, listener});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.ADD_TASK_LISTENER);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("ADD TASK LISTENER", true, target);
        orchChange.addParameter("name", new ContextAwareString(job.getName()));
        // Sends the runtime class name of the listener instance, the same operation and parameter
        // names as addJobListener, so state held inside the TaskListener object does not travel
        // with it.
        orchChange.addParameter("listener", new ContextAwareString(listener.getClass().getName()));

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // No failure reason is looked up after this call, unlike addJobListener, so this method
        // rethrows nothing from the engine.
        engine.orchestrate(orchChange);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#deleteJob(oracle.iam.scheduler.vo.JobDetails)
     */
    @Override
    public void deleteJob(JobDetails job) throws SchedulerException, LastModifyDateNotSetException, StaleDataException,
            SchedulerAccessDeniedException, SchedulerJobNotDeletableException {
        Log.LOGGER.entering(this.getClass().getName(), "deleteTask", new Object[]{job});

        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_JOB);

        // Checked after DELETE_JOB permission, so a caller lacking it sees access denied even for
        // a null job.
        if (null == job) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020065"));
        }
        // The date is required, not defaulted, because it is forwarded to the engine with the
        // DELETE operation. The message is logged at INFO before the exception is thrown.
        if (job.getLastModifyDate() == null) {
            Log.LOGGER.log(Level.INFO, "IAM-1020047", job.getName() + " job");
            throw new LastModifyDateNotSetException(LRB.DEFAULT.getString("IAM-1020047", new Object[]{job.getName() + " job"}));
        }

        String jobName = job.getName();
        // The job must exist before anything else is checked; a null lookup result becomes a
        // SchedulerException.
        JobDetails jb = this.getJobDetail(jobName);
        if (null == jb) {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020066"));
        }

        // validateJobName runs after the existence lookup has already used the name.
        SchedulerUtil.validateJobName(jobName);
        if (null != jobName && jobName.length() > 0) {
            // A job reporting status 5 cannot be deleted here; deleteScheduledTask stops such jobs
            // before it calls this method.
            int status = getStatusOfJob(jobName);
            if (5 == status) {
                Log.LOGGER.log(Level.INFO, "IAM-1020061", job.getName() + " job");
                throw new SchedulerJobNotDeletableException(LRB.DEFAULT.getString("IAM-1020061", new Object[]{job.getName()}));
            }
        }

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("DELETE", true, target);
        orchChange.addParameter("name", new ContextAwareString(jobName));
        // The caller's lastModifyDate is forwarded to the engine, and a StaleDataException raised
        // there is rethrown below.
        orchChange.addParameter("lastModifyDate", new ContextAwareDate(job.getLastModifyDate()));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);

        Throwable exception = engine.getFailureReason(result.getProcessId());
        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                } else if (exception instanceof StaleDataException) {
                    throw new StaleDataException(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Delete a trigger for the Job.
     * @param triggerName
     * @throws SchedulerException in case of Errors.
     * @throws SchedulerAccessDeniedException
     */
    @Override
    public void deleteTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "deleteTrigger", new Object[]{triggerName});

        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_TRIGGER);

        // A null name is logged and rejected before any orchestration is built.
        if (triggerName == null) {
            Log.LOGGER.log(Level.INFO, "IAM-1020052");
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020052"));
        }
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // The trigger name is the only parameter of the "UNSCHEDULE" operation; no job name is
        // sent.
        Orchestration orchChange = new Orchestration("UNSCHEDULE", true, target);
        orchChange.addParameter("triggerName", new ContextAwareString(triggerName));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        Throwable exception = engine.getFailureReason(result.getProcessId());
        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#scheduleJob(oracle.iam.scheduler.vo.JobDetails, oracle.iam.scheduler.vo.Trigger)
     */
    @Override
    public void scheduleJob(JobDetails task, Trigger trigger) throws SchedulerException, RequiredParameterNotSetException,
            ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException,
            SchedulerAccessDeniedException {

        Log.LOGGER.entering(this.getClass().getName(), "scheduleTask", new Object[]{task, trigger});

        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_JOB);
        // Creating and scheduling in one step requires both CREATE_JOB and CREATE_TRIGGER.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TRIGGER);

        // validate job and trigger.
        SchedulerUtil.validateJobName(task.getName());
        // The job name and the trigger are validated before the task parameters are checked, so an
        // invalid trigger fails without reading the task definition.
        SchedulerUtil.validateTrigger(trigger);

        if (task.getTaskName() != null) {
            // Same check-then-fill order as addJob, so optional String parameters left out by the
            // caller arrive with empty values.
            ckScheduleTaskParameters(task.getTaskName(), task.getAttributes());
            includeNonRequiredFieldParameters(task.getTaskName(), task.getAttributes());
            if (null == task.getLastModifyDate()) {
                task.setLastModifyDate(new Date());
            }
            OrchestrationTarget target = new EntityOrchestration("JobDetails");
            // Unlike addJob, this operation sends no "taskKey" and assigns no parameter keys,
            // leaving both to the engine side.
            Orchestration orchChange = new Orchestration("CREATE AND SCHEDULE", true, target);

            orchChange.addParameter("name", new ContextAwareString(task.getName()));

            if (task.getTaskName() != null) {
                orchChange.addParameter("taskName", new ContextAwareString(task.getTaskName()));
            }

            if (task.getTaskClass() != null) {
                orchChange.addParameter("taskClass", new ContextAwareString(task.getTaskClass().getName()));
            }
            if (task.getTaskClassName() != null) {
                orchChange.addParameter("taskClassName", new ContextAwareString(task.getTaskClassName()));
            }
            if (task.getCronScheduleType() != null) {
                orchChange.addParameter("cronScheduleType", new ContextAwareString(task.getCronScheduleType()));
            }
            if (task.getJobScheduleType() != null) {
                orchChange.addParameter("jobScheduleType", new ContextAwareString(task.getJobScheduleType()));
            }
            if (task.getJobListener() != null) {
                orchChange.addParameter("jobListener", new ContextAwareString(task.getJobListener()));
            }

            if (task.getAttributes() != null) {
                HashMap<String, ContextAware> attribs = new HashMap<String, ContextAware>();
                HashMap<String, JobParameter> taskparams = task.getAttributes();
                for (String str : taskparams.keySet()) {
                    if (taskparams.get(str) != null) {
                        attribs.put(str, new ContextAwareJobParameter(taskparams.get(str)));
                    } else {
                        attribs.put(str, null);
                    }
                }
                orchChange.addParameter("attributes", new ContextAwareHashMap(attribs));
            }

            orchChange.addParameter("concurrent", new ContextAwareString("false"));

            orchChange.addParameter("taskStatus", new ContextAwareBoolean(task.isTaskStatus()));

            // The trigger travels as its own "trigger" parameter next to the job fields, so the
            // job and its trigger reach the engine in one orchestration.
            orchChange.addParameter("trigger", new ContextAwareTrigger(trigger));

            orchChange.addParameter("retrycount", new ContextAwareNumber(task.getRetrycount()));

            if (task.getLastModifyDate() != null) {
                orchChange.addParameter("lastModifyDate", new ContextAwareDate(task.getLastModifyDate()));
            }

            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
            OrchestrationResult result = engine.orchestrate(orchChange);
            result.getProcessId();
            Throwable exception = engine.getFailureReason(result.getProcessId());

            if (exception != null && exception instanceof EventFailedException) {
                exception = exception.getCause();
                if (exception != null) {
                    if (exception instanceof SchedulerException) {
                        throw new SchedulerException(exception.getMessage(), exception);
                    }
                }
            }
        } else {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020041"));
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#scheduleJob(java.lang.String, oracle.iam.scheduler.vo.Trigger)
     */
    @Override
    public void scheduleJob(String taskName, Trigger trigger)
            throws SchedulerException, StaleDataException, SchedulerAccessDeniedException {

        Log.LOGGER.entering(this.getClass().getName(), "scheduleTask", new Object[]{taskName, trigger});

        // Permission check.
        if (trigger.getLastModifyDate() == null) {
            // A trigger without a lastModifyDate is treated as new and needs CREATE_TRIGGER; one
            // that carries a date needs MODIFY_TRIGGER.
            SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TRIGGER);
        } else {
            SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TRIGGER);
        }
        // validate trigger.
        try {
            // An invalid trigger is logged at SEVERE and turned into a SchedulerException that
            // carries only the message, not the original exception.
            SchedulerUtil.validateTrigger(trigger);
        } catch (IncorrectScheduleTaskDefinationException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
            throw new SchedulerException(e.getMessage());
        }
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Unlike rescheduleJob, the trigger's lastModifyDate is not defaulted here, since its
        // presence selected the permission above.
        Orchestration orchChange = new Orchestration("SCHEDULE", true, target);

        orchChange.addParameter("name", new ContextAwareString(taskName));
        orchChange.addParameter("trigger", new ContextAwareTrigger(trigger));

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                } else if (exception instanceof StaleDataException) {
                    throw new StaleDataException(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Start the scheduler.
     * @throws SchedulerException in case of errors.
     * @throws SchedulerAccessDeniedException
     */
    @Override
    public void start() throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "start", "");
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.START_SCHEDULER);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Starting and stopping the scheduler send operations with no parameters at all.
        Orchestration orchChange = new Orchestration("START_SCHEDULER", true, target);
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#triggerNow(java.lang.String)
     */
    @Override
    public void triggerNow(String jobName) throws SchedulerException, SchedulerAccessDeniedException {

        // Unlike most methods here, the job name is validated before the permission check, so an
        // invalid name is reported even to a caller without RUN_JOB_NOW.
        Log.LOGGER.entering(this.getClass().getName(), "triggerNow", new Object[]{jobName});

        // validate job.
        SchedulerUtil.validateJobName(jobName);

        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RUN_JOB_NOW);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("SCHEDULE NOW", true, target);
        orchChange.addParameter("name", new ContextAwareString(jobName));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#triggerNow(java.lang.String, oracle.iam.scheduler.vo.NowTrigger)
     */
    @Override
    public void triggerNow(String name, NowTrigger nowtrigger) throws SchedulerException, SchedulerAccessDeniedException {

        Log.LOGGER.entering(this.getClass().getName(), "triggerNow", new Object[]{name, nowtrigger});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RUN_JOB_NOW);

        // The caller's NowTrigger is changed in place: its lastModifyDate is set when missing and
        // its start time is overwritten below.
        if (nowtrigger.getLastModifyDate() == null) {
            nowtrigger.setLastModifyDate(new Date());
        }
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("SCHEDULE NOW", true, target);
        orchChange.addParameter("name", new ContextAwareString(name));

        // The same object, viewed as a Trigger; no copy is made, so the caller sees the new start
        // time.
        Trigger trigger = nowtrigger;
        // The start time is always reset to the moment of the call, whatever the caller set.
        trigger.setStartTime(new Date());

        // Sent under "nowtrigger", not "trigger", together with the same "SCHEDULE NOW" operation
        // used by the single-argument triggerNow. This method does not validate the job name.
        orchChange.addParameter("nowtrigger", new ContextAwareTrigger(trigger));

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#stopJob(java.lang.String)
     */
    @Override
    public void stopJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "stopTask", new Object[]{name});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.STOP_JOB);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Only the job name is passed with the "STOP" operation, which deleteScheduledTask also
        // uses for jobs whose status is 5.
        Orchestration orchChange = new Orchestration("STOP", true, target);
        orchChange.addParameter("name", new ContextAwareString(name));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getTriggersOfJob(java.lang.String)
     */
    @Override
    public Trigger[] getTriggersOfJob(String name) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTriggersOfTask", new Object[]{name});
        // Read operations such as this one perform no permission check and return whatever the
        // scheduler from SchedulerFactory returns.
        SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
        Trigger[] triggers = qrtzScheduler.getTriggersOfJob(name);
        return triggers;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#rescheduleJob(java.lang.String, java.lang.String, oracle.iam.scheduler.vo.Trigger)
     */
    @Override
    public void rescheduleJob(String name, String triggername, Trigger trigger2)
            throws SchedulerException, LastModifyDateNotSetException, StaleDataException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "rescheduleTask", new Object[]{name, triggername, trigger2});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TRIGGER);
        // A missing date is filled in with now, so this method does not throw
        // LastModifyDateNotSetException for a missing date.
        if (trigger2.getLastModifyDate() == null) {
            trigger2.setLastModifyDate(new Date());
        }
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("RESCHEDULE", true, target);

        orchChange.addParameter("name", new ContextAwareString(name));
        // Both the job name and the name of the trigger being replaced are sent, together with the
        // new trigger.
        orchChange.addParameter("triggername", new ContextAwareString(triggername));
        orchChange.addParameter("trigger", new ContextAwareTrigger(trigger2));

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();

        Throwable exception = engine.getFailureReason(result.getProcessId());
        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                } else if (exception instanceof StaleDataException) {
                    throw new StaleDataException(exception.getMessage(), exception);
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getJobDetail(java.lang.String)
     */
    @Override
    public JobDetails getJobDetail(String name) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTaskDetail", new Object[]{name});
        // Returns null for an unknown name; updateJob, deleteJob, getJobDetails and
        // getAllJobDetails all rely on that null to mean not found.
        SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
        JobDetails taskDetail = qrtzScheduler.getJobDetail(name);
        return taskDetail;
    }

    /**
     * Stop the Scheduler.
     * @throws SchedulerException in case of Errors.
     * @throws SchedulerAccessDeniedException
     */
    @Override
    public void stop() throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "stop", "");
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.STOP_SCHEDULER);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Mirrors start(): the same failure unwrapping, with STOP_SCHEDULER permission and
        // operation.
        Orchestration orchChange = new Orchestration("STOP_SCHEDULER", true, target);
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#lookupScheduledTask(java.lang.String)
     */
    @Override
    public ScheduledTask lookupScheduledTask(String name) throws IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "lookupScheduledTask", new Object[]{name});
        // A straight pass-through to SchedulerUtil; no permission check is made for lookups.
        return SchedulerUtil.lookupScheduledTask(name);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#lookupScheduledTaskbyClass(java.lang.String)
     */
    @Override
    public ScheduledTask[] lookupScheduledTaskbyClass(String className) throws IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "lookupScheduledTaskbyClass", new Object[]{className});
        return SchedulerUtil.lookupScheduledTaskbyClass(className);
    }

    /**
     * Delete a scheduled Task.
     * @param taskName - Task (Schedule Task) name.
     * @throws SchedulerException in case of errors.
     * @throws DeleteScheduleTaskDefinitionException in case of errors.
     * @throws SchedulerAccessDeniedException
     * @throws LastModifyDateNotSetException
     * @throws StaleDataException
     * @throws SchedulerJobNotDeletableException
     */
    @Override
    public JobDetails[] deleteScheduledTask(String taskName)
            throws SchedulerException, DeleteScheduleTaskDefinitionException, SchedulerAccessDeniedException,
            LastModifyDateNotSetException, StaleDataException, SchedulerJobNotDeletableException {
        Log.LOGGER.entering(this.getClass().getName(), "deleteScheduledTask", new Object[]{taskName});

        // The permission check runs before the name is trimmed, so even a blank name needs
        // DELETE_TASK.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.DELETE_TASK);

        // Surrounding whitespace is trimmed, so " MyTask " and "MyTask" refer to the same
        // definition.
        taskName = (taskName == null) ? null : taskName.trim();
        // A null or blank name returns null and deletes nothing.
        if (null == taskName || "".equals(taskName)) {
            return null;
        }
        // delete all jobs associated with this task.
        JobDetails[] jobDetails = getJobsOfSchedulerTask(taskName);
        // getJobsOfSchedulerTask returns null when no job uses the task, so the loop is skipped
        // and only the definition is deleted.
        if (jobDetails != null && jobDetails.length != 0) {
            for (JobDetails jobDetail : jobDetails) {
                String jobName = jobDetail.getName();
                // A job with status 5 is stopped first, because deleteJob refuses status 5.
                // deleteJob reads the status again, so a job that still reports 5 after the stop
                // makes it throw SchedulerJobNotDeletableException.
                if (getStatusOfJob(jobName) == 5) {
                    this.stopJob(jobName);
                }
                // Each job goes through the full deleteJob path, including its DELETE_JOB
                // permission and lastModifyDate checks. If one of them throws, jobs deleted
                // earlier in the loop stay deleted and the task definition remains.
                deleteJob(jobDetail);
            }
        }

        // The definition is removed only after every job that uses it has been deleted.
        SchedulerUtil.deleteScheduledTask(taskName);
        // Returns the deleted jobs, or null when there were none.
        return jobDetails;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#createScheduledTask(oracle.iam.scheduler.vo.ScheduledTask)
     */
    @Override
    public void createScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException,
            CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "createScheduledTask", new Object[]{schTask});
        Document xmlDoc = null;
        try {
            // The ScheduledTask is converted to an XML Document first; a conversion failure is
            // logged at SEVERE and rethrown as it is.
            xmlDoc = SchedulerMDSOperationUtil.getScheduleTaskDocument(schTask);
        } catch (SchedulerException e) {
            Log.LOGGER.log(Level.SEVERE, "IAM-1020079", e.getMessage());
            throw e;
        }
        // The CREATE_TASK permission check happens inside the Document overload, after the
        // conversion has run.
        this.createScheduledTask(xmlDoc);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#createScheduledTask(org.w3c.dom.Document)
     */
    @Override
    public void createScheduledTask(Document xmlDoc)
            throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException,
            IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "createScheduledTask", new Object[]{xmlDoc});
        // Both createScheduledTask overloads end here, so this is where the permission is checked.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.CREATE_TASK);
        SchedulerUtil.createScheduledTask(xmlDoc);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#updateScheduledTask(oracle.iam.scheduler.vo.ScheduledTask)
     */
    @Override
    public void updateScheduledTask(ScheduledTask schTask)
            throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException,
            UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "updateScheduledTask", new Object[]{schTask});
        Document xmlDoc = null;
        try {
            // Same conversion-then-delegate order as createScheduledTask, with its own log key.
            xmlDoc = SchedulerMDSOperationUtil.getScheduleTaskDocument(schTask);
        } catch (SchedulerException e) {
            Log.LOGGER.log(Level.SEVERE, "IAM-1020083", e.getMessage());
            throw e;
        }

        this.updateScheduledTask(xmlDoc);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#updateScheduledTask(org.w3c.dom.Document)
     */
    @Override
    public void updateScheduledTask(Document xmlDoc)
            throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException,
            UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "updateScheduledTask", new Object[]{xmlDoc});
        // Both updateScheduledTask overloads end here, so MODIFY_TASK is checked for either form.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.MODIFY_TASK);
        SchedulerUtil.updateScheduledTask(xmlDoc);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#listScheduledTasks()
     */
    @Override
    public HashMap<String, String> listScheduledTasks() throws IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "listScheduledTasks");
        // Returns SchedulerUtil's map as it is; its keys are the task names used by
        // getScheduledTasks.
        return SchedulerUtil.listScheduledTask();
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getAllJobs()
     */
    @Override
    public String[] getAllJobs() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getAllTasks");
        SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
        String[] tasks = qrtzScheduler.getAllJobs();

        if (null != tasks && tasks.length > 0) {
            // Sorts the scheduler's array in place, ignoring case, so "beta", "Alpha", "gamma"
            // come back as "Alpha", "beta", "gamma".
            Arrays.sort(tasks, String.CASE_INSENSITIVE_ORDER);
        }
        return tasks;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getJobs(java.lang.String)
     */
    @Override
    public String[] getJobs(String searchCriteria) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTasks", new Object[]{searchCriteria});
        String[] allTaskNames = getAllJobs();
        // A null or empty criterion returns every job name, possibly null; otherwise the sorted
        // names are filtered by SchedulerUtil.filterEntity.
        if (null != searchCriteria && !(searchCriteria.equals(""))) {
            if (allTaskNames != null) {
                return SchedulerUtil.filterEntity(allTaskNames, searchCriteria);
            }
        } else {
            return allTaskNames;
        }
        // Reached only when a criterion was given but the scheduler has no jobs.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getJobDetails(java.lang.String)
     */
    @Override
    public JobDetails[] getJobDetails(String searchCriteria) throws SchedulerException {
        ArrayList<JobDetails> taskDetailsArrayList = new ArrayList<JobDetails>();
        String[] taskNames = getAllJobs();
        if (taskNames != null) {
            // The criterion is passed to filterEntity unchanged, including null or empty.
            String[] filteredTaskNames = SchedulerUtil.filterEntity(taskNames, searchCriteria);
            JobDetails eachTaskDetail = null;
            if (filteredTaskNames != null && filteredTaskNames.length != 0) {
                for (String taskname : filteredTaskNames) {
                    eachTaskDetail = getJobDetail(taskname);
                    // Names whose detail lookup returns null are skipped rather than added as
                    // nulls.
                    if (eachTaskDetail != null) {
                        taskDetailsArrayList.add(eachTaskDetail);
                    }
                }
            }
            if (taskDetailsArrayList.size() != 0) {
                return taskDetailsArrayList.toArray(new JobDetails[0]);
            }
        }
        // Null, not an empty array, when no job matched.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getScheduledTasks(java.lang.String)
     */
    @Override
    public String[] getScheduledTasks(String searchCriteria) throws IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "getScheduledTasks", new Object[]{searchCriteria});
        // Task names are the keys of listScheduledTask's map.
        String[] allScheduleTaskNames =
            SchedulerUtil.listScheduledTask().keySet().toArray(new String[0]);
        if (allScheduleTaskNames != null) {
            // The names are sorted case-insensitively before filtering, in the same order that
            // getAllJobs uses for job names.
            Arrays.sort(allScheduleTaskNames, String.CASE_INSENSITIVE_ORDER);
            return SchedulerUtil.filterEntity(allScheduleTaskNames, searchCriteria);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getStatusOfJob(java.lang.String)
     */
    @Override
    public int getStatusOfJob(String taskName) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getStatusOfTask", new Object[]{taskName});
        SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
        // The int is returned as the scheduler reports it; elsewhere in this class status 5 blocks
        // deletion and status 2 is set for jobs without history.
        int jobStatus = qrtzScheduler.getStatusOfJob(taskName);
        return jobStatus;
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getHistoryOfJob(java.lang.String)
     */
    @Override
    public List<JobHistory> getHistoryOfJob(String name) {
        Log.LOGGER.entering(this.getClass().getName(), "getHistoyOfTask", new Object[]{name});
        try {
            // An invalid name is logged at SEVERE and turned into a null result instead of an
            // exception.
            SchedulerUtil.validateJobName(name);
        } catch (SchedulerException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
            return null;
        }
        // With a name, getJobHistory returns at most the configured row limit, newest start time
        // first.
        return getJobHistory(name);
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getLastHistoryOfJob(java.lang.String)
     */
    @Override
    public JobHistory getLastHistoryOfJob(String name) throws NoJobHistoryFoundException {
        Log.LOGGER.entering(this.getClass().getName(), "getLastHistoyOfTask", new Object[]{name});

        try {
            SchedulerUtil.validateJobName(name);
        } catch (SchedulerException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
            // An invalid name yields null here, while a valid name with no history throws
            // NoJobHistoryFoundException, so callers must handle both.
            return null;
        }

        Session session = Platform.getToplinkSession();
        ExpressionBuilder jobHistoryExp = new ExpressionBuilder();

        ExpressionBuilder jobHistoryIDExp = new ExpressionBuilder();
        // The subquery selects the largest id among this job's history rows; the outer expression
        // matches the row with that id and the same job name.
        ReportQuery subQuery = new ReportQuery(JobHistory.class, jobHistoryIDExp);
        subQuery.addMaximum("id");
        subQuery.setSelectionCriteria(jobHistoryIDExp.get("jobName").equal(name));

        // Repeating the job name condition keeps the match to this job even if the max id were
        // shared elsewhere.
        Expression finalExp = jobHistoryExp.get("id").equal(subQuery).and(jobHistoryExp.get("jobName").equal(name));
        Vector<JobHistory> objects = null;

        objects = (Vector<JobHistory>) session.readAllObjects(JobHistory.class, finalExp);
        JobHistory jobHistory = null;


        if (objects != null && objects.size() != 0) {
            Iterator<JobHistory> itr = objects.iterator();
            // The loop leaves jobHistory holding the last row returned, so if several rows
            // matched, only the final one is kept.
            while (itr.hasNext()) {
                jobHistory = itr.next();
            }
        }
        // The session is released before the not-found check, so the exception path does not hold
        // it.
        session.release();
        if (null == jobHistory) {
            throw new NoJobHistoryFoundException(
                    LRB.DEFAULT.getString("IAM-1020037", new Object[]{name}));
        }
        return jobHistory;
    }


    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getHistoryOfJob(long)
     */
    @Override
    public JobHistory getHistoryOfJob(long jobHistoryID) throws NoJobHistoryFoundException {
        Log.LOGGER.entering(this.getClass().getName(), "getHistoyOfTask", new Object[]{jobHistoryID});
        Session session = Platform.getToplinkSession();

        ExpressionBuilder builder = new ExpressionBuilder();
        Expression expression = builder.get("id").equal(jobHistoryID);
        // Reads the row by its id with an expression on the "id" attribute.
        JobHistory jobHistory = (JobHistory) session.readObject(JobHistory.class, expression);

        // The session is released on both the not-found path and the normal path.
        if (null == jobHistory) {
            session.release();
            throw new NoJobHistoryFoundException(
                    LRB.DEFAULT.getString("IAM-1020037", new Object[]{jobHistoryID}));
        }
        // refreshObject reloads the row from the database, so the result reflects current column
        // values instead of a cached copy.
        jobHistory = (JobHistory) session.refreshObject(jobHistory);
        session.release();
        return jobHistory;

    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getAllHistoryOfJob()
     */
    @Override
    public List<JobHistory> getAllHistoryOfJob() {
        Log.LOGGER.entering(this.getClass().getName(), "getAllHistoyOfTask");
        // A null name makes getJobHistory read every row with no ordering and no row limit.
        return getJobHistory(null);
    }

    /*
     * get the JobHistory of specified job, or of all jobs if jobName is null.
     */
    private List<JobHistory> getJobHistory(String jobName) {
        Log.LOGGER.entering(this.getClass().getName(), "getHistoyOfTask", new Object[]{jobName});
        Session session = Platform.getToplinkSession();
        Vector<JobHistory> objects = null;
        ReadAllQuery readAllQuery = new ReadAllQuery(JobHistory.class);
        List<JobHistory> jobHistoryList = null;

        // Used when the system property cannot be read. The property value must parse as an int,
        // since Integer.parseInt below throws on anything else.
        String readLimit = "300";
        SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
        String propValue = "";
        try {
            // The row limit comes from the system property XL.IDADMIN_STOP_COUNT when the lookup
            // succeeds.
            SystemProperty prop = scs.getSystemProperty("XL.IDADMIN_STOP_COUNT");
            readLimit = prop.getPtyValue();
        } catch (SystemConfigurationServiceException e) {
            // A lookup failure is only logged, and the default of 300 stays.
            Log.LOGGER.log(Level.SEVERE, this.getClass().getName(), e.getMessage());
        }
        if (jobName != null) {
            ExpressionBuilder builder = new ExpressionBuilder();
            Expression expression1 = builder.get("jobName").equal(jobName);
            readAllQuery.setSelectionCriteria(expression1);
            // Descending by jobStartTime, so with a limit of 300 the newest 300 runs are returned.
            readAllQuery.addDescendingOrdering("jobStartTime");
            readAllQuery.setMaxRows(Integer.parseInt(readLimit));
            objects = (Vector<JobHistory>) session.executeQuery(readAllQuery);
        } else {
            // For all jobs no criterion, order or limit is set, so every history row is read.
            objects = (Vector<JobHistory>) session.executeQuery(readAllQuery);
        }
        // Released before the result list is built from the returned vector.
        session.release();

        // Null only when the query itself returned null; an empty result gives an empty list.
        if (objects != null) {
            jobHistoryList = new ArrayList<JobHistory>();
            Iterator<JobHistory> itr = objects.iterator();
            while (itr.hasNext()) {
                JobHistory jobHistory = itr.next();
                // Null entries in the query result are dropped.
                if (jobHistory != null) {
                    jobHistoryList.add(jobHistory);
                }
            }
        }
        return jobHistoryList;
    }


    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#pauseJob(java.lang.String)
     */
    @Override
    public void pauseJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "pauseTask", new Object[]{name});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.PAUSE_JOB);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Pause and resume send only the job name with their operation and share the same failure
        // unwrapping.
        Orchestration orchChange = new Orchestration("PAUSETASK", true, target);
        orchChange.addParameter("name", new ContextAwareString(name));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#resumeJob(java.lang.String)
     */
    @Override
    public void resumeJob(String name) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "resumeTask", new Object[]{name});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RESUME_JOB);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("RESUMETASK", true, target);
        orchChange.addParameter("name", new ContextAwareString(name));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getJobsOfSchedulerTask(java.lang.String)
     */
    @Override
    public JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName) throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getTasksOfSchedulerTask", new Object[]{scheduleTaskName});
        ArrayList<JobDetails> taskDetailsArrayList = new ArrayList<JobDetails>();
        // Loads the detail of every job, one getJobDetail call per job name, to find those built
        // on this task.
        String[] taskNames = getAllJobs();

        if (taskNames != null && taskNames.length != 0) {
            JobDetails eachTaskDetail = null;
            for (String taskname : taskNames) {
                eachTaskDetail = getJobDetail(taskname);
                // The task name comparison ignores case, so jobs of "mytask" match a request for
                // "MyTask".
                if (eachTaskDetail != null && eachTaskDetail.getTaskName().equalsIgnoreCase(scheduleTaskName)) {
                    taskDetailsArrayList.add(eachTaskDetail);
                }
                eachTaskDetail = null;
            }
        }

        if (taskDetailsArrayList.size() != 0) {
            return taskDetailsArrayList.toArray(new JobDetails[0]);
        } else {
            // Null rather than an empty array, which deleteScheduledTask treats as no jobs.
            return null;
        }
    }

    /**
     * Get status of scheduler.
     */
    @Override
    public int getStatus() {
        Log.LOGGER.entering(this.getClass().getName(), "getStatus", "");
        // Returns the scheduler's own status code unchanged and performs no permission check.
        SchedulerService qrtzScheduler = SchedulerFactory.getInstance().getScheduler();
        int schedulerStatus = qrtzScheduler.getStatus();
        return schedulerStatus;
    }

    /**
     * Get all jobs.
     * @throws SchedulerException in case of Errors.
     */
    @Override
    public JobDetails[] getAllJobDetails() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getAllTaskDetails");
        String[] taskNames = getAllJobs();
        // Null, not an empty array, when the scheduler lists no jobs.
        if (null == taskNames || taskNames.length == 0) {
            return null;
        }
        List taskDetails = new ArrayList();
        for (String taskName : taskNames) {
            JobDetails td = getJobDetail(taskName);
            // Jobs whose detail lookup returns null are left out.
            if (td != null) {
                taskDetails.add(td);
            }
        }
        if (taskDetails.size() != 0) {
            return (JobDetails[]) taskDetails.toArray(new JobDetails[0]);
        } else {
            return null;
        }
    }

    /**
     * Get all job task keys.
     * @throws SchedulerException in case of Errors.
     */
    private Set<String> getAllJobKeys() throws SchedulerException {
        Log.LOGGER.entering(this.getClass().getName(), "getAllJobKeys");
        HashSet<String> keys = new HashSet<String>();
        // Built afresh from every job's details on each call; nothing is cached between calls.
        JobDetails[] jobs = getAllJobDetails();
        if (jobs != null) {
            for (JobDetails job : jobs) {
                // Held in a set, so keys shared by several jobs collapse into one entry.
                keys.add(job.getTaskKey());
            }
        }
        return keys;
    }

    /**
     * Checks if the job Task Key exists in db.
     *
     * @param key
     *            - Task Key for a job.
     * @return true - if the key exists in db, else false.
     * @throws SchedulerException
     */
    private boolean existsJobKey(String key)
            throws SchedulerException {
        // Each call costs a full read of all job details, which addJob pays again for every
        // sequence value it tries.
        return getAllJobKeys().contains(key);
    }

    /*
     * verify the parameters passed in job's list of parameters.
     * checks if all the required parameters are set by the implementation.
     * if not, throws RequiredParameterNotSetException.
     *
     * @param taskName name of the Schedule Task.
     * @param parameteres a Map of parameters passed in job.
     *
     * @throws RequiredParameterNotSetException if any required parameter not set.
     * @throws ParameterValueTypeNotSupportedException
     * @throws IncorrectScheduleTaskDefinationException
     */
    private void ckScheduleTaskParameters(String taskName, HashMap<String, JobParameter> parameteres)
            throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
            IncorrectScheduleTaskDefinationException {
        Log.LOGGER.entering(this.getClass().getName(), "ckScheduleTaskParameters", new Object[]{taskName, parameteres});
        // The job's task name must resolve to a scheduled-task definition; an unknown name ends in
        // the SchedulerException at the bottom.
        ScheduledTask sch = SchedulerUtil.lookupScheduledTask(taskName);
        if (sch != null) {
            HashMap<String, JobParameter> parametersFromXML = sch.getParameters();
            JobParameter jobParameterFromXML = null;
            // A definition without parameters accepts the job as it is and skips all checks.
            if (parametersFromXML != null && parametersFromXML.size() != 0) {
                String[] parameterNames =
                    parametersFromXML.keySet().toArray(new String[0]);
                if (parameterNames != null) {
                    for (String parameterName : parameterNames) {
                        jobParameterFromXML = parametersFromXML.get(parameterName);
                        // Only parameters declared in the definition are examined; extra names in
                        // the job's map pass without any check.
                        if (jobParameterFromXML.isRequired()) {
                            // A required parameter fails when the job's map is null, lacks the
                            // name, or holds a JobParameter whose value is null.
                            if (!(parameteres != null && parameteres.containsKey(parameterName)) || parameteres.get(parameterName)
                                    .getValue() == null) {
                                throw new RequiredParameterNotSetException(LRB.DEFAULT.getString("IAM-1020040"), parameterName);
                            }
                        }

                        // The type check applies only to parameters the job supplied.
                        if (parameteres != null && parameteres.containsKey(parameterName)) {
                            JobParameter jobParameter = parameteres.get(parameterName);
                            if (jobParameter.getValue() != null) {
                                // The expected type comes from the job's own JobParameter data
                                // type, compared ignoring case, not from the definition's.
                                if (jobParameter.getDataType().equalsIgnoreCase("Boolean")) {
                                    if (!(jobParameter.getValue() instanceof Boolean)) {
                                        throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT.getString("IAM-1020042"),
                                                parameterName);
                                    }
                                } else if (jobParameter.getDataType().equalsIgnoreCase("String")) {
                                    if (!(jobParameter.getValue() instanceof String)) {
                                        throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT.getString("IAM-1020042"),
                                                parameterName);
                                    }
                                } else if (jobParameter.getDataType().equalsIgnoreCase("Number")) {
                                    // "Number" accepts only Long, so a value of Integer 5 is
                                    // rejected while Long 5L passes.
                                    if (!(jobParameter.getValue() instanceof Long)) {
                                        throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT.getString("IAM-1020042"),
                                                parameterName);
                                    }
                                } else if (jobParameter.getDataType().equalsIgnoreCase("ITResource")) {
                                    if (!(jobParameter.getValue() instanceof ITResource)) {
                                        throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT.getString("IAM-1020042"),
                                                parameterName);
                                    }
                                } else {
                                    // A data type other than Boolean, String, Number or ITResource
                                    // is rejected even when a value is set.
                                    throw new ParameterValueTypeNotSupportedException(LRB.DEFAULT.getString("IAM-1020042"),
                                            parameterName);
                                }
                            } else {
                                // A supplied parameter whose value is null skips the type check.
                                continue;
                            }
                        }
                    }
                }
            } else {
                return;
            }
        } else {
            // Reached when lookupScheduledTask finds no definition for the task name.
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020039"));
        }
    }

    /*
     * include non-required parameters in job's list of parameters with empty value,
     * if parameters not set by implementation.
     *
     * @param taskName name of the Schedule Task.
     * @param parameteres a Map of parameters passed in job.
     *
     * @throws RequiredParameterNotSetException if any required parameter not set.
     * @throws ParameterValueTypeNotSupportedException
     * @throws IncorrectScheduleTaskDefinationException
     */
    private void includeNonRequiredFieldParameters(String taskName, HashMap<String, JobParameter> parameteres)
            throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException,
            IncorrectScheduleTaskDefinationException {

        Log.LOGGER.entering(this.getClass().getName(), "ckScheduleTaskParameters", new Object[]{taskName, parameteres});
        // Looks the definition up again by task name, after ckScheduleTaskParameters has already
        // accepted the job's parameters.
        ScheduledTask sch = SchedulerUtil.lookupScheduledTask(taskName);
        JobParameter jobParameterFromAPI;
        if (sch != null) {
            HashMap<String, JobParameter> parametersFromXML = sch.getParameters();
            JobParameter jobParameterFromXML = null;
            if (parametersFromXML != null && parametersFromXML.size() != 0) {
                String[] parameterNames =
                    parametersFromXML.keySet().toArray(new String[0]);
                if (parameterNames != null) {
                    for (String parameterName : parameterNames) {
                        jobParameterFromXML = parametersFromXML.get(parameterName);
                        // With no parameter map on the job, nothing is added.
                        if (parameteres != null) {
                            jobParameterFromAPI = parameteres.get(parameterName);
                            // True when the name is missing, maps to null, or maps to a
                            // JobParameter with a null value.
                            if (!(parameteres.containsKey(parameterName) && null != jobParameterFromAPI) || (jobParameterFromAPI != null && jobParameterFromAPI.getValue() == null)) {
                                // Required parameters are never filled in here;
                                // ckScheduleTaskParameters has already rejected them when absent.
                                if (!jobParameterFromXML.isRequired()) {
                                    JobParameter jobParameter = parametersFromXML.get(parameterName);
                                    // Only optional String parameters are added. An optional
                                    // Number that was left out stays absent, while a left-out
                                    // optional String named, say, "Filter" is added with value "".
                                    if (jobParameter.getDataType().equalsIgnoreCase("String")) {
                                        // The definition's own JobParameter object is placed in
                                        // the job's map and then given the empty value.
                                        parameteres.put(parameterName, jobParameter);
                                        parameteres.get(parameterName).setValue("");
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                }
            } else {
                return;
            }
        } else {
            throw new SchedulerException(LRB.DEFAULT.getString("IAM-1020039"));
        }
    }

    /**
     * Get all the Job Parameter Names.
     * @param searchCriteria - search criteria for Config Name.
     * @param parameterType - parameter Type.
     * @return HashMap<String, String> of Job Parameters.
     */
    @Override
    public HashMap<String, String> getJobParameters(String searchCriteria, String parameterType) {
        Log.LOGGER.entering(this.getClass().getName(), "getJobParameters", new Object[]{searchCriteria, parameterType});

        // The parameter-type implementations are listed in the scheduler section of the platform
        // configuration.
        Configuration config = Platform.getConfiguration();
        SchedulerConfig schedulerConfig = config.getSchedulerConfig();
        PluggableParams params = schedulerConfig.getPluggableParams();

        List<PluggableParam> paramsList = params.getPluggableParam();
        String paramImplClassname = null;
        // Names are matched ignoring case, and when several entries match, the last one wins. With
        // no match the class name stays null and is still passed to the plugin registry.
        for (PluggableParam pluggableParam : paramsList) {
            if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
                paramImplClassname = pluggableParam.getValue();
            }
        }

        PluggableTaskParameterSupport pluggableTaskParameterSupport;
        try {
            // The plugin is looked up by the PluggableTaskParameterSupport interface name together
            // with the configured implementation class name.
            pluggableTaskParameterSupport =
                (PluggableTaskParameterSupport) PluginFramework.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
                        paramImplClassname);
            HashMap<String, String> iTResources = pluggableTaskParameterSupport.getParameters(searchCriteria);
            // An empty map is returned as null, so callers see null both for no matches and for
            // plugin errors.
            if (iTResources == null || iTResources.size() == 0) {
                return null;
            } else {
                return iTResources;
            }
        } catch (PluginStoreException e) {
            // Plugin lookup failures are logged at INFO and turned into a null result.
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        } catch (PluginException e) {
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        }

    }

    /**
     * Get the Job Parameter associated with Job Parameter Key & parameterType.
     * @param id - Job Parameter Key.
     * @param parameterType - parameterType of Job Parameter.
     * @return JobParameter.
     * @throws JobParameterNotFoundException
     */
    @Override
    public JobParameter getJobParameter(long id, String parameterType) throws JobParameterNotFoundException {

        Log.LOGGER.entering(this.getClass().getName(), "getJobParameter", new Object[]{id, parameterType});
        Configuration config = Platform.getConfiguration();
        SchedulerConfig schedulerConfig = config.getSchedulerConfig();
        PluggableParams params = schedulerConfig.getPluggableParams();

        List<PluggableParam> paramsList = params.getPluggableParam();
        String paramImplClassname = null;
        for (PluggableParam pluggableParam : paramsList) {
            if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
                paramImplClassname = pluggableParam.getValue();
            }
        }

        PluggableTaskParameterSupport pluggableTaskParameterSupport;
        try {
            pluggableTaskParameterSupport =
                (PluggableTaskParameterSupport) PluginFramework.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
                        paramImplClassname);
            JobParameter jobParameter = new JobParameter();
            // getParameter is called twice, once to test for null and again to take the value, so
            // the plugin is queried two times per call.
            Object value = pluggableTaskParameterSupport.getParameter(id);
            if (value == null) {
                return null;
            } else {
                // The value is cast to Serializable, so a plugin value that does not implement it
                // raises ClassCastException here.
                jobParameter.setValue((Serializable) pluggableTaskParameterSupport.getParameter(id));
            }
            return jobParameter;
        } catch (PluginStoreException e) {
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        } catch (PluginException e) {
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        }

    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#getJobParameter(java.lang.String, java.lang.String)
     */
    @Override
    public JobParameter getJobParameter(String name, String parameterType) throws JobParameterNotFoundException {
        Log.LOGGER.entering(this.getClass().getName(), "getJobParameter", new Object[]{name, parameterType});
        Configuration config = Platform.getConfiguration();
        SchedulerConfig schedulerConfig = config.getSchedulerConfig();
        PluggableParams params = schedulerConfig.getPluggableParams();

        List<PluggableParam> paramsList = params.getPluggableParam();
        String paramImplClassname = null;
        for (PluggableParam pluggableParam : paramsList) {
            if (pluggableParam.getParameterName().equalsIgnoreCase(parameterType)) {
                paramImplClassname = pluggableParam.getValue();
            }
        }

        PluggableTaskParameterSupport pluggableTaskParameterSupport;
        try {
            pluggableTaskParameterSupport =
                (PluggableTaskParameterSupport) PluginFramework.getPluginRegistry().getPluginInstance(PluggableTaskParameterSupport.class.getName(),
                        paramImplClassname);
            JobParameter jobParameter = new JobParameter();
            Object value = pluggableTaskParameterSupport.getParameter(name);
            if (value == null) {
                return null;
            } else {
                // Here the value is cast to String, unlike the id-based overload. Both overloads
                // return null instead of throwing the declared JobParameterNotFoundException.
                jobParameter.setValue((String) pluggableTaskParameterSupport.getParameter(name));
            }
            return jobParameter;
        } catch (PluginStoreException e) {
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        } catch (PluginException e) {
            Log.LOGGER.log(Level.INFO, "IAM-1020043", e);
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#pauseTrigger(java.lang.String)
     */
    @Override
    public void pauseTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "pauseTrigger", new Object[]{triggerName});
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.PAUSE_JOB);
        // Uses the PAUSE_JOB permission and sends the trigger name under the "name" key with the
        // "PAUSETRIGGER" operation.
        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        Orchestration orchChange = new Orchestration("PAUSETRIGGER", true, target);
        orchChange.addParameter("name", new ContextAwareString(triggerName));
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#searchJobs(oracle.iam.platform.entitymgr.vo.SearchCriteria)
     */
    @Override
    public HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria)
            throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "searchTasks", new Object[]{searchCriteria});


        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.SEARCH_SCHEDULER);

        HashMap<String, SearchResult> searchResults = new HashMap<String, SearchResult>();

        // SchedulerUtil.getMap turns the criteria into a map keyed by filter name (TASK_FILTER,
        // JOB_NAME_FILTER, JOB_STATUS_FILTER), each holding its own SearchCriteria.
        Map<String, Object> CriteriaMap = SchedulerUtil.getMap(searchCriteria);

        SearchCriteria.Operator op = searchCriteria.getOperator();
        // Checking for Operator condition.
        if (op == SearchCriteria.Operator.AND) {
            // Only an explicit AND operator narrows results by every filter.
            return handleANDCondition(CriteriaMap);
        } else {
            // Any other operator, including null, unions the filters.
            return handleORCondition(CriteriaMap);
        }
    }

    /* (non-Javadoc)
     * @see oracle.iam.scheduler.api.SchedulerService#resetRunningJobStatus()
     */
    @Override
    public void resetRunningJobStatus() throws SchedulerException, SchedulerAccessDeniedException {
        Log.LOGGER.entering(this.getClass().getName(), "resetRunningJobStatus");
        // Permission check.
        SchedulerUtil.checkOESPermission(PolicyConstants.SchedulerActions.RESET_STATUS);

        OrchestrationTarget target = new EntityOrchestration("JobDetails");
        // Sends the "RESET_STATUS" operation with no parameters, under its own RESET_STATUS
        // permission.
        Orchestration orchChange = new Orchestration("RESET_STATUS", true, target);
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(orchChange);
        result.getProcessId();
        Throwable exception = engine.getFailureReason(result.getProcessId());

        if (exception != null && exception instanceof EventFailedException) {
            exception = exception.getCause();
            if (exception != null) {
                if (exception instanceof SchedulerException) {
                    throw new SchedulerException(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Unions the filters: each filter adds the jobs it matches, so a job appears if any filter
     * matches it. The map from getAllSearchResults is keyed by job name.
     */
    private HashMap<String, SearchResult> handleORCondition(Map<String, Object> criteriaMap)
            throws SchedulerAccessDeniedException {

        Log.LOGGER.entering(this.getClass().getName(), "handleORCondition", new Object[]{criteriaMap});

        HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> searchResultFilteredByTask = new HashMap<String, SearchResult>();
        String taskSearchCriteria = null;
        String jobSearchCriteria = null;
        int statusSearchCriteria = 0;
        int retCount;
        // Every job with its history, status and triggers; this is the pool that each filter draws
        // from.
        searchResultAll = getAllSearchResults();
        String[] allJobNames = new String[searchResultAll.size()];
        int taskCount = 0;

        SearchResult searchResult = null;
        JobDetails td = null;

        // Collects job names for the name filter, which works on a String array.
        Iterator iter = searchResultAll.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            searchResult = (SearchResult) entry.getValue();
            td = searchResult.getTaskDetail();
            allJobNames[taskCount] = td.getName();
            taskCount++;
        }

        SearchCriteria.Operator taskOperator = null;
        SearchCriteria.Operator jobOperator = null;

        // Cleaning search criteria
        if (criteriaMap.containsKey("TASK_FILTER")) {
            taskSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getSecondArgument();
            taskOperator = ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getOperator();
            // Collapses runs of asterisks, so "a**b***" becomes "a*b**" and then "a*b*".
            while (taskSearchCriteria.contains("**")) {
                taskSearchCriteria = taskSearchCriteria.replace("**", "*");
            }
            // A match-all task filter with EQUAL makes the OR match every job, so all jobs are
            // returned without evaluating the other filters.
            if (taskSearchCriteria.equals("*") && taskOperator.equals(SearchCriteria.Operator.EQUAL)) {
                return searchResultAll;
            }
        }
        if (criteriaMap.containsKey("JOB_NAME_FILTER")) {
            jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getSecondArgument();
            jobOperator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
            while (jobSearchCriteria.contains("**")) {
                jobSearchCriteria = jobSearchCriteria.replace("**", "*");
            }
            // The same shortcut for a job-name filter of "*" with EQUAL.
            if (jobSearchCriteria.equals("*") && jobOperator.equals(SearchCriteria.Operator.EQUAL)) {
                return searchResultAll;
            }
        }

        if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {
            statusSearchCriteria =
                    (Integer) ((SearchCriteria) criteriaMap.get("JOB_STATUS_FILTER")).getSecondArgument();
            // A status of -1 also matches every job, so the full set is returned at once.
            if (statusSearchCriteria == -1) {
                return searchResultAll;
            }
        }

        // Checking logic if Job Name search criteria is passed.
        if (criteriaMap.containsKey("JOB_NAME_FILTER")) {
            String[] taskList = null;
            if (searchResultAll != null) {
                // filterEntity returns the job names that match the collapsed criterion.
                taskList = SchedulerUtil.filterEntity(allJobNames, jobSearchCriteria);
            }
            // EQUAL adds the matched jobs; any other operator starts from all jobs and takes the
            // matched ones away.
            if (jobOperator.equals(SearchCriteria.Operator.EQUAL)) {
                if (taskList != null) {
                    for (retCount = 0; retCount < taskList.length; retCount++) {
                        returnValues.put(taskList[retCount], searchResultAll.get(taskList[retCount]));
                    }
                }
            } else {
                // A copy, so that the removals below leave all jobs to the status and task steps.
                returnValues = new HashMap<String, SearchResult>(searchResultAll);
                if (taskList != null) {
                    for (retCount = 0; retCount < taskList.length; retCount++) {
                        returnValues.remove(taskList[retCount]);
                    }
                }

            }
            // With the name filter as the only criterion, the result is final at this point.
            if (criteriaMap.size() == 1) {
                return returnValues;
            }
        }

        if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {
            // Adds, from all jobs, those whose status equals the requested 5 or 2; any other
            // status value adds nothing.
            if (statusSearchCriteria == 5) {
                iter = searchResultAll.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    SearchResult value = (SearchResult) entry.getValue();
                    if (value.getTaskStatus() == 5) {
                        returnValues.put(key, value);
                    }
                }
            } else if (statusSearchCriteria == 2) {
                iter = searchResultAll.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    SearchResult value = (SearchResult) entry.getValue();
                    if (value.getTaskStatus() == 2) {
                        returnValues.put(key, value);
                    }
                }
            }
        }

        // Checking logic if Task Name search criteria is passed.
        if (criteriaMap.containsKey("TASK_FILTER")) {
            if (searchResultAll != null) {
                // The map form of filterEntity is given the whole pool and the task criterion.
                searchResultFilteredByTask = SchedulerUtil.filterEntity(searchResultAll, taskSearchCriteria);
            }
            // EQUAL adds the jobs kept by the task filter.
            if (taskOperator == SearchCriteria.Operator.EQUAL) {
                iter = searchResultFilteredByTask.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    returnValues.put(key, (SearchResult) entry.getValue());
                }
            } else {
                // For any other operator, the task matches are removed from searchResultAll; this
                // mutates the map built for this call only.
                iter = searchResultFilteredByTask.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    // The jobs left in searchResultAll are then added to returnValues.
                    searchResultAll.remove(key);
                }

                iter = searchResultAll.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    returnValues.put(key, (SearchResult) entry.getValue());
                }

            }
        }
        // Example: with status 5 OR task-filter EQUAL, a job that has status 5 and one that only
        // matches the task filter are both returned.
        return returnValues;
    }


    /*
     * Getting the required JobDetail on the basis of search criteria for AND operator case.
     */
    @SuppressWarnings("rawtypes")
    private HashMap<String, SearchResult> handleANDCondition(Map<String, Object> criteriaMap)
            throws SchedulerAccessDeniedException {
        // Intersects the filters: the job-name step narrows the pool, the status step narrows that
        // result, and the task step narrows it once more.
        Log.LOGGER.entering(this.getClass().getName(), "handleANDCondition", new Object[]{criteriaMap});

        HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> searchResultFilteredByTask = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> searchResultFilteredByJob = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> searchResultFilteredByStatus = new HashMap<String, SearchResult>();

        // A fresh map for this call, so the in-place removals below touch no shared data.
        searchResultAll = getAllSearchResults();
        String[] allJobNames = new String[searchResultAll.size()];
        int taskCount = 0;

        SearchResult searchResult = null;
        JobDetails td = null;

        // Fetching all the jobs in the system.
        Iterator iter = searchResultAll.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            searchResult = (SearchResult) entry.getValue();
            td = searchResult.getTaskDetail();
            allJobNames[taskCount] = td.getName();
            taskCount++;
        }
        String[] taskList = null;

        // Checking logic if Job Name search criteria is passed.
        if (criteriaMap.containsKey("JOB_NAME_FILTER") && criteriaMap.size() == 1) {
            // With the name filter as the only criterion, the result is decided here and returned
            // directly.
            String jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getSecondArgument();
            SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
            if (searchResultAll != null) {
                taskList = SchedulerUtil.filterEntity(allJobNames, jobSearchCriteria);
            }

            if (operator == SearchCriteria.Operator.EQUAL) {
                if (taskList != null) {
                    for (int retCount = 0; retCount < taskList.length; retCount++) {
                        returnValues.put(taskList[retCount], searchResultAll.get(taskList[retCount]));
                    }
                }
            } else {
                // For a non-EQUAL operator the result is the full map itself, with the matched
                // names removed from it.
                returnValues = searchResultAll;
                if (taskList != null) {
                    for (int retCount = 0; retCount < taskList.length; retCount++) {
                        returnValues.remove(taskList[retCount]);
                    }
                }
            }

            // Returned before the status and task steps, which do not apply when only the name
            // filter is given.
            return returnValues;
        }
        else if (criteriaMap.containsKey("JOB_NAME_FILTER") && criteriaMap.size() > 1) {
            // With further criteria, the name result becomes the pool for the status step.
            String taskSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getSecondArgument();
            SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("JOB_NAME_FILTER")).getOperator();
            if (searchResultAll != null) {
                taskList = SchedulerUtil.filterEntity(allJobNames, taskSearchCriteria);
            }

            if (operator == SearchCriteria.Operator.EQUAL) {
                if (taskList != null) {
                    for (int retCount = 0; retCount < taskList.length; retCount++) {
                        searchResultFilteredByJob.put(taskList[retCount], searchResultAll.get(taskList[retCount]));
                    }
                }
            }
            else {
                // Aliases the full map and removes matched names from it in place.
                searchResultFilteredByJob = searchResultAll;
                if (taskList != null) {
                    for (int retCount = 0; retCount < taskList.length; retCount++) {
                        searchResultFilteredByJob.remove(taskList[retCount]);
                    }
                }
            }
            // Dropped so that later steps read only the narrowed map.
            searchResultAll = null;
        } else if (!criteriaMap.containsKey("JOB_NAME_FILTER")) {
            // Without a name filter, every job enters the status step.
            searchResultFilteredByJob = searchResultAll;
            searchResultAll = null;
        }

        // Checking logic if job status search criteria is passed.
        if (criteriaMap.containsKey("JOB_STATUS_FILTER")) {
            // The status criterion is unboxed from an Integer.
            int statusSearchCriteria = (Integer) ((SearchCriteria) criteriaMap.get("JOB_STATUS_FILTER")).getSecondArgument();
            if (searchResultFilteredByJob == null) {
                return null;
            } else {
                // Keeps only jobs whose status is 5 or 2 when that value was asked for.
                if (statusSearchCriteria == 5) {
                    iter = searchResultFilteredByJob.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        SearchResult value = (SearchResult) entry.getValue();
                        if (value.getTaskStatus() == 5) {
                            searchResultFilteredByStatus.put(key, value);
                        }
                    }
                } else if (statusSearchCriteria == 2) {
                    iter = searchResultFilteredByJob.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        SearchResult value = (SearchResult) entry.getValue();
                        if (value.getTaskStatus() == 2) {
                            searchResultFilteredByStatus.put(key, value);
                        }
                    }
                } else {// All the tasks.
                    // Any other status value, including -1, leaves the pool unchanged, whereas the
                    // OR path adds nothing for unknown values.
                    searchResultFilteredByStatus = searchResultFilteredByJob;
                }
                searchResultFilteredByJob = null;
            }
        } else if (!criteriaMap.containsKey("JOB_STATUS_FILTER")) {
            // With no status filter, the name result passes straight to the task step.
            searchResultFilteredByStatus = searchResultFilteredByJob;
        }

        if (criteriaMap.containsKey("TASK_FILTER")) {

            // The task criterion is taken as it stands, without the asterisk collapsing done in
            // the OR path.
            String jobSearchCriteria = (String) ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getSecondArgument();
            SearchCriteria.Operator operator = ((SearchCriteria) criteriaMap.get("TASK_FILTER")).getOperator();

            if (searchResultFilteredByStatus == null) {
                return null;
            } else {

                HashMap<String, SearchResult> searchResultFilteredByJobFiltered = new HashMap<String, SearchResult>();

                if (searchResultFilteredByStatus != null) {
                    // The task filter works only on the jobs left after the name and status steps.
                    searchResultFilteredByJobFiltered = SchedulerUtil.filterEntity(searchResultFilteredByStatus, jobSearchCriteria);
                }

                if (operator == SearchCriteria.Operator.EQUAL) {
                    // EQUAL keeps exactly the jobs that the task filter matched.
                    searchResultFilteredByTask = searchResultFilteredByJobFiltered;
                    searchResultFilteredByJobFiltered = null;
                } else {
                    // Any other operator keeps the jobs that were not matched, by removing the
                    // matches from the status result in place.
                    searchResultFilteredByTask = searchResultFilteredByStatus;

                    iter = searchResultFilteredByJobFiltered.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        SearchResult value = (SearchResult) entry.getValue();
                        // Keys are job names (see getAllSearchResults), so removing by the
                        // detail's name drops that entry.
                        searchResultFilteredByTask.remove(value.getTaskDetail().getName());
                    }
                }
            }
        } else {
            // With no task filter, the status result is the final answer.
            searchResultFilteredByTask = searchResultFilteredByStatus;
        }
        searchResultFilteredByStatus = null;
        // Example: jobs A (status 5), B (status 5) and C (status 2), where the task filter matches
        // A and C: status 5 AND task EQUAL returns only A.
        return searchResultFilteredByTask;
    }


    /*
     * Get all the Job Details as SearchResults(including Jobhistory & Triggers).
     */
    private HashMap<String, SearchResult> getAllSearchResults()
            throws SchedulerAccessDeniedException {
        // Collects the same job set from the SchedulerFactory scheduler and re-keys it by job
        // name.
        HashMap<String, SearchResult> searchResultAll = new HashMap<String, SearchResult>();
        HashMap<String, SearchResult> returnValues = new HashMap<String, SearchResult>();

        SchedulerService scheduler = SchedulerFactory.getInstance().getScheduler();
        try {
            // Asks the scheduler for all jobs with a null criterion.
            searchResultAll = scheduler.searchJobs(null);
        } catch (SchedulerException e1) {
            // A failure is only logged; the map stays empty, and every search then returns no
            // jobs.
            Log.LOGGER.log(Level.INFO, e1.getMessage(), e1);
        }
        int taskCount = 0;
        SearchResult searchResult = null;
        JobDetails td = null;

        Iterator iter = searchResultAll.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            searchResult = (SearchResult) entry.getValue();
            // Entries with a null value are skipped and do not reach the result.
            if (null == searchResult) {
                continue;
            }
            td = searchResult.getTaskDetail();
            JobHistory jobHistory;
            try {
                // Each job costs a history query, a status lookup and a trigger lookup. An invalid
                // name returns null history instead of throwing, and its status is still read.
                jobHistory = this.getLastHistoryOfJob(td.getName());
                int status = 0;
                try {
                    // If the status lookup fails, the job keeps status 0.
                    status = this.getStatusOfJob(td.getName());
                } catch (SchedulerException e) {
                    Log.LOGGER.log(Level.INFO, e.getMessage(), e);
                }

                // History and status are set only when a last history row was found.
                searchResult.setJobHistory(jobHistory);
                searchResult.setTaskStatus(status);

            } catch (NoJobHistoryFoundException e) {
                // A job with no history rows gets status 2 without a status lookup and no history
                // attached; searches for status 2 match these jobs.
                searchResult.setTaskStatus(2);
            }

            Trigger[] triggersOfJob = null;
            try {
                // If the trigger lookup fails, the triggers remain null and are stored that way.
                triggersOfJob = this.getTriggersOfJob(td.getName());
            } catch (SchedulerException e) {
                Log.LOGGER.log(Level.INFO, e.getMessage(), e);
            }
            searchResult.setTaskTriggers(triggersOfJob);
            // The result is keyed by the job name from the task detail, which the search filters
            // rely on when they add or remove entries by name.
            returnValues.put(td.getName(), searchResult);
            taskCount++;
        }
        searchResultAll = null;
        return returnValues;
    }
}
