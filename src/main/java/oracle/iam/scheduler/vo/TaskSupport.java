package oracle.iam.scheduler.vo;

/**
 * A scheduled task that a stop request ends: it looks at isStop() while it runs.
 */
public abstract class TaskSupport extends Task {

    private volatile boolean stop;

    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }
}
