package oracle.iam.scheduler.impl.quartz;

import org.quartz.StatefulJob;

/**
 * A job that does not run twice at once; Quartz keeps its data map (the failure count) between
 * runs.
 */
public class QuartzStatefulJob extends QuartzJob implements StatefulJob {
}
