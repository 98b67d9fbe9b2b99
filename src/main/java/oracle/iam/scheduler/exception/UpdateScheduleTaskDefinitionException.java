package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: update schedule task definition.
 */
public class UpdateScheduleTaskDefinitionException extends SchedulerException {

    public UpdateScheduleTaskDefinitionException(String message) {
        super(message);
    }
}
