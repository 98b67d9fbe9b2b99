package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: delete schedule task definition.
 */
public class DeleteScheduleTaskDefinitionException extends SchedulerException {

    public DeleteScheduleTaskDefinitionException(String message) {
        super(message);
    }
}
