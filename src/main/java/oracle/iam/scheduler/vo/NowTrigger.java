package oracle.iam.scheduler.vo;

/**
 * A trigger that runs a job at once, the repeat count more times.
 */
public class NowTrigger extends Trigger {
}
