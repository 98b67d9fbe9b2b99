package oracle.iam.scheduler.vo;

/**
 * A listener of a job's runs, registered as a plug-in.
 */
public interface TaskListener {
}
