package oracle.iam.scheduler.impl;

import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.impl.quartz.QuartzSchedulerImpl;

/**
 * Holds the program's one Quartz scheduler: made on first use, shut down when the program stops.
 */
public final class SchedulerFactory {

    private static final SchedulerFactory INSTANCE = new SchedulerFactory();

    private QuartzSchedulerImpl scheduler;

    private SchedulerFactory() {
    }

    public static SchedulerFactory getInstance() {
        return INSTANCE;
    }

    public synchronized SchedulerService getScheduler() {
        if (scheduler == null) {
            try {
                scheduler = new QuartzSchedulerImpl();
            } catch (SchedulerException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return scheduler;
    }

    /** Shuts the scheduler down (its running jobs end first); the next use makes a new one. */
    public synchronized void shutDown() throws SchedulerException {
        if (scheduler != null) {
            try {
                scheduler.shutDown();
            } finally {
                scheduler = null;
            }
        }
    }
}
