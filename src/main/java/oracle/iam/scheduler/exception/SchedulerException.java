package oracle.iam.scheduler.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of the scheduler; its message starts with the error code.
 */
public class SchedulerException extends SuperException {

    public SchedulerException(String message) {
        super(message);
    }

    public SchedulerException(String message, Throwable cause) {
        super(message, cause);
    }

    public SchedulerException(Throwable cause) {
        super(cause);
    }
}
