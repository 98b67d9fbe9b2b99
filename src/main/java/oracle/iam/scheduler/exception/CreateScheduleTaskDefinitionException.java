package oracle.iam.scheduler.exception;

/**
 * Scheduler failure: create schedule task definition.
 */
public class CreateScheduleTaskDefinitionException extends SchedulerException {

    public CreateScheduleTaskDefinitionException(String message) {
        super(message);
    }
}
