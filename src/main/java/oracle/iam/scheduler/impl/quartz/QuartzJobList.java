package oracle.iam.scheduler.impl.quartz;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import oracle.iam.scheduler.vo.JobDetails;

/**
 * A job that runs the jobs named in its "jobList" one after the other, each recorded as its own
 * run; it stops at the first that fails.
 */
public class QuartzJobList extends QuartzJob {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        for (String name : (String[]) context.getJobDetail().getJobDataMap().get("jobList")) {
            try {
                JobDetail detail = context.getScheduler().getJobDetail(name, QuartzSchedulerImpl.group);
                if (detail != null && !run(((JobDetails[]) detail.getJobDataMap().get(QuartzSchedulerImpl.JOBS))[0])) {
                    return;
                }
            } catch (org.quartz.SchedulerException e) {
                throw new JobExecutionException(e);
            }
        }
    }
}
